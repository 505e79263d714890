/*
 * Describes one job posting with its id, title, dates, company, salary, tags, location,
 * description, requirements and application counts. jobId is reachable under two names: getJobId
 * and getId both return it, and setId writes it. Most text fields have setters, while county, the
 * counts, endDate and applyOrNot are read-only.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 招聘返回数据
 *
 */
public class JobsResp implements Serializable {

    private String       jobId;        //招聘编号
    private String       title;        //招聘资讯标题
    private String       date;         //信息发布日期
    private String       companyName;  //公司名称
    private String       salary;       //薪资范围
    private List<String> tags;         //职位描述提取出热词
    private String       county;
    private String       loc;          //位置
    private String       desc;         //职位描述
    private String       requires;     //人员要求
    /**
     * Primitive ints, so a count that was never set reads 0.
     */
    private int          applyCount;   //申请人数
    private int          hiringNum;    //正在招聘人
    private String       endDate;      //招聘截止日期
    /**
     * A boxed Boolean, so it can be null as well as true or false; unboxing a null into a boolean
     * throws NullPointerException.
     */
    private Boolean      applyOrNot;   //是否已申请

    public String getJobId() {
        return jobId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the same value as getJobId, and setId below writes the same field.
     */
    public String getId() {
        return jobId;
    }

    public void setId(String id) {
        this.jobId = id;
    }

    public String getCounty() {
        return county;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getRequires() {
        return requires;
    }

    public void setRequires(String requires) {
        this.requires = requires;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Stores the given list reference as it is.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public int getHiringNum() {
        return hiringNum;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Can return null, so callers need to check before unboxing.
     */
    public Boolean getApplyOrNot() {
        return applyOrNot;
    }

    @Override
    public String toString() {
        // Prints endDate and applyOrNot without quotes, so a null value shows as a bare null.
        return "JobsResp{" +
                "jobId='" + jobId + '\'' +
                ", title='" + title + '\'' +
                ", date='" + date + '\'' +
                ", companyName='" + companyName + '\'' +
                ", salary='" + salary + '\'' +
                ", tags=" + tags +
                ", county='" + county + '\'' +
                ", loc='" + loc + '\'' +
                ", desc='" + desc + '\'' +
                ", requires='" + requires + '\'' +
                ", applyCount=" + applyCount +
                ", hiringNum=" + hiringNum +
                ", endDate=" + endDate +
                ", applyOrNot=" + applyOrNot +
                '}';
    }
}

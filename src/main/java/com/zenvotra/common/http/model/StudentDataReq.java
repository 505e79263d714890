/*
 * Carries a student's enrolment record to the server: personal details, major, class, guardian
 * data, and the fill-in and review states. Every field has a plain getter and setter except sex.
 * Its getter returns text while setSex takes the number, so the value read back is not the value
 * to pass in. Codes such as polity, rrType, reportStatu and reviewStatu are stored as ints without
 * checks, so an out-of-range number is kept as given.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 学籍信息入参
 *
 */

public class StudentDataReq implements Serializable {

    /**
     * @param accountId       accountId: 账号Id
     * @param name            name: 姓名
     * @param rxnd            rxnd: 入学年份（格式：YYYY）
     * @param sex             sex: 性别：0为女，1为男
     * @param major           major: 专业
     * @param majorName       majorName: 专业名称
     * @param phone           phone: 手机号
     * @param years           years: 学制
     * @param cardId          cardId: 证件号
     * @param birthday        birthday: 生日时间戳(毫秒)
     * @param origin          origin: 生源地
     * @param time            time: 报到时间戳(毫秒)
     * @param polity          polity: 政治面貌：0：群众，1：其他，2：团员，3：党员
     * @param classNum        classNum: 班级号
     * @param rrType          rrType: 学籍状态：0：有学籍，1：无学籍，2：毕业，3：结业，4：退学，5：缀学
     * @param lastSchool      lastSchool: 上一级学校
     * @param guardianName    guardianName: 监护人姓名
     * @param relationCode    relationCode: 关系类型：0：父子，1：祖孙，2：母子，3：奶奶/外婆，4：配偶，10：其他，11：父女，12：母女
     * @param guardianCardNo  guardianCardNo: 身份证号
     * @param guardianPhone   guardianPhone: 电话
     * @param familyAddress   familyAddress: 家庭地址
     * @param reportStatu     reportStatu: 填写状态：0：未填写，1：已填写未提交，2：已提交待审核（待定），3：审核完成
     * @param reviewStatu     reviewStatu: 审核状态：0：未通过，1：已通过
     */
    private String accountId;
    private String name;
    private String rxnd;
    /**
     * The raw code; getSex converts it to text, and toString prints the number.
     */
    private int sex;
    /**
     * A boxed Long, so the major can be left null; getMajor may then return null, and unboxing
     * that into a long throws NullPointerException.
     */
    private Long major;
    private String phone;
    private String majorName;
    private String years;
    private String cardId;
    /**
     * A String, unlike time, which is a long; a millisecond value must be turned into text before
     * it is passed to setBirthday.
     */
    private String birthday;
    private String origin;
    /**
     * A primitive long, so it defaults to 0 until set; a millisecond timestamp does not fit an int.
     */
    private long time;
    /**
     * Primitive int codes default to 0 when unset, and 0 is also a valid code in each documented
     * list, so an unset value cannot be told from a real 0.
     */
    private int polity;
    private String classNum;
    private int rrType;
    private String lastSchool;
    private String guardianName;
    /**
     * Held as a String even though its documented values are numbers, so callers pass "11" rather
     * than 11.
     */
    private String relationCode;
    private String guardianCardNo;
    private String guardianPhone;
    private String familyAddress;
    private int reportStatu;
    private int reviewStatu;

    /**
     * Leaves all strings and major null and all ints and time at 0, so a caller fills the fields
     * through the setters.
     */
    public StudentDataReq() {

    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getRxnd() {
        return rxnd;
    }

    /**
     * 前端判断性别
     * 1 为男
     * 0 为女
     */
    public String getSex() {
        // Only 0 yields the first string; 1, 2 or any other value yields the second, so setSex(2)
        // followed by getSex() reads the same as setSex(1).
        return sex == 0 ? "女" : "男";
    }

    public Long getMajor() {
        return major;
    }

    public String getPhone() {
        return phone;
    }

    public String getCardId() {
        return cardId;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getOrigin() {
        return origin;
    }

    public long getTime() {
        return time;
    }

    public String getMajorName() {
        return majorName;
    }

    public int getPolity() {
        return polity;
    }

    public String getClassNum() {
        return classNum;
    }

    public int getRrType() {
        return rrType;
    }

    public String getLastSchool() {
        return lastSchool;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public String getRelationCode() {
        return relationCode;
    }

    public String getGuardianCardNo() {
        return guardianCardNo;
    }

    public String getGuardianPhone() {
        return guardianPhone;
    }

    public String getFamilyAddress() {
        return familyAddress;
    }

    public int getReportStatu() {
        return reportStatu;
    }

    public int getReviewStatu() {
        return reviewStatu;
    }


    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRxnd(String rxnd) {
        this.rxnd = rxnd;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Accepts null to clear the major.
     */
    public void setMajor(Long major) {
        this.major = major;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Expects milliseconds; an int seconds count passed here widens silently and gives a time near
     * 1970.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public void setPolity(int polity) {
        this.polity = polity;
    }

    public void setClassNum(String classNum) {
        this.classNum = classNum;
    }

    public void setRrType(int rrType) {
        this.rrType = rrType;
    }

    public void setLastSchool(String lastSchool) {
        this.lastSchool = lastSchool;
    }

    public void setGuardianName(String guardianName) {
        this.guardianName = guardianName;
    }

    public void setRelationCode(String relationCode) {
        this.relationCode = relationCode;
    }

    public void setGuardianCardNo(String guardianCardNo) {
        this.guardianCardNo = guardianCardNo;
    }

    public void setGuardianPhone(String guardianPhone) {
        this.guardianPhone = guardianPhone;
    }

    public void setFamilyAddress(String familyAddress) {
        this.familyAddress = familyAddress;
    }

    public void setReportStatu(int reportStatu) {
        this.reportStatu = reportStatu;
    }

    public void setReviewStatu(int reviewStatu) {
        this.reviewStatu = reviewStatu;
    }

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }

    @Override
    public String toString() {
        // Lists every field except majorName and years, and prints accountId and birthday without
        // quotes.
        return "StudentDataResp{" +
                "accountId=" + accountId +
                ", name='" + name + '\'' +
                ", rxnd='" + rxnd + '\'' +
                ", sex=" + sex +
                ", major=" + major +
                ", phone='" + phone + '\'' +
                ", cardId='" + cardId + '\'' +
                ", birthday=" + birthday +
                ", origin='" + origin + '\'' +
                ", time=" + time +
                ", polity=" + polity +
                ", classNum='" + classNum + '\'' +
                ", rrType=" + rrType +
                ", lastSchool='" + lastSchool + '\'' +
                ", guardianName='" + guardianName + '\'' +
                ", relationCode='" + relationCode + '\'' +
                ", guardianCardNo='" + guardianCardNo + '\'' +
                ", guardianPhone='" + guardianPhone + '\'' +
                ", familyAddress='" + familyAddress + '\'' +
                ", reportStatu=" + reportStatu +
                ", reviewStatu=" + reviewStatu +
                '}';
    }

}

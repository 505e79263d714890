/*
 * Declares the app's HTTP API as a Retrofit interface. Each abstract method describes one request
 * by its verb, relative path, path placeholders, query strings, form fields or object body, and
 * names the bean type the response is converted into. Retrofit builds the implementation at
 * runtime, and the interface itself holds no state. A method never sends anything on its own: it
 * returns a Call that the caller must execute or enqueue, once per Call. Only login, validity,
 * register, getSchools, validate, bundling, getareaAndSchools and resetCodePwd send no accessToken
 * header; every other request carries the caller's token in that header.
 */
package com.zenvotra.common.http.api;

import com.easemob.easeui.domain.EaseUser;
import com.zenvotra.common.db.bean.ClassData;
import com.zenvotra.common.db.bean.DormsData;
import com.zenvotra.common.db.bean.DormsStudentData;
import com.zenvotra.common.db.bean.Patrol;
import com.zenvotra.common.db.bean.ReferClassRoomData;
import com.zenvotra.common.db.bean.StudentData;
import com.zenvotra.common.ease.db.LinkManData;
import com.zenvotra.common.http.askfor.AskForDetail;
import com.zenvotra.common.http.askfor.AskForStudentApproval;
import com.zenvotra.common.http.askfor.AskForTeacherApproval;
import com.zenvotra.common.http.askfor.AskForTeacherDetail;
import com.zenvotra.common.http.askfor.ResultSize;
import com.zenvotra.common.http.askfor.StudentMineAskForInfo;
import com.zenvotra.common.http.askfor.TeacherApprovalReasonReq;
import com.zenvotra.common.http.askfor.TeacherLeaveApplyReq;
import com.zenvotra.common.http.askfor.TeacherMineAskForInfo;
import com.zenvotra.common.http.attendance.AttendStudentClass;
import com.zenvotra.common.http.attendance.AttendStudentData;
import com.zenvotra.common.http.attendance.AttendanceSetting;
import com.zenvotra.common.http.attendance.CheckingInDetail;
import com.zenvotra.common.http.attendance.MyClass;
import com.zenvotra.common.http.attendance.MyWeekClass;
import com.zenvotra.common.http.attendance.StatusReq;
import com.zenvotra.common.http.attendance.TeacherAttendance;
import com.zenvotra.common.http.attendance.TeacherAttendanceCensus;
import com.zenvotra.common.http.attendance.TeacherSign;
import com.zenvotra.common.http.attendance.TeacherSignDetail;
import com.zenvotra.common.http.conference.AddConferenceRoom;
import com.zenvotra.common.http.conference.ConferenceDetail;
import com.zenvotra.common.http.conference.MRAApprovalDto;
import com.zenvotra.common.http.conference.MRAReleaseDto;
import com.zenvotra.common.http.conference.WeeksPlans;
import com.zenvotra.common.http.model.AllClassResp;
import com.zenvotra.common.http.model.AnnouncementInfo;
import com.zenvotra.common.http.model.AreaAndSchoolsResp;
import com.zenvotra.common.http.model.AskForHandleDetail;
import com.zenvotra.common.http.model.AskForRecordInfo;
import com.zenvotra.common.http.model.AskforAwayResp;
import com.zenvotra.common.http.model.AttendanceDto;
import com.zenvotra.common.http.model.CarsouselInfo;
import com.zenvotra.common.http.model.Categories;
import com.zenvotra.common.http.model.ClassSimpleInfo;
import com.zenvotra.common.http.model.CourseDetailResp;
import com.zenvotra.common.http.model.CourseInfoResp;
import com.zenvotra.common.http.model.Examscore;
import com.zenvotra.common.http.model.ExamscoreData;
import com.zenvotra.common.http.model.FlowsResp;
import com.zenvotra.common.http.model.FoldersResp;
import com.zenvotra.common.http.model.GroupSimpleInfo;
import com.zenvotra.common.http.model.HomeFunctions;
import com.zenvotra.common.http.model.HomeInfo;
import com.zenvotra.common.http.model.HomeInfos;
import com.zenvotra.common.http.model.IdResp;
import com.zenvotra.common.http.model.JobsResp;
import com.zenvotra.common.http.model.JobsResultSize;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.MailBoxResp;
import com.zenvotra.common.http.model.MineApprovalDto;
import com.zenvotra.common.http.model.NewsInfo;
import com.zenvotra.common.http.model.ResultIntResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.http.model.SchoolInfo;
import com.zenvotra.common.http.model.SearchGroupResp;
import com.zenvotra.common.http.model.SearchPersonResp;
import com.zenvotra.common.http.model.ShareUserResp;
import com.zenvotra.common.http.model.StudentAttend;
import com.zenvotra.common.http.model.StudentAttendNum;
import com.zenvotra.common.http.model.StudentDataReq;
import com.zenvotra.common.http.model.StudentDataResp;
import com.zenvotra.common.http.model.StudentDetailResp;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.http.model.ValidateResp;
import com.zenvotra.common.http.model.VeduCategoryClassify;
import com.zenvotra.common.http.model.VeduKeyword;
import com.zenvotra.common.http.model.VeduRanks;
import com.zenvotra.common.http.model.VeduTags;
import com.zenvotra.common.http.model.WageInquiryList;
import com.zenvotra.common.http.model.WageInquiryResp;
import com.zenvotra.common.http.officedoc.CurrentTime;
import com.zenvotra.common.http.officedoc.MineApprovalInfoDto;
import com.zenvotra.common.http.officedoc.OfficialDocApprovalReasonReq;
import com.zenvotra.common.http.officedoc.OfficialDocDetail;
import com.zenvotra.common.http.officedoc.OfficialDocSimDto;
import com.zenvotra.common.http.officedoc.WeeksPlan;
import com.zenvotra.common.http.trainroom.ChooseTrainRoom;
import com.zenvotra.common.http.trainroom.DeReApprovalDto;
import com.zenvotra.common.http.trainroom.DeReReleaseDto;
import com.zenvotra.common.http.trainroom.Equipment;
import com.zenvotra.common.http.trainroom.RemarkDetail;
import com.zenvotra.common.http.trainroom.RepairDetail;
import com.zenvotra.common.http.trainroom.TrainApplyReq;
import com.zenvotra.common.http.trainroom.TrainApprovalReasonReq;
import com.zenvotra.common.http.trainroom.TrainRepairApplyReq;
import com.zenvotra.common.http.trainroom.TrainingRoomApply;
import com.zenvotra.common.http.trainroom.TrainingRoomApprove;
import com.zenvotra.common.http.trainroom.TrainingRoomDetail;
import com.zenvotra.common.http.zone.AddComment;
import com.zenvotra.common.http.zone.AddZone;
import com.zenvotra.common.http.zone.ImageUploadToken;
import com.zenvotra.common.http.zone.ZoneAboutMe;
import com.zenvotra.common.http.zone.ZoneCommentList;
import com.zenvotra.common.http.zone.ZoneComments;
import com.zenvotra.common.http.zone.ZoneCount;
import com.zenvotra.common.http.zone.ZoneDataCount;
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.http.zone.ZoneZanList;
import com.zenvotra.common.http.zone.ZoneZanResp;

import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Every path here has no leading slash, so each one is resolved against the base URL of the
 * Retrofit instance that creates this proxy. That matters because many methods share a path while
 * naming different beans. For example, "request" is used for leave, repair and meeting-room
 * submissions, "{id}" for several detail and delete calls, and "list" for both news and
 * announcements. Which server resource answers therefore depends on the base URL used for that
 * proxy. Parameter order in a signature has no effect on the wire, because each annotation's own
 * name decides where the value goes.
 */
public interface RESTService {
    /**
     * 登录
     * */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResp> login(@Field("clientType") String clientType, @Field("account") String account, @Field("password") String password);

    /**
     * 获取短信验证码
     * */
    @FormUrlEncoded
    @POST("sms")
    Call<ResultResp> getnote(@Field("phone") String phone, @Field("smsType") Integer smsType, @Header("accessToken") String AccessToken);



    /**
     * 校验短信验证码
     * */
    @FormUrlEncoded
    @POST("sms/validity")
    Call<ResultResp> validity(@Field("phone") String phone,
                      @Field("code") String code);

    /**
     * 手机注册
     * */
    @FormUrlEncoded
    @POST("register")
    Call<IdResp> register(@Field("account") String account, @Field("password") String pwd,
                          @Field("type") int clientType, @Field("phone") String phone);


    /**
     * 获取所有的学校列表
     * */
    @GET("schools")
    Call<ListResp<SchoolInfo>> getSchools();


    /**
     * 手机端注册学校和账号校验
     * */
    @FormUrlEncoded
    @POST("guide/validate")
    Call<ValidateResp> validate(@Field("name") String name,
                                  @Field("no") String no,
                                  @Field("schoolId") String schoolId);

    /**
     * 手机端注册学校和账号绑定
     * */
    @FormUrlEncoded
    @POST("guide/bundling")
    Call<ResultResp> bundling(@Field("phone") String phone,
                                @Field("accountId") String accountId,
                                @Field("key") String key);


    /**
     *  获取信息详情列表
     * */
    @GET("all")
    Call<HomeInfo> getHomeInfos(@Header("accessToken") String accessToken);

    /**
     * 获取信息详情列表new
     * */
    @GET("all")
    Call<HomeInfos> getHomeInfosV2(@Header("accessToken") String accessToken);

    /**
     * 获取资讯新闻列表
     * */
    @GET("list")
    Call<ListResp<NewsInfo>> getNewsInfo(@Header("accessToken") String accessToken, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * 获取公告新闻列表
     * */
    @GET("list")
    Call<ListResp<AnnouncementInfo>> getAnnouncementInfo(@Header("accessToken") String accessToken, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);


    /**
     * 主页信息列表获取
     * @param clientType             客户端类型
     * @param modulesDigest          客户端模块缓存信息摘要（为空则不需要对比，返回最新数据，否则根据摘要判断是否要返回最新数据）
     * @param appVersion             客户端版本号
     * @param accessToken
     */
    @GET("mymodules")
    Call<HomeFunctions> getHomeFunctions(@Query("clientType") int clientType,
                                         @Query("modulesDigest") String modulesDigest,
                                         @Query("appVersion") String appVersion,
                                         @Header("accessToken") String accessToken);

    /**
     * 获取用户信息
     * @param accountId 用户id
     * @param accessToken
     */
    @GET("users/{accountId}")
    Call<UserInfo> userInfo(@Path("accountId") String accountId, @Header("accessToken") String accessToken);


    /** 获取老师同事列表
     * @param accountId 老师的id
     * @param accessToken
     * @param pageSize
     * @param pageNum
     */
    @GET("teachers/{accountId}/contacts")
    Call<ListResp<LinkManData>> workmate(@Header("accessToken") String accessToken, @Path("accountId") String accountId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /** 获取当前学生的老师列表
     * @param accountId 学生的id
     * @param accessToken
     * @param pageSize
     * @param pageNum
     */
    @GET("students/{accountId}/teachers/contacts")
    Call<ListResp<LinkManData>> getTeacher(@Header("accessToken") String accessToken, @Path("accountId") String accountId,
                                           @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);


    /**
     *  获取视屏标签列表
     */
    @GET("tags")
    Call<List<VeduTags>> getTags(@Query("categoryId") String categoryId, @Header("accessToken") String accessToken);

    /**
     * Sends a GET to home/categories with only the token header. It has no paging or filter
     * arguments, and the converter turns the whole response into a plain List of Categories rather
     * than the ListResp wrapper used by paged calls. The two getVeduCloudClassify overloads below
     * share one path, home/category, so the only difference between them is whether parentId and
     * type are added as query strings. This call uses a different path from both of them.
     */
    @GET("home/categories")
    Call<List<Categories>> getVeduCloudList(@Header("accessToken") String accessToken);

    /**
     * 获取视屏二级分类列表
     */
    @GET("home/category")
    Call<List<VeduCategoryClassify>> getVeduCloudClassify(@Header("accessToken") String accessToken);

    /**
     * 获取视屏分类列表
     */
    @GET("home/category")
    Call<List<VeduCategoryClassify>> getVeduCloudClassify(@Header("accessToken") String accessToken,  @Query("parentId") String parentId, @Query("type") int type);


    /**
     *  更多课程点播列表
     */
    @GET("courses")
    Call<ListResp<CourseInfoResp>> getMoreCourseList(@Query("categoryId") String categoryId, @Query("columnType") int columnType, @Query("tagId") int tagId,  @Query("rankId") int rankId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     *  搜索课程点播列表
     */
    @GET("courses")
    Call<ListResp<CourseInfoResp>> searchCourseList(@Query("categoryId") String categoryId, @Query("kw") String kw, @Query("columnType") int columnType,  @Query("rankId") int rankId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);


    /**
     * 获取首页广告轮播图片信息
     */
    @GET("home/ads")
    Call<List<CarsouselInfo>> getAdWideInfo(@Header("accessToken") String accessToken);

    /**
     * 获取成绩单列表信息
     */
    @GET("users/{userId}")
    Call<ListResp<Examscore>> getExamscoreList(@Path("userId") String userId, @Header("accessToken") String accessToken, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);


    /**
     * 获取成绩单详细信息
     */
    @GET("detail/{id}")
    Call<ExamscoreData> getExamscoreData(@Header("accessToken") String accessToken, @Path("id") String id, @Query("userId") String userId);

    /**
     * 获取搜索热词
     */
    @GET("list")
    Call<ListResp<VeduKeyword>> getHotKeyWord(@Header("accessToken") String accessToken);


    //----------------------家长备注--------------------------------------

    /**
     * 家长备注获取
     */
    @GET("id/{attnId}/remark")
    Call<TeacherSign> getSign(@Header("accessToken") String accessToken, @Path("attnId") String attnId);

    /**
     * 家长备注修改
     */
    @PUT("{attnId}")
    Call<ResultResp> updateCunces(@Path("attnId") String attnId, @Body StatusReq status, @Header("accessToken") String accessToken);


    //-------------------请假相关api-----------------------------------

    /**
     * 获取老师所带的班级列表
     */
    @GET("teachers/{accountId}/classes")
    Call<ListResp<ClassData>> getclass(@Header("accessToken") String accessToken, @Path("accountId") String accountId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);


    /**
     * 获取请假审批信息
     */
    @GET("approval/{type}/record")
    Call<ListResp<AskForStudentApproval>> getStudentAskForApproval(@Path("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);


    /**
     * 获取请假审批信息详细
     */
    @GET("detailIds/{leaveId}")
    Call<AskForDetail> getStudentAskForDetail(@Path("leaveId") String leaveId, @Header("accessToken") String accessToken);

    /**
     * 学生开始请假
     */
    @FormUrlEncoded
    @POST("request")
    Call<IdResp> submitStudentAskFor(@Header("accessToken") String accessToken, @Field("type") int type, @Field("out")int out, @Field("reason")String reason, @Field("startTime")String startTime, @Field("endTime")String endTime);

    /**
     * 老师提交请假
     */

    @POST("request")
    Call<IdResp> submitTeacherAskFor(@Header("accessToken") String accessToken, @Body TeacherLeaveApplyReq teacherLeaveApplyReq);


    /**
     * 我的请假列表
     */
    @GET("mine/{type}/records")
    Call<ListResp<StudentMineAskForInfo>> getMineAskForInfos(@Path("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * 撤销请假
     */
    @DELETE("leaveids/{leaveId}")
    Call<ResultResp> revokeAskFor(@Path("leaveId") String leaveId, @Header("accessToken") String accessToken);

    /**
     * 学生撤销请假
     */
    @DELETE("leaveids/{leaveId}")
    Call<ResultResp> revokeStudentAskFor(@Path("leaveId") String leaveId, @Header("accessToken") String accessToken);

    /**
     * 老师撤销请假
     */
    @DELETE("leaveids/{leaveId}")
    Call<ResultResp> revokeTeacherAskFor(@Path("leaveId") String leaveId, @Header("accessToken") String accessToken);


    /**
     * 老师端请假审批操作 @param leaveId
     */
    @POST("approval/leaveIds/{leaveId}")
    Call<ResultResp> submitTeacherAskForReason(@Path("leaveId") String leaveId, @Body TeacherApprovalReasonReq teacherApprovalReasonReq , @Header("accessToken") String accessToken);

    /**
     * 学生请假审批操作
     */
    @FormUrlEncoded
    @POST("approval/leaveIds/{leaveId}")
    Call<ResultResp> submitStudentAskForReason(@Header("accessToken") String accessToken, @Path("leaveId") String leaveId, @Field("reason") String reason, @Field("result") int result);


    //-------------------离校相关api-----------------------------------
    /**
     * 获取当前学生的离校信息
     */
    @GET("away/{random}")
    Call<AskforAwayResp> getStudentAskForAway(@Path("random") String random, @Query("leaveId") String leaveId, @Header("accessToken") String accessToken);


    //-----------------实训室报修-------------------------

    /**
     * 提交报修申请
     */
    @POST("request")
    Call<IdResp> addTrainRoomRepair(@Body TrainRepairApplyReq trainReq, @Header("accessToken") String accessToken);

    /**
     * 我的提交记录
     */
    @GET("mine/{type}/records")
    Call<ListResp<StudentMineAskForInfo>> getStudentAskForList(@Path("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * 报修详细查询
     */
    @GET("{id}")
    Call<RepairDetail> getTrainRepairDetail(@Path("id") String traId, @Header("accessToken") String accessToken);

    /**
     * 报修取消
     */
    @DELETE("{id}")
    Call<ResultResp> DeleteTrainRoomRepair(@Path("id") String id, @Header("accessToken") String accessToken);

    /**
     * 报修审批操作
     */
    //@Path("id") String id 报修的id
    //@Query("reason") String reason 拒绝原因   仅请求时result为2时才填
    //@Query("result") String result 行为
    @POST("approval/{id}")
    Call<ResultResp> submitTrainRoomRepair(@Path("id") String id, @Query("reason") String reason, @Query("result") int result, @Header("accessToken") String accessToken);


    /**
     * 报修审批查询
     */
    @GET("mine/{type}/approval")
    Call<ListResp<DeReApprovalDto>> getTrainRoomRepairApprovalList(@Path("type") String type, @Header("accessToken") String accessToken, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * 我提出的报修查询
     */
    @GET("mine/{type}/release")
    Call<ListResp<DeReReleaseDto>> getTrainRoomRepairList (@Path("type") String type, @Header("accessToken") String accessToken, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);


    /**
     * 获取请假列表Size
     */
    @GET("mine/totals")
    Call<ResultSize> getStudentAskForTotals(@Header("accessToken") String accessToken);

    /**
     * 我提出的报修数量
     */
    @GET("mine/totals/release")
    Call<ResultSize> getTrainRoomRepairListTotal(@Header("accessToken") String accessToken);


    /**
     * 报修审批数量
     */
    @GET("mine/totals/approval")
    Call<ResultSize> getTrainRoomRepairApprovalListTotal(@Header("accessToken") String accessToken);


    //---------------------------------------------

    /**
     * 意见反馈
     */
    @FormUrlEncoded
    @POST("feedback")
    Call<ResultResp> feedback(@Header("accessToken") String accessToken, @Field("suggestion") String suggestion);

    /**
     * 获取事务列表
     */
    @GET("m")
    Call<ListResp<JobsResp>> jobsList(@Query("category") int category, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * 获取事务详细
     */
    @GET("{jobId}")
    Call<JobsResp> jobDetails(@Header("accessToken") String accessToken, @Path("jobId") String jobId);

    /**
     * 提交事务处理
     */
    @FormUrlEncoded
    @POST("{jobId}")
    Call<ResultResp> jobs(@Header("accessToken") String accessToken, @Path("jobId") String jobId, @Field("reason") String reason);

    /**
     * 获取事务数量
     */
    @GET("totals")
    Call<JobsResultSize> jobTotals(@Header("accessToken") String accessToken);



    /**
     * 取回学生的课程列表
     */
    @GET("records")
    Call<ListResp<CourseInfoResp>> getCourseRcords(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * 获取我的收藏信息
     */
    @GET("coll")
    Call<ListResp<CourseInfoResp>> getVeduFavorites(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * 课程详情
     */
    @GET("courses/{courseId}")
    Call<CourseDetailResp> getCourseDetail(@Path("courseId") String courseId, @Query("type") int type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);


    /**
     * 查询课程是否已收藏
     */
    @GET("favorites")
    Call<ResultIntResp> checkVeduFavorite(@Query("courseId") String courseId, @Header("accessToken") String accessToken);

    /**
     * 课程点击计数
     */
    @PUT("count/{courseId}")
    Call<ResultResp> addPlayCount(@Path("courseId") String courseId,  @Header("accessToken") String accessToken);

    /**
     * 加入收藏
     */
    @FormUrlEncoded
    @POST("coll")
    Call<ResultResp> addVeduFavorite(@Field("courseId") String courseId, @Header("accessToken") String accessToken);


    /**
     * 删除课程记录
     */
    @DELETE("courses/{courseId}")
    Call<ResultResp> deleteRecord(@Path("courseId") String courseId, @Header("accessToken") String accessToken);

    /**
     * 删除收藏信息
     */
    @DELETE("coll")
    Call<ResultResp> deleteVeduFavorite(@Query("courseId") List<String> courseId, @Header("accessToken") String accessToken);


    /**
     * 获取分类ranks
     */
    @GET("rank")
    Call<List<VeduRanks>> getRanks( @Header("accessToken") String accessToken);


    //----------------团队信息---------------------


    /**
     * 获取组织机构用户组
     */
    @GET("groups/org/simple")
    Call<ListResp<GroupSimpleInfo>> getsimple(@Header("accessToken") String accessToken, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * 获取用户组成员列表
     */
    @GET("groups/{groupId}/users")
    Call<ListResp<GroupSimpleInfo.GroupUserInfo>> getsimpleUserinfo(@Header("accessToken") String accessToken, @Path("groupId") String groupId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);



    //-------------------课表相关api-----------------------------------

    /**
     * 获取我的月课表
     */
    @GET("ct/mine")
    Call<MyClass> getMineClass(@Header("accessToken") String accessToken, @Query("monthDate") String monthDate);


    //-------------------团队信息相关api-----------------------------------

    /**
     * 获取好友列表
     */
    @GET("im/mine/contacts")
    Call<List<EaseUser>> getContactList(@Header("accessToken") String accessToken);

    /**
     * 通过IM用户ID获取用户详细信息
     */
    @GET("im/users/{imId}")
    Call<List<UserInfo>> getUserContent(@Header("accessToken") String accessToken, @Path("imId") String imId);

    /**
     * 按名称搜索群组
     */
    @GET("im/groups")
    Call<List<SearchGroupResp>> getSearchGroup(@Header("accessToken") String accessToken, @Query("name") String name);

    /**
     * 按名称搜索用户
     */
    @GET("im/users")
    Call<ListResp<SearchPersonResp>> getSearchPerson(@Header("accessToken") String accessToken, @Query("name") String name, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);


    /**
     * 查询老师所在的班级
     */
    @GET("teachers/{accountId}/classes")
    Call<ListResp<ReferClassRoomData>> getreferclass(@Header("accessToken") String accessToken, @Path("accountId") String accountId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);




//    ---------------------添加到学生--------------------------------------
    /**
     * 获取所有宿舍列表
     */
    @GET("dorms")
    Call<ListResp<DormsData>> getAlldorms(@Header("accessToken") String accessToken, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * 获取老师所属的宿舍列表
     */
    @GET("teachers/{accountId}/dorms")
    Call<List<DormsData>> getdorms(@Header("accessToken") String accessToken, @Path("accountId") String accountId);


    /**
     * 通过宿舍获得学生
     */
    @GET("dorms/{dormId}/students")
    Call<List<StudentData>> getdormstudent(@Header("accessToken") String accessToken, @Path("dormId") String dormId);


    /**
     * 提交班级考勤状态
     */
    @FormUrlEncoded
    @POST("status")
    Call<ResultResp> status(@Header("accessToken") String accessToken, @Field("classId") String classId, @Field("date") String date, @Field("lessonNo") int lessonNo, @Field("late") List<String> late, @Field("absence") List<String> absence, @Field("leaveEarly") List<String> leaveEarly);

    /**
     * 提交宿舍查寝状态
     */
    @FormUrlEncoded
    @POST("status")
    Call<ResultResp> dormitory(@Header("accessToken") String accessToken, @Field("date") String date, @Field("roomId") String roomId, @Field("absence") List<String> absence);


    /**
     * 查询所有
     */
    @GET("patrol/result/batch")
    Call<List<Patrol>> getAlldormstatus(@Header("accessToken") String accessToken, @Query("roomIds") String roomIds, @Query("date") String date);

    /**
     * 查询宿舍
     */
    @GET("patrol/result/roomIds/{roomId}")
    Call<Patrol> getdormstatus(@Header("accessToken") String accessToken, @Path("roomId") String roomId, @Query("date") String date);

    /**
     * 查询宿舍中学生
     */
    @GET("patrol/resultdetail/roomIds/{roomId}")
    Call<DormsStudentData> getdormstudentstatus(@Header("accessToken") String accessToken, @Path("roomId") String roomId, @Query("date") String date);

    /**
     * 获取所有班级
     */
    @GET("classes")
    Call<ListResp<AllClassResp>> getAllClass(@Header("accessToken") String accessToken, @Query("type") int type, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);


    /**
     * 通过班级ID查询所属班级学生
     */
    @GET("classes/{classId}/students")
    Call<ListResp<StudentData>> getclassAllStudent (@Header("accessToken") String accessToken, @Path("classId") String classId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);





    //---------------------班级相关API------------------------------------------
    /**
     *  查询我的所有班级
     */
    @GET("teachers/mine/classes")
    Call<ListResp<ClassSimpleInfo>> getClassNew(@Header("accessToken") String accessToken, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);


    /**
     *  查询班级成员list
     */
    @GET("classes/{classId}/contacts")
    Call<ListResp<ClassSimpleInfo.GroupUserInfo>> getclassStudentNew(@Header("accessToken") String accessToken, @Path("classId") String classId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);



    //--------------------------------考勤相关--------------------------

    /**
     * 老师打卡详情根据时间点  ril  等于1 为列表  等于0  为详情列表
     */
    @GET("uid/{teacherId}/date/{date}")
    Call<TeacherSignDetail> getTeacherData(@Header("accessToken") String accessToken, @Path("teacherId") String teacherId, @Path("date") String date, @Query("ril") String ril);

    /**
     * 获取某一天所有老师的考勤
     */
    @GET("stat/agg/date/{date}")
    Call<TeacherAttendance> getAllAttenadance(@Header("accessToken") String accessToken, @Path("date") String date);

    /**
     * 考勤设置
     */
    @GET("cfg")
    Call<AttendanceSetting> getTeacherAttendacnceSetting(@Header("accessToken") String accessToken);

    /**
     * 统计某一个组所有老师的考勤(班主任考勤)
     */
    @GET("stat/gid/{groupId}/date/{date}")
    Call<List<TeacherAttendanceCensus>> getGroupAttenadance(@Header("accessToken") String accessToken, @Path("groupId") String groupId, @Path("date") String date);

    /**
     * 统计某一个组老师正常或者异常人数(班主任考勤)
     */
    @GET("stat/gid/{groupId}/date/{date}")
    Call<List<TeacherAttendanceCensus>> getGroupAttenadance(@Header("accessToken") String accessToken, @Path("groupId") String groupId, @Path("date") String date, @Query("status") int status);

    /**
     * 获取某个老师某一天的考勤
     */
    @GET("stat/uid/{userId}/date/{date}")
    Call<List<CheckingInDetail>> getMyAttenadance(@Header("accessToken") String accessToken, @Path("userId") String userId, @Path("date") String date, @Query("status") int status);

    /**
     * 学生考勤数据详情
     */
    @GET("classId/{classId}/detail")
    Call<List<AttendStudentData>> getStudentAttenadList(@Header("accessToken") String accessToken, @Path("classId") String classId, @Query("type") int type, @Query("status") int status, @Query("begDate") String begDate, @Query("endDate") String endDate);

    /**
     * 获取我的周课表
     */
    @GET("ct/week")
    Call<ListResp<MyWeekClass>> getWeekClass(@Header("accessToken") String accessToken, @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * 获取班级某一天的考勤
     */
    @GET("classes/{classId}/date/{date}")
    Call<List<AttendanceDto>> getClassReferData(@Header("accessToken") String accessToken, @Path("classId") String classId, @Path("date") String date);

    /**
     * 获取班级某一节课的考勤状态
     */
    @GET("classes/{classId}/date/{date}/lessons/{lessonNo}")
    Call<DormsStudentData> getStatus(@Header("accessToken") String accessToken, @Path("classId") String classId, @Path("date") String date, @Path("lessonNo") int lessonNo);

    /**
     * 老师所带学生次数检索
     */
    @GET("classId/{classId}/statistic")
    Call<List<AttendStudentClass>> getStudentAttenadDetail(@Header("accessToken") String accessToken, @Path("classId") String classId, @Query("type") int type, @Query("begDate") String begDate, @Query("endDate") String endDate);

    /**
     * 考勤----学生错误考勤次数
     */
    @GET("statistic")
    Call<List<StudentAttendNum>> getStudentAttenadanceNum(@Header("accessToken") String accessToken,  @Query("date") String date);

    /**
     * 考勤----学生错误考勤详情
     */
    @GET("date/{date}/status/{status}")
    Call<List<StudentAttend>> getStudentAttenadance(@Header("accessToken") String accessToken, @Path("status") int status,  @Path("date") String date);


    /**
     * 工资条查询
     */
    @GET("users/{userId}")
    Call<ListResp<WageInquiryList>> getWageDataList(@Header("accessToken") String accessToken, @Path("userId") String userId, @Query("month") String month);


    /**
     * 获取我的资料
     */
    @GET("profile")
    Call<ZoneSchoolList> getMyDetail(@Header("accessToken") String accessToken);


    /**
     * 获取指定用户的资料
     */
    @GET("profile")
    Call<ZoneSchoolList> getMyDetail(@Header("accessToken") String accessToken, @Query("userId") String userId);

    /**
     * 工资条详情
     */
    @GET("detail/{wagesId}")
    Call<WageInquiryResp> getWageData(@Header("accessToken") String accessToken, @Path("wagesId") String wagesId);


    //-------------------校园动态相关api-----------------------------------

    /**
     * 获取校园热点条列表
     */
    @GET("timelines/hot")
    Call<ListResp<ZoneSchoolList>> getZoneHotList(@Query("type") int type, @Header("accessToken") String accessToken);


    /**
     * 获取校园相册
     */
    @GET("timelines/{timelineId}/images/zan")
    Call<List<ZoneSchoolList.zoneImages>> getZoneImages(@Path("timelineId") String timelineId, @Header("accessToken") String accessToken);


    /**
     * 获取校园动态详细信息
     */
    @GET("timelines/{timelineId}")
    Call<ZoneSchoolList> getZoneDetail(@Path("timelineId") String timelineId, @Query("real") int real, @Query("view") int view, @Header("accessToken") String accessToken);

    /**
     * 获取校园动态列表
     */
    @GET("timelines/school")
    Call<ListResp<ZoneSchoolList>> getZoneSchoolList(@Query("timelineId") String timelineId, @Query("size") int size, @Query("upOrDown") int upOrDown, @Header("accessToken") String accessToken);

    /**
     * 删除校园某个评论
     */
    @DELETE("timelines/{timelineId}/comments")
    Call<ResultResp> DeleteZoneComment(@Path("timelineId") String timelineId, @Query("commentId") String commentId, @Header("accessToken") String accessToken);

    /**
     * 删除校园某个点赞
     */
    @DELETE("timelines/{timelineId}/zan")
    Call<ResultResp> DeleteZan (@Path("timelineId") String timelineId, @Query("resId") String resId,  @Header("accessToken") String accessToken);

    /**
     * 删除校园某个动态
     */
    @DELETE("timelines/{timelineId}")
    Call<ResultResp> DeleteZone(@Path("timelineId") String timelineId, @Header("accessToken") String accessToken);

    /**
     * 添加点赞
     */
    @POST("timelines/{timelineId}/zan")
    Call<ResultResp> Zan(@Path("timelineId") String timelineId, @Body ZoneZanResp zan, @Header("accessToken") String accessToken);

    /**
     * 获取点赞列表
     */
    @GET("timelines/{timelineId}/zan")
    Call<ListResp<ZoneZanList>> getZoneZanList(@Path("timelineId") String timelineId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * 添加评论信息
     */
    @POST("timelines/{timelineId}/comments")
    Call<IdResp> addComments(@Path("timelineId") String timelineId, @Body AddComment reply, @Header("accessToken") String accessToken);

    /**
     * 点击次数统计
     */
    @GET("timelines/count/{timelineId}")
    Call<List<ZoneDataCount>> getZoneItemDetail(@Path("timelineId") String timelineId, @Header("accessToken") String accessToken);

    /**
     * 获取关于我的列表
     */
    @GET("relatedToMe")
    Call<ListResp<ZoneAboutMe>> getZoneAboutMe(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * 获取关于我的数量
     */
    @GET("relatedToMe/count")
    Call<ZoneCount> getZoneCount(@Header("accessToken") String accessToken);

    /**
     * 获取评论列表
     */
    @GET("timelines/{timelineId}/comments")
    Call<ListResp<ZoneComments>> getCommentsList(@Path("timelineId")String timelineId, @Query("pageNum")int pageNum, @Query("pageSize")int pageSize, @Header("accessToken") String accessToken);

    /**
     * 获取我的评论列表
     */
    @GET("comments/my/{userId}")
    Call<ListResp<ZoneCommentList>> getZoneCommentsList(@Path("userId") String userId, @Query("pageNum")int pageNum, @Query("pageSize")int pageSize, @Header("accessToken") String accessToken);

    /**
     * 获取我的动态列表
     */
    @GET("timelines/users/{userId}")
    Call<ListResp<ZoneSchoolList>> getZoneUsersList(@Path("userId") String userId, @Query("pageNum")int pageNum, @Query("pageSize")int pageSize, @Header("accessToken") String accessToken);

    /**
     * 添加 动态资源
     */
    @POST("timelines")
    Call<IdResp> addNewZone(@Body AddZone zone, @Header("accessToken") String accessToken);

    /**
     * 获取发起校园动态前的uploadtoken
     */
    @GET("token/img")
    Call<ImageUploadToken> getZoneImageUploadPermission(@Header("accessToken") String accessToken);

    /**
     * 获取我的点赞列表
     */
    @GET("zans/my/{userId}")
    Call<ListResp<ZoneSchoolList>> getZoneZansList(@Path("userId") String userId, @Query("pageNum")int pageNum, @Query("pageSize")int pageSize, @Header("accessToken") String accessToken);

    /**
     * 学生成长报告书的接口
     */
    @GET("welcome/report/{accountId}")
    Call<StudentDataResp> getStudentData(@Header("accessToken") String accessToken, @Path("accountId") String accountId);


    /**
     * 完善学生报告书接口
     */

    @PUT("welcome/report")
    Call<IdResp> putStudentData(@Header("accessToken") String accessToken, @Body StudentDataReq putStudentDataReq);


    /**
     * 获取学生报告书详情
     */

    @GET("welcome/report/{accountId}/mobile")
    Call<StudentDetailResp> getStudentReport(@Header("accessToken") String accessToken, @Path("accountId") String accountId);


    /**
     * 获取地区和学校
     */

    @GET("guide/areaAndSchools")
    Call<List<AreaAndSchoolsResp>> getareaAndSchools();


    /**
     * 查询班级联系人
     */
    @GET("classes/{classId}/contacts")
    Call<ListResp<LinkManData>> getclassStudent(@Header("accessToken") String accessToken, @Path("classId") String classId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);


    /**
     * 提交请假申请
     */
    @FormUrlEncoded
    @POST("request")
    Call<IdResp> askForApply(@Header("accessToken") String accessToken, @Field("type") int type, @Field("out") int out, @Field("reason") String reason, @Field("startTime") String startTime, @Field("endTime") String endTime);


    /**
     * 实训室申请审批操作
     */
    @POST("approval/{traId}")
    Call<ResultResp> submitTrainRoom(@Path("traId") String traId, @Body TrainApprovalReasonReq trainReq, @Header("accessToken") String accessToken);


    /**
     * 老师查询
     */
    @GET("teachers")
    Call<ListResp<LinkManData>> searchTeacher(@Header("accessToken") String accessToken, @Query("keyword") String keyword, @Query("ril") String ril,@Query("pageSize") int pageSize, @Query("pageNum") int pageNum);


    /**
     * 学生查询
     */
    @GET("students")
    Call<ListResp<LinkManData>> searchStudent(@Header("accessToken") String accessToken, @Query("keyword") String keyword, @Query("ril") String ril,@Query("pageSize") int pageSize, @Query("pageNum") int pageNum);





    // ---------------------流程相关----------------------------------------------------

    /**
     * 获取流程列表
     */
    @GET("flows")
    Call<ListResp<FlowsResp>> getFlows(@Header("accessToken") String accessToken);



    // ---------------------意见箱相关----------------------------------------------------
    /**
     * 上传意见箱意见
     */
    @FormUrlEncoded
    @POST("mailbox")
    Call<ResultResp> mailbox(@Header("accessToken") String accessToken, @Field("title") String title, @Field("suggestion") String suggestion, @Field("anonymous") int anonymous);

    /**
     * 建议反馈
     */
    @FormUrlEncoded
    @POST("mailbox/{mailId}/response")
    Call<ResultResp> mailbox(@Header("accessToken") String accessToken, @Path("mailId") String mailId, @Field("response") String response );

    /**
     * 查询意见箱反馈结果
     */
    @GET("mailbox/{mailId}/details")
    Call<MailBoxResp> mailboxDetails(@Header("accessToken") String accessToken, @Path("mailId") String mailId);


    /**
     * 查询意见箱列表
     */
    @GET("mailbox")
    Call<ListResp<MailBoxResp>> mailboxList(@Header("accessToken") String accessToken, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);


//  ---------------------退出登陆---------------------------------------------

    /**
     * 退出登陆
     */
    @GET("loginout")
    Call<ResultResp> logout(@Header("accessToken") String accessToken);


//  ---------------------账号相关---------------------------------------------

    /**
     * 修改学生信息
     */
    @FormUrlEncoded
    @PUT("students/{accountId}")
    Call<ResultResp> modifyStudentInfo(@Path("accountId") String accountId, @Field("phone") String phone, @Field("photo") String photo, @Header("accessToken") String accessToken);

    /**
     * 修改老师信息
     */
    @FormUrlEncoded
    @PUT("teachers/{accountId}")
    Call<ResultResp> modifyTeacherInfo(@Path("accountId") String accountId, @Field("phone") String phone, @Field("photo") String photo, @Header("accessToken") String accessToken);

    /**
     * 重新绑定手机号
     */
    @FormUrlEncoded
    @PUT("accounts/{accountId}/phone")
    Call<ResultResp> rebindMobile(@Path("accountId") String accountId, @Field("phone") String phone, @Field("smsCode") String smsCode, @Header("accessToken") String accessToken);

    /**
     * 通过短信验证码重置密码
     */
    @FormUrlEncoded
    @PUT("accounts/pwd")
    Call<ResultResp> resetCodePwd(@Field("phone") String phone, @Field("smsCode") String smsCode, @Field("newPwd") String newPwd);

    /**
     * 通过旧密码修改密码
     */
    @FormUrlEncoded
    @PUT("accounts/{accountId}/pwd")
    Call<ResultResp> resetPwd(@Path("accountId") String accountId, @Field("oldPwd") String oldPwd, @Field("newPwd") String newPwd, @Header("accessToken") String accessToken);


//---------------------会议室、公文相关------------------------------------------------

    @POST("{id}/nodes/{nodeId}")
    Call<ResultResp> submitOfficialDoc(@Path("id") String id, @Path("nodeId") String nodeId , @Body OfficialDocApprovalReasonReq officialDocApprovalReasonReq , @Header("accessToken") String accessToken);

    /**
     * Goes to the same {id}/nodes/{nodeId} path and takes the same OfficialDocApprovalReasonReq
     * body as submitOfficialDoc above. The only difference is the HTTP verb: PUT here, POST there.
     * Both placeholders are filled from the annotated parameters, and the body object is
     * serialized by whatever converter the Retrofit instance has registered. Without a suitable
     * converter, building the request fails before anything is sent. Callers choose between the
     * two methods only by the verb the server expects for a node that has already been handled
     * versus a new one.
     */
    @PUT("{id}/nodes/{nodeId}")
    Call<ResultResp> updateOfficialDoc(@Path("id") String id, @Path("nodeId") String nodeId , @Body OfficialDocApprovalReasonReq officialDocApprovalReasonReq , @Header("accessToken") String accessToken);

    /**
     * 添加会议室信息
     */
    @POST("request")
    Call<IdResp> addConferenceRoom(@Body AddConferenceRoom addConferenceRoomReq, @Header("accessToken") String accessToken);

    /**
     * 会议室申请详情
     */
    @GET("{id}")
    Call<ConferenceDetail> getConferenceDetail(@Path("id") String id, @Header("accessToken") String accessToken);

    /**
     * 删除会议室申请
     */
    @DELETE("{id}")
    Call<ResultResp> DeleteConferenceDetail(@Path("id") String id, @Header("accessToken") String accessToken);

    /**
     * 我的申请列表
     */
    @GET("mine/{type}/release")
    Call<ListResp<MRAReleaseDto>> getConferenceRoomReleaseList (@Path("type") String type, @Header("accessToken") String accessToken, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);


    /**
     * 我的审批列表
     */
    @GET("mine/{type}/approval")
    Call<ListResp<MRAApprovalDto>> getConferenceRoomApproveList(@Path("type") String type, @Header("accessToken") String accessToken, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);


    /**
     * 提交审批信息
     */
    @POST("approval/{id}")
    Call<ResultResp> submitConference(@Path("id") String id, @Query("reason") String reason, @Query("result") int result, @Header("accessToken") String accessToken);


    /**
     * 获取我的申请列表Size
     */
    @GET("mine/totals/release")
    Call<ResultSize> getConferenceRoomReleaseListTotal(@Header("accessToken") String accessToken);


    /**
     * 获取我的审批列表Size
     */
    @GET("mine/totals/approval")
    Call<ResultSize> getConferenceRoomApprovalListTotal(@Header("accessToken") String accessToken);

    /**
     * 获取公文审批节点
     */
    @GET("{id}/nodes")
    Call<OfficialDocDetail> getNodes(@Path("id") String id,  @Query("dpType") String dpType,  @Header("accessToken") String accessToken);

    /**
     * 获取公文详情
     */
    @GET("{id}")
    Call<OfficialDocDetail> getOfficialDocDetail(@Path("id") String id,  @Query("dpType") String dpType,  @Header("accessToken") String accessToken);

    /**
     * 我的申请列表
     */
    @GET("mine/release")
    Call<ListResp<OfficialDocSimDto>> getOfficialDocList(@Query("dpType") String dpType, @Header("accessToken") String accessToken, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("type") int type);

    /**
     * 我的审批列表
     */
    @GET("mine/{type}/approval")
    Call<ListResp<MineApprovalInfoDto>> getOfficialDocApprovalList(@Path("type") String type, @Query("dpType") String dpType, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * 我的申请数量
     */
    @GET("mine/totals")
    Call<ResultSize> getOfficialDocTotals(@Query("dpType") String dpType, @Header("accessToken") String accessToken);

    /**
     * 我的审批总数
     */
    @GET("mine/approval/totals")
    Call<ResultSize> getOfficialDocApprovalTotals( @Query("dpType") String dpType, @Header("accessToken") String accessToken);


    @DELETE("{id}")
    Call<ResultResp> DeleteOfficialDocDetail(@Path("id") String traId, @Query("dpType") String dpType, @Header("accessToken") String accessToken);

    /**
     * 获取某一周的计划
     */
    @GET("{trId}/weeks")
    Call<List<WeeksPlan>> getWeeksPlan(@Path("trId") long id, @Query("startDate") String startDate, @Query("endDate") String endDate, @Header("accessToken") String accessToken);


    /**
     * 获取某一周的计划
     */
    @GET("{roomId}/weeks")
    Call<List<WeeksPlans>> getWeeksPlans(@Path("roomId") String id, @Query("begDate") String startDate, @Query("endDate") String endDate, @Header("accessToken") String accessToken);


    /**
     * 提交请假附件
     */
    @POST("{leaveId}/attachment")
    Call<ResultResp> submitAskForImg(@Path("leaveId") Long leaveId, @Query("attachment") String attachment, @Header("accessToken") String accessToken);



    /**
     * 获取学生请假信息列表
     */
    @GET("approval/{type}/record")
    Call<ListResp<AskForRecordInfo>> getAskForRecords(@Path("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken")String token);


    /**
     * 获取学生请假信息详细
     */
    @GET("detailIds/{leaveId}")
    Call<AskForHandleDetail> getAskForDetail(@Path("leaveId") String leaveId, @Header("accessToken")String token);

    /**
     * 处理请假信息
     */
    @FormUrlEncoded
    @POST("approval/leaveIds/{leaveId}")
    Call<ResultResp> handleAskFor(@Path("leaveId")String leaveId, @Field("reason") String reason, @Field("result")int status, @Header("accessToken") String token);

    /**
     * 获取请假列表Size
     */
    @GET("mine/totals")
    Call<ResultSize> getTeacherAskForTotals(@Header("accessToken") String accessToken);



    /**
     * 获取请假审批List
     */
    @GET("approval/{type}/record")
    Call<ListResp<AskForTeacherApproval>> getTeacherAskForApproval(@Path("type") String type, @Query("pageNum") int pageNum, @Query("pageSize")int pageSize, @Header("accessToken")String token);

    /**
     * 获取请假审批Size
     */
    @GET("approval/totals")
    Call<ResultSize> getTeacherAskForApprovalTotals(@Header("accessToken") String accessToken);

    /**
     * 获取请假审批Size
     */
    @GET("approval/totals")
    Call<ResultSize> getStudentAskForApprovalTotals(@Header("accessToken") String accessToken);

    /**
     * 我的请假List
     */
    @GET("mine/{type}/records")
    Call<ListResp<TeacherMineAskForInfo>> getTeacherAskForList(@Path("type") String type, @Query("pageNum") int pageNum, @Query("pageSize")int pageSize, @Header("accessToken")String token);

    /**
     * 获取审批详情
     */
    @GET("detailIds/{leaveId}")
    Call<AskForTeacherDetail> getTeacherAskForDetail(@Path("leaveId") String leaveId, @Header("accessToken")String token);


    /**
     * 获取审批详情
     */
    @GET("approval/{traId}")
    Call<RemarkDetail> getTrainRemarkDetail(@Path("traId") String traId,@Header("accessToken")String token);

    /**
     * 获取我提出的申请列表
     */
    @GET("application")
    Call<ListResp<TrainingRoomApply>> getTrainRoomList(@Header("accessToken") String accessToken, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("status") int status);


    /**
     * 获取审批列表
     */
    @GET("approval")
    Call<ListResp<TrainingRoomApprove>> getTrainRoomApprovalList(@Header("accessToken") String accessToken, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("status") int status);


    /**
     * 获取实训室列表
     */
    @GET("tr")
    Call<ListResp<ChooseTrainRoom>> getTrainRoom(@Query("pageNum") int pageNum, @Query("pageSize")int pagSize, @Header("accessToken")String token);

    /**
     * Has the same shape as getTrainRoom just above: pageNum and pageSize are sent as query
     * strings, and the token goes in the header. The path is "meeting" instead of "tr", but the
     * response is parsed into the same ListResp of ChooseTrainRoom beans. The Java parameter
     * pagSize is bound to the query key "pageSize" by its annotation, so the misspelt local name
     * has no effect on the request. For example, page 1 with size 20 becomes
     * meeting?pageNum=1&pageSize=20.
     */
    @GET("meeting")
    Call<ListResp<ChooseTrainRoom>> getConferenceRoom(@Query("pageNum") int pageNum, @Query("pageSize")int pagSize, @Header("accessToken")String token);

    /**
     * 申请训练室
     */
    @POST("application")
    Call<IdResp> addTrainRoom(@Body TrainApplyReq trainApply, @Header("accessToken") String accessToken);


    /**
     * 获取我的申请列表Size
     */
    @GET("count")
    Call<ResultSize> getTrainRoomListTotal(@Header("accessToken") String accessToken);

    /**
     * 获取我的审批Size
     */
    @GET("approval/count")
    Call<ResultSize> getTrainRoomApprovelListTotal(@Header("accessToken") String accessToken);


    /**
     * Builds a DELETE whose whole relative path is the traId value, with the token in the header.
     * DeleteTrainRoomRepair, DeleteConferenceDetail and DeleteOfficialDocDetail also send DELETE
     * to a bare id. The proxy's base URL is therefore the only thing that separates this delete
     * from theirs. The caller reads the server's verdict from the ResultResp body, because the
     * Call completes normally for any HTTP response; Retrofit surfaces only network or conversion
     * problems as failures.
     */
    @DELETE("{traId}")
    Call<ResultResp> DeleteTrainRoomDetail(@Path("traId") String traId, @Header("accessToken") String accessToken);

    /**
     * 获取实训室申请详细
     */
    @GET("{traId}")
    Call<TrainingRoomDetail> getTrainRoomDetail(@Path("traId") String traId, @Header("accessToken") String accessToken, @Query("ril") String ril);

    /**
     * 更新已读状态
     */
    @PUT("read")
    Call<ResultResp> updateRedStatus(@Query("nodesIds") String[] nodesIds,  @Header("accessToken") String accessToken);

    /**
     * 获取我的审批列表
     */
    @GET("mine/approvals")
    Call<List<MineApprovalDto>> getApprovalsList(@Header("accessToken") String accessToken);

    /**
     * Sends a GET to semester/current with only the token header. The response is converted into a
     * List of CurrentTime, so the caller has to handle a list that may hold zero, one or several
     * entries. Nothing in the signature limits how many come back. The call takes no date or
     * paging parameters, so what comes back depends entirely on the server and on the account
     * behind the token.
     */
    @GET("semester/current")
    Call<List<CurrentTime>> getTime(@Header("accessToken") String accessToken);

    /**
     * 获取实训室设备列表
     */
    @GET("td")
    Call<ListResp<Equipment>> getTrainRoomEquipment(@Query("id") String traId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);


    @PUT("profile/nickname")
    Call<ResultResp> Updatenickname(@Query("nickname") String nickname, @Header("accessToken") String accessToken);

    /**
     * Sends a POST to "sign" with a TeacherSign object as the serialized body. TeacherSign is also
     * the response type of getSign, so a bean fetched there can be changed and sent back here.
     * Unlike most methods in this interface, the token header comes first in the parameter list.
     * This makes no difference to the request, because each value is placed by its annotation, not
     * by its position.
     */
    @POST("sign")
    Call<ResultResp> Sign(@Header("accessToken") String token, @Body TeacherSign teacherSign);


    //----------------网盘相关---------------------

    /**
     * 在指定目录下新建文件夹
     */
    @FormUrlEncoded
    @POST("private/{parentObjectId}")
    Call<List<FoldersResp>> createMy(@Path("parentObjectId") String parentObjectId, @Field("folderName") String folderName, @Header("accessToken") String accessToken);

    /**
     * 查询我的文件
     */
    @GET("private/{objectId}")
    Call<ListResp<FoldersResp>> findMy(@Path("objectId") String objectId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * 重命名我的文件
     */
    @FormUrlEncoded
    @PUT("private/{objectId}")
    Call<ResultResp> renameMy(@Path("objectId") String objectId, @Field("newName") String newName, @Header("accessToken") String accessToken);

    /**
     * 删除我的文件
     */
    @DELETE("private/{objectId}")
    Call<ResultResp> deleteMy(@Path("objectId") String objectId, @Header("accessToken") String accessToken);

    @FormUrlEncoded
    @POST("files/validity")
    Call<ResultResp> validityMy(@Field("path") String path, @Field("files") String files, @Header("accessToken") String accessToken);

    /**
     * 分享文件
     */
    @POST("share/{objectId}")
    Call<IdResp> createShare(@Path("objectId") String objectId, @Header("accessToken") String accessToken);

    /**
     * 取消分享
     */
    @DELETE("share/{objectId}")
    Call<ResultResp> deleteShare(@Path("objectId") String objectId, @Header("accessToken") String accessToken);

    /**
     * 查询我的分享
     */
    @GET("share/my")
    Call<ListResp<FoldersResp>> findShare(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * 查询班级分享
     */
    @GET("share/classes")
    Call<ListResp<FoldersResp>> findClassShare(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * 查询分享过文件的用户
     */
    @GET("share/users")
    Call<ListResp<ShareUserResp>> findUsersShare(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * 查询某个用户分享的文件
     */
    @GET("share/users/{accountId}")
    Call<ListResp<FoldersResp>> findUsersShareFile(@Path("accountId") String accountId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

}

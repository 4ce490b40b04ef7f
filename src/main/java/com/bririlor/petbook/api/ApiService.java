/*
 * Declares the app's REST endpoints as a Retrofit interface: each method maps to one relative
 * path, and Retrofit generates the implementation that builds the HTTP request. Every method
 * returns an RxJava Observable of NetReponse wrapping the typed payload, and with Retrofit's
 * RxJava adapter the request is made only when the Observable is subscribed. POST methods marked
 * FormUrlEncoded send their Field arguments as a form body, while GET methods append Query
 * arguments to the URL. The login methods yield the LoginEntity whose token and user id
 * setupCookie writes into WebView cookies.
 */
package com.bririlor.petbook.api;

import com.bririlor.core.net.entity.LoginEntity;
import com.bririlor.core.net.entity.NetReponse;
import com.bririlor.petbook.activity.PhoneLoginActivity;
import com.bririlor.petbook.chat.bean.AddAccountEntity;
import com.bririlor.petbook.chat.bean.AddBillDetailEntity;
import com.bririlor.petbook.chat.bean.AddTagEntity;
import com.bririlor.petbook.chat.bean.BillEditEntity;
import com.bririlor.petbook.chat.bean.ChatEntity;
import com.bririlor.petbook.chat.bean.HotWordEntity;
import com.bririlor.petbook.chat.bean.MultiAccountEntity;
import com.bririlor.petbook.chat.bean.TagEnity;
import com.bririlor.petbook.chat.dialog.bean.AssortEntity;
import com.bririlor.petbook.entity.AppConfigEntity;
import com.bririlor.petbook.entity.AppScoreEntity;
import com.bririlor.petbook.entity.AppVersionEntity;
import com.bririlor.petbook.entity.BillsEntity;
import com.bririlor.petbook.entity.BudgetPage;
import com.bririlor.petbook.entity.BudgetUpdateEntity;
import com.bririlor.petbook.entity.Friend;
import com.bririlor.petbook.entity.Gift;
import com.bririlor.petbook.entity.MedalsEntity;
import com.bririlor.petbook.entity.Pet;
import com.bririlor.petbook.entity.PetUpdateEntity;
import com.bririlor.petbook.entity.PetsEntity;
import com.bririlor.petbook.entity.ReportEntity;
import com.bririlor.petbook.entity.TabEntity;
import com.bririlor.petbook.entity.UserEntity;
import com.bririlor.petbook.flows.bean.FlowEntity;
import com.bririlor.petbook.flows.bean.NewFlowEntity;
import com.bririlor.petbook.flows.bean.TypeAccountMoreEntity;
import com.bririlor.petbook.flows.bean.TypeEntity;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    @POST("v2/login/mobile-login-code")
    @FormUrlEncoded
    Observable<NetReponse<Object>> getLoginCode(@Field("mobile") String mobile);

    /**
     * Sends code and password together; Retrofit leaves a null Field argument out of the form
     * body, so either can be passed as null to omit it.
     */
    @POST("v2/login/mobile-login")
    @FormUrlEncoded
    Observable<NetReponse<LoginEntity>> mobileLogin(@Field("loginType")String loginType, @Field("mobile")String mobile, @Field("code")String code, @Field("password")String password);

    @POST("v2/login/sms-code")
    @FormUrlEncoded
    Observable<NetReponse<Object>> smsCode(@Field("mobile")String mobile);

    @POST("v2/login/reset-password-code")
    @FormUrlEncoded
    Observable<NetReponse<Object>> resetPwdCode(@Field("mobile") String mobile);

    @POST("v2/login/reset-password-code-validate")
    @FormUrlEncoded
    Observable<NetReponse<Object>> resetPwdCodeValidate(@Field("mobile") String mobile, @Field("code") String code);

    /**
     * resetPwd sends mobile and code again together with newPassword and confirmPassword.
     */
    @POST("v2/login/reset-password")
    @FormUrlEncoded
    Observable<NetReponse<Object>> resetPwd(@Field("mobile")String mobile, @Field("code")String code, @Field("newPassword")String newPwd, @Field("confirmPassword")String pwd);

    @POST("v2/login/set-password")
    @FormUrlEncoded
    Observable<NetReponse<Object>> setupPassword(@Field("password")String password);

    /**
     * The response type is a bean nested in PhoneLoginActivity, unlike the other payloads, which
     * live in entity or bean packages.
     */
    @POST("v2/login/bind-mobile")
    @FormUrlEncoded
    Observable<NetReponse<PhoneLoginActivity.PhoneLoginBean>> bindMobile(@Field("mobile") String phone, @Field("code") String code);

    /**
     * The timestamp is sent as-is as create_time; a null timestamp drops the parameter, since
     * Retrofit omits null Query values.
     */
    @GET("v2/chat")
    Observable<NetReponse<List<ChatEntity>>> getChatLog(@Query("create_time") String timestamp, @Query("per_page") int per_page);

    @GET("v2/chat/top-words")
    Observable<NetReponse<HotWordEntity>> getTopWords();

    /**
     * Each list element becomes its own category_id[] field, so ["3", "5"] sends
     * category_id[]=3&category_id[]=5; the same path serves addAccountInfo with a different field
     * set.
     */
    @POST("v2/accounting/add")
    @FormUrlEncoded
    Observable<NetReponse<AddAccountEntity>> sendChatMsg(@Field("data") String data, @Field("type") String type, @Field("v") String v, @Field("category_id[]") List<String> category, @Field("ref_id") String ref_id);

    @GET("v2/report/navigation")
    Observable<NetReponse<List<TabEntity>>> getTabs();

    @GET("v2/report/childs")
    Observable<NetReponse<List<ReportEntity>>> getChilds(@Query("tag") String tag);

    /**
     * Same month query and same BillsEntity type as getCalendarBills, but against the v2 path
     * instead of v3.
     */
    @GET("v2/accounting")
    Observable<NetReponse<BillsEntity>> getBills(@Query("month") String ym);

    @GET("v3/accounting")
    Observable<NetReponse<BillsEntity>> getCalendarBills(@Query("month") String ym);

    @GET("v1/medals")
    Observable<NetReponse<List<MedalsEntity>>> medals();

    @GET("v1/person/info")
    Observable<NetReponse<UserEntity>> personInfo();

    @POST("v1/person/star")
    @FormUrlEncoded
    Observable<NetReponse<Object>> star(@Field("id")String id);

    @GET("v1/pets")
    Observable<NetReponse<PetsEntity>> pets();

    /**
     * Overloads pets() on the same path; passing null for type makes Retrofit drop the parameter,
     * giving the same request as pets().
     */
    @GET("v1/pets")
    Observable<NetReponse<PetsEntity>> pets(@Query("type") String type);

    @GET("v1/pets/owned")
    Observable<NetReponse<List<Pet>>> petsOwned();

    @POST("v1/pets/purchase")
    @FormUrlEncoded
    Observable<NetReponse<Object>> purchase(@Field("id")String id);

    @GET("v1/person/rewards")
    Observable<NetReponse<List<Gift>>> personRewards();

    @POST("v1/pets/edit")
    @FormUrlEncoded
    Observable<NetReponse<PetUpdateEntity>> editPetName(@Field("id") String id, @Field("name") String name);

    /**
     * Shares v1/pets/edit with editPetName; the boxed Boolean is sent as true or false, and null
     * omits it.
     */
    @POST("v1/pets/edit")
    @FormUrlEncoded
    Observable<NetReponse<PetUpdateEntity>> setDefault(@Field("id") String id, @Field("set_default") Boolean setDefault);

    @POST("v1/person/info")
    @FormUrlEncoded
    Observable<NetReponse<Object>> setUserName(@Field("master_name") String master_name);

    /**
     * This and the next overload share the POST path with setUserName, each sending a different
     * field set; the no-argument personInfo reads the same path by GET.
     */
    @POST("v1/person/info")
    @FormUrlEncoded
    Observable<NetReponse<Object>> personInfo(@Field("budget") String budget, @Field("budget_month") String budget_month);

    @POST("v1/person/info")
    @FormUrlEncoded
    Observable<NetReponse<Object>> personInfo(@Field("username") String username, @Field("birthday") String birthday, @Field("job") String job);

    @POST("v1/accounting/report")
    @FormUrlEncoded
    Observable<NetReponse<Object>> reportError(@Field("id") int dataId);

    @GET("v1/person/friends")
    Observable<NetReponse<List<Friend>>> friends();

    @GET("v1/person/friends-pets")
    Observable<NetReponse<List<Friend>>> friendsPets();

    @GET("v1/accounting")
    Observable<NetReponse<MultiAccountEntity>> multiAccount(@Query("group_id") String group_id);

    /**
     * removeAccount and deleteBill post to the same path, one with a String id and one with an int
     * id.
     */
    @POST("v1/accounting/remove")
    @FormUrlEncoded
    Observable<NetReponse<Object>> removeAccount(@Field("id") String id);

    /**
     * Each tag name becomes a repeated name[] field.
     */
    @POST("v1/tags/add")
    @FormUrlEncoded
    Observable<NetReponse<AddTagEntity>> addTag(@Field("name[]") List<String> tags);

    /**
     * Integer tag ids are sent as repeated tags[] fields.
     */
    @POST("v2/accounting/add-tags")
    @FormUrlEncoded
    Observable<NetReponse<Object>> relatedBills(@Field("id") int id, @Field("tags[]") List<Integer> tags);

    @GET("v1/tags")
    Observable<NetReponse<List<TagEnity>>> getAllTags();

    /**
     * The boolean is sent as the text true or false.
     */
    @GET("v1/categories")
    Observable<NetReponse<List<AssortEntity>>> getCategories(@Query("children") boolean children);

    @POST("v2/accounting/add")
    @FormUrlEncoded
    Observable<NetReponse<Object>> addAccountInfo(@Field("type") String type, @Field("amount") String amount, @Field("category_id") int category_id, @Field("log_time") String log_time, @Field("note") String note, @Field("tags_names[]") List<String> tags_names);

    /**
     * Unlike addAccountInfo, the bill's time goes in a date field rather than log_time, and the
     * bill is chosen by id.
     */
    @POST("v2/accounting/edit")
    @FormUrlEncoded
    Observable<NetReponse<Object>> updateBillInfo(@Field("id") int id, @Field("amount") String amount, @Field("category_id") int category_id, @Field("date") String date, @Field("note") String note, @Field("tags_names[]") List<String> tags_names);

    @POST("v1/accounting/remove")
    @FormUrlEncoded
    Observable<NetReponse<Object>> deleteBill(@Field("id") int id);

    /**
     * Reuses the v2/accounting path with an id query to get one bill as BillEditEntity.
     */
    @GET("v2/accounting")
    Observable<NetReponse<BillEditEntity>> getAccountDetail(@Query("id") int id);

    @GET("v1/accounting/history")
    Observable<NetReponse<AddBillDetailEntity>> getBillsHistory(@Query("date") String date, @Query("type") String type);

    /**
     * getFlowDetail and getNewFlowDetail send identical requests and differ only in the type the
     * response JSON is parsed into.
     */
    @GET("v2/accounting/diagram")
    Observable<NetReponse<FlowEntity>> getFlowDetail(@Query("diagram") String diagram, @Query("type") String type, @Query("month") String month);

    @GET("v2/accounting/diagram")
    Observable<NetReponse<NewFlowEntity>> getNewFlowDetail(@Query("diagram") String diagram, @Query("type") String type, @Query("month") String month);

    @GET("v2/user/get-category")
    Observable<NetReponse<List<AssortEntity>>> getCategory();

    /**
     * The client version and platform both travel as form fields to a POST, not a GET.
     */
    @POST("v2/app-config/version")
    @FormUrlEncoded
    Observable<NetReponse<AppVersionEntity>> checkAppVersion(@Field("version")String version, @Field("platform")String platform);

    /**
     * A null configVersion leaves the query parameter out.
     */
    @GET("v2/app-config/info")
    Observable<NetReponse<AppConfigEntity>> appConfig(@Query("configVersion") String configVersion);

    @GET("v2/user/survey")
    Observable<NetReponse<AppScoreEntity>> getAppScore();

    @POST("v2/user/survey")
    @FormUrlEncoded
    Observable<NetReponse<Object>> postAppScore(@Field("type") int type);

    /**
     * A POST with no parameters and no FormUrlEncoded, so the request carries no form fields.
     */
    @POST("v2/user/logout")
    Observable<NetReponse<Object>> loginOut();

    /**
     * Returns the same LoginEntity type as mobileLogin, from a single code field.
     */
    @POST("v2/login/wx-login")
    @FormUrlEncoded
    Observable<NetReponse<LoginEntity>> wxLogin(@Field("code") String code);

    @GET("v2/accounting/category-accounting-list")
    Observable<NetReponse<List<TypeEntity>>> getAccountList(@Query("type") String type, @Query("month") String month, @Query("category_id") int category_id);

    @GET("v2/accounting/tag-accounting-list")
    Observable<NetReponse<List<TypeEntity>>> getTagAccountList(@Query("type") String type, @Query("month") String month, @Query("tag_id") int tag_id);

    /**
     * The loadmore variants add page_no to the first-page calls' parameters; the tag one also
     * sends category_id, which getTagAccountList does not.
     */
    @GET("v2/accounting/category-accounting-list-loadmore")
    Observable<NetReponse<TypeAccountMoreEntity>> getAccountListMore(@Query("type") String type, @Query("month") String month, @Query("category_id") int category_id, @Query("page_no") int page_no);

    @GET("v2/accounting/tag-accounting-list-loadmore")
    Observable<NetReponse<TypeAccountMoreEntity>> getTagAccountListMore(@Query("type") String type, @Query("month") String month, @Query("category_id") int category_id, @Query("tag_id") int tag_id, @Query("page_no") int page_no);

    @POST("v1/feedback")
    @FormUrlEncoded
    Observable<NetReponse<Object>> feedback(@Field("content") String content);

    @GET("v2/user/budget-page")
    Observable<NetReponse<BudgetPage>> budgetPage(@Query("month") String month);

    /**
     * cids goes out as one String field, not as repeated fields like the list parameters
     * elsewhere.
     */
    @POST("v2/user/budget-add")
    @FormUrlEncoded
    Observable<NetReponse<Object>> budgetAdd(@Field("name") String name, @Field("cids") String cids, @Field("amount") String amount, @Field("month") String month);

    /**
     * Fetches by id with a POST form rather than a GET query.
     */
    @POST("v2/user/get-budget-for-update")
    @FormUrlEncoded
    Observable<NetReponse<BudgetUpdateEntity>> getBudgetForUpdate(@Field("id") int id);

    @POST("v2/user/budget-update")
    @FormUrlEncoded
    Observable<NetReponse<Object>> budgetUpdate(@Field("id") int id, @Field("name") String name, @Field("cids") String cids, @Field("amount") String amount);

    /**
     * The three change-password paths take, in turn, no body, a code, and the old, new and
     * confirmation passwords.
     */
    @POST("v2/user/change-password-code")
    Observable<NetReponse<Object>> changePwdCode();

    @POST("v2/user/change-password-code-validate")
    @FormUrlEncoded
    Observable<NetReponse<Object>> changePasswordCodeValidate(@Field("code") String code);

    @POST("v2/user/change-password")
    @FormUrlEncoded
    Observable<NetReponse<Object>> changePwd(@Field("oldPassword") String oldPassword, @Field("newPassword") String newPwd, @Field("confirmPassword") String pwd);
}

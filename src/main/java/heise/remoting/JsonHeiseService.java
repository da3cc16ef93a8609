/*
 * Declares the JSON endpoints for Retrofit as relative paths. Each method only builds a Call, and
 * nothing is sent until that Call is executed. Annotated parameters become query pairs, form
 * fields, path segments or the User-Agent header. Query and form pairs go out in parameter order,
 * and WebServiceTest compares them as exact strings, so reordering or renaming a parameter changes
 * the request and breaks those tests. Replies are read into the heise.model.json type named in
 * each Call.
 */
package heise.remoting;

import heise.model.json.BaseStructure;
import heise.model.json.ContentPage;
import heise.model.json.IssueMeta;
import heise.model.json.StreamPage;
import heise.model.json.UselessResult;
import heise.model.json.VideoInfo;
import heise.model.json.wrapper.BookmarkTokenWrapper;
import heise.model.json.wrapper.BookmarkWrapper;
import heise.model.json.wrapper.IssueWrapper;
import heise.model.json.wrapper.KioskWrapper;
import heise.model.json.wrapper.SearchWrapper;
import heise.model.json.wrapper.SetupWrapper;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface JsonHeiseService {

    /**
     * permission and version travel as separate queries. The User-Agent is passed per call rather
     * than fixed here, and its place among the parameters does not affect the order of the query.
     */
    @GET("setup")
    Call<SetupWrapper> getSetup(@Query("app") String app, @Query("permission") int permission,
            @Query("os") String os, @Query("device") String device, @Query("model") String model,
            @Header("User-Agent") String userAgent, @Query("version") String version);

    @GET("kiosk")
    Call<KioskWrapper> getKiosk(@Query("app") String app, @Query("permission") int permission,
            @Query("client") String client, @Query("session") String session,
            @Query("os") String os, @Query("device") String device, @Query("model") String model,
            @Header("User-Agent") String userAgent, @Query("version") String version);

    /**
     * Sends device_id and type but, unlike setup and kiosk, no device pair.
     */
    @GET("issues")
    Call<IssueWrapper> getIssues(@Query("app") String app, @Query("device_id") String deviceId,
            @Query("type") String type, @Query("street_date") String streetDate,
            @Query("os") String os, @Query("model") String model,
            @Header("User-Agent") String userAgent, @Query("version") String version);

    /**
     * Takes no app or User-Agent; Retrofit URL-encodes article into the {article} segment.
     */
    @GET("video/{article}")
    Call<VideoInfo> getVideoInfo(@Path("article") String article, @Query("types") String types,
            @Query("max_quality") int maxQuality, @Query("version") String version);

    /**
     * version comes first here, ahead of app, unlike the other issue calls.
     */
    @GET("issue/{group}")
    Call<IssueMeta> getIssueMeta(@Path("group") String group, @Query("version") String version,
            @Query("app") String app, @Query("device_id") String deviceId, @Query("os") String os,
            @Query("model") String model, @Header("User-Agent") String userAgent);

    @FormUrlEncoded
    @POST("feedback")
    Call<UselessResult> sendFeedback(@Field("app") String app, @Field("session") String session,
            @Field("client") String client, @Field("feedback") String feedback,
            @Field("email") String email, @Header("User-Agent") String userAgent);

    /**
     * Carries no app field, and group goes out as issue_group.
     */
    @FormUrlEncoded
    @POST("dvd")
    Call<UselessResult> requestDvdLink(@Field("issue_group") String group,
            @Field("email") String email, @Field("model") String model,
            @Header("User-Agent") String userAgent);

    /**
     * Sends device_id together with client and session, and no version.
     */
    @GET("bookmarks/token")
    Call<BookmarkTokenWrapper> getBookmarkToken(@Query("app") String app,
            @Query("device_id") String deviceId, @Query("client") String client,
            @Query("session") String session, @Header("User-Agent") String userAgent);

    /**
     * The bookmark list travels as one prebuilt JSON string in a form field, and version is a form
     * field too; the reply is the stored bookmark list.
     */
    @FormUrlEncoded
    @POST("bookmarks")
    Call<BookmarkWrapper> syncBookmarks(@Field("app") String app, @Field("client") String client,
            @Field("session") String session, @Field("bookmarks") String bookmarksJson,
            @Header("User-Agent") String userAgent, @Field("version") String version);

    @GET("bookmarks")
    Call<BookmarkWrapper> getBookmarks(@Query("app") String app, @Query("client") String client,
            @Query("session") String session, @Header("User-Agent") String userAgent,
            @Query("version") String version);

    /**
     * Retrofit repeats article_type once per list element, so [a, b] gives
     * article_type=a&article_type=b; the overload below leaves the pair out entirely.
     */
    @GET("search")
    Call<SearchWrapper> search(@Query("app") String app, @Query("query") String query,
            @Query("article_type") List<String> articleTypes, @Query("page") int pageIndex,
            @Query("page_size") int maxPageSize, @Header("User-Agent") String userAgent);

    @GET("search")
    Call<SearchWrapper> search(@Query("app") String app, @Query("query") String query,
            @Query("page") int pageIndex, @Query("page_size") int maxPageSize,
            @Header("User-Agent") String userAgent);

    /**
     * Both purchase checks send street_date alongside the store's own proof fields and answer with
     * an IssueWrapper.
     */
    @FormUrlEncoded
    @POST("purchase/google")
    Call<IssueWrapper> verifyGooglePurchase(@Field("app") String app,
            @Field("device_id") String deviceId, @Field("signed_data") String signedData,
            @Field("signature") String signature, @Field("model") String model,
            @Field("content") String jsonContentBase64, @Field("street_date") String streetDate,
            @Header("User-Agent") String userAgent);

    @FormUrlEncoded
    @POST("purchase/amazon")
    Call<IssueWrapper> verifyAmazonPurchase(@Field("app") String app,
            @Field("device_id") String deviceId, @Field("request_id") String requestId,
            @Field("user_id") String userId, @Field("model") String model, @Field("sku") String sku,
            @Field("street_date") String streetDate, @Header("User-Agent") String userAgent);

    /**
     * permission is an int form field here, matching the query of the same name in setup and
     * kiosk.
     */
    @FormUrlEncoded
    @POST("push/register")
    Call<UselessResult> registerPushToken(@Field("app") String app,
            @Field("permission") int permission, @Field("os") String os,
            @Field("token") String token, @Header("User-Agent") String userAgent);

    @FormUrlEncoded
    @POST("push/remove")
    Call<UselessResult> removePushToken(@Field("app") String app, @Field("os") String os,
            @Field("token") String token, @Header("User-Agent") String userAgent);

    /**
     * These last three take only a path id: no app, version or User-Agent.
     */
    @GET("content/{id}")
    Call<ContentPage> getContentPage(@Path("id") String articleId);

    @GET("stream/{id}")
    Call<StreamPage> getStreamPage(@Path("id") String pageId);

    @GET("structure/{timestamp}")
    Call<BaseStructure> getBaseStructure(@Path("timestamp") String timestamp);
}

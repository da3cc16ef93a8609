/*
 * Declares the XML endpoints, whose replies map to the Simple XML wrappers; both send the same
 * app, os, device, user and api queries, and their paths sit under /digimag/, as WebServiceTest
 * expects.
 */
package heise.remoting;

import heise.model.xml.wrapper.NotificationsWrapper;
import heise.model.xml.wrapper.PromotionWrapper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface XmlHeiseService {

    @GET("promotion")
    Call<PromotionWrapper> getPromotion(@Query("app") String app, @Query("os") String os,
            @Query("device") String device, @Query("user") String user, @Query("api") int api);

    @GET("notifications")
    Call<NotificationsWrapper> getNotifications(@Query("app") String app, @Query("os") String os,
            @Query("device") String device, @Query("user") String user, @Query("api") int api);
}

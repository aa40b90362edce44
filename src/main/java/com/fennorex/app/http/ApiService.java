/*
 * Declares the app's HTTP endpoints as a Retrofit interface. NetUtil.createService turns it into a
 * proxy whose calls go through the shared OkHttp client and its interceptors. Each method returns
 * an RxJava Observable that holds a DataBase wrapper. The wrapper is parameterised with the bean
 * the server's data is parsed into, or left raw where the caller needs only the status. Callers
 * such as CommentUtil.sendFile subscribe on an I/O scheduler and observe on the main thread. The
 * request is only sent once something subscribes.
 */
package com.fennorex.app.http;

import com.fennorex.app.bean.ConfigBean;
import com.fennorex.app.bean.DeviceBean;
import com.fennorex.app.bean.MerchantBean;
import com.fennorex.app.bean.NetListBean;
import com.fennorex.app.bean.OrderBean;
import com.fennorex.app.bean.OrderDetailBean;
import com.fennorex.app.bean.ParkingBean;
import com.fennorex.app.bean.PersonBean;
import com.fennorex.app.bean.QrCodeBean;
import com.fennorex.app.bean.TjDataBean;
import com.fennorex.app.bean.UserInfoBean;
import com.fennorex.app.bean.WarmBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    //登录
    @Headers("Content-Type: application/json")
    @POST(ApiName.login)
    Observable<DataBase<UserInfoBean>> login(@Body RequestBody json);

    //退出登录
    @Headers("Content-Type: application/json")
    @POST(ApiName.logout)
    Observable<DataBase> logout();

    //刷新toke
    @GET(ApiName.refresh)
    Observable<DataBase<UserInfoBean>> refresh();

    //获取所有配置
    @GET(ApiName.config)
    Observable<DataBase<ConfigBean>> config();

    //获取代理商列表(运维人员)
    @GET(ApiName.merchantList)
    Observable<DataBase<List<MerchantBean>>> merchantList();

    //车场下拉筛选(所有人都用)
    @GET(ApiName.parkingList)
    Observable<DataBase<List<ParkingBean>>> parkingList(@Query("deptId") String deptId);

    //锁列表
    @Headers("Content-Type: application/json")
    @POST(ApiName.lockList)
    Observable<DataBase<NetListBean<DeviceBean>>> lockList(@Body RequestBody json);

    //获取车锁详情
    @GET(ApiName.getDeviceInfo)
    Observable<DataBase<DeviceBean>> getDeviceInfo(@Path("id") String id);

    //工单列表
    @Headers("Content-Type: application/json")
    @POST(ApiName.ticketList)
    Observable<DataBase<NetListBean<OrderBean>>> ticketList(@Body RequestBody json);

    //创建工单
    @Headers("Content-Type: application/json")
    @PUT(ApiName.ticket)
    Observable<DataBase> addTicket(@Body RequestBody json);

    //上报记录工单
    @Headers("Content-Type: application/json")
    @PUT(ApiName.ticketAlert)
    Observable<DataBase> addTicketAlert(@Body RequestBody json);

    //工单状态变更
    @Headers("Content-Type: application/json")
    @POST(ApiName.ticketStatus)
    Observable<DataBase> ticketStatus(@Path("ticketId") String ticketId, @Query("status") String status);

    //传文件
    @Multipart
    @POST(ApiName.sendFile)
    Observable<DataBase<String>> sendFile(@Part MultipartBody.Part part);

    //工单详情
    @Headers("Content-Type: application/json")
    @POST(ApiName.ticketDetail)
    Observable<DataBase<OrderDetailBean>> ticketDetail(@Path("ticketId") String ticketId);

    //设备告警列表
    @Headers("Content-Type: application/json")
    @POST(ApiName.deviceAlertList)
    Observable<DataBase<NetListBean<WarmBean>>> deviceAlertList(@Body RequestBody json);

    //车锁控制
    @Headers("Content-Type: application/json")
    @POST(ApiName.lockControl)
    Observable<DataBase> lockControl(@Body RequestBody json);

    //微信二维码获取
    @GET(ApiName.qrCode)
    Observable<DataBase<QrCodeBean>> qrCode(@Query("number") String deviceNumber);

    //APP更新车锁
    @Headers("Content-Type: application/json")
    @POST(ApiName.updateLock)
    Observable<DataBase> updateLock(@Body RequestBody json);

    //业务回复
    @Headers("Content-Type: application/json")
    @POST(ApiName.ticketReply)
    Observable<DataBase> ticketReply(@Body RequestBody json);

    //工单更换操作人列表
    @Headers("Content-Type: application/json")
    @POST(ApiName.ticketHandlerList)
    Observable<DataBase<NetListBean<PersonBean>>> ticketHandlerList(@Body RequestBody json);

    //统计数据
    @GET(ApiName.tjData)
    Observable<DataBase<TjDataBean>> tjData();

    //黑名单操作 读取车牌列表
    @GET(ApiName.lockReadLicencePlate)
    Observable<DataBase<List<String>>> lockReadLicencePlate(@Path("deviceId") String deviceId);

    //黑名单操作 写入车牌列表
    @Headers("Content-Type: application/json")
    @POST(ApiName.lockWriteLicencePlate)
    Observable<DataBase> lockWriteLicencePlate(@Path("deviceId") String deviceId, @Body RequestBody json);

    //黑名单操作 删除车牌
    @Headers("Content-Type: application/json")
    @POST(ApiName.lockDeleteLicencePlate)
    Observable<DataBase> lockDeleteLicencePlate(@Path("deviceId") String deviceId,
                                                @Path("type") String type,
                                                @Body RequestBody json);

    //注销用户
    @GET(ApiName.zhuxiao)
    Observable<DataBase> zhuxiao();
}

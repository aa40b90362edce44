package com.fennorex.app.http;

public interface ApiName {
    //接口


    //登录
    String login = "web/app/login";
    //退出登录
    String logout = "logout";

    //刷新token
    String refresh = "web/app/refresh";

    //获取所有服务器配置
    String config = "web/app/config";

    //获取代理商列表(运维人员)
    String merchantList = "web/merchant/drop/down/list";

    //车场下拉筛选(所有人都用)
    String parkingList = "web/parking/drop/down/list";

    //锁列表
    String lockList = "web/lock/list";

    //获取车锁详情
    String getDeviceInfo = "web/lock/{id}";

    //工单列表
    String ticketList = "web/ticket/list";

    //创建工单
    String ticket = "web/ticket";

    //上报记录工单
    String ticketAlert = "web/ticket/alert";

    //工单状态变更
    String ticketStatus = "web/ticket/{ticketId}/status";

    //传文件
    String sendFile = "web/app/upload";

    //工单详情
    String ticketDetail="web/ticket/detail/{ticketId}";

    //设备告警列表
    String deviceAlertList="web/device/alert/list";

    //物联网调试接口

    //车锁控制
    String lockControl="web/lock/control";

    //微信二维码获取
    String qrCode="web/lock/qrcode";

    //APP更新车锁
    String updateLock="web/lock";

    //业务回复
    String ticketReply="web/ticket/reply";

    //工单更换操作人列表
    String ticketHandlerList="web/ticket/handler/list";

    //统计数据
    String tjData="web/index/device/info";

    //黑名单操作 读取车牌列表
    String lockReadLicencePlate="web/lock/read/{deviceId}/licencePlate";

    //黑名单操作 写入车牌列表
    String lockWriteLicencePlate="web/lock/write/{deviceId}/licencePlate";

    //黑名单操作 删除指定车牌
    String lockDeleteLicencePlate="web/lock/del/{deviceId}/licencePlate/{type}";

    //注销用户
    String zhuxiao="web/om/user/destroy";
}

/*
 * Holds app-wide helpers for mapping the saved user's role to a number and for uploading a file.
 * sendFile names the upload from the saved user's dept id and builds a multipart part. It then
 * sends the part through the ApiService upload endpoint on an I/O thread and reports the outcome
 * to a listener on the main thread.
 */
package com.fennorex.app.util;

import com.fennorex.app.bean.UserInfoBean;
import com.fennorex.app.http.ApiService;
import com.fennorex.app.http.DataBase;
import com.fennorex.app.http.NetUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CommentUtil {


    //得到身份（1：管理员，2：商户，3：运维人员，其他：-1）
    public static int getRole() {
        UserInfoBean userInfo = SaveUtil.getUserInfo();
        if (userInfo != null) {
            // The literal is compared with the role key, so a null key falls through to -1 without
            // throwing. Matching is case-sensitive, so "Admin" also gives -1.
            if ("admin".equals(userInfo.getRoleKey())) {
                return 1;
            } else if ("merchant".equals(userInfo.getRoleKey())) {
                return 2;
            } else if ("om".equals(userInfo.getRoleKey())) {
                return 3;
            }
        }
        //无用户信息或身份不匹配
        return -1;
    }

    /**
     * Called once per upload on the main thread: with getData() on success, or with "" on any
     * error.
     */
    public interface OnSendFileListener {
        void onResult(String url);
    }

    //上传文件
    public static void sendFile(String filePath, OnSendFileListener listener) {


        //1.若是file类型
        File file = new File(filePath);
        UserInfoBean userInfo = SaveUtil.getUserInfo();
        // With no saved user, "100" is used as the dept id. For example, dept "12" and the file
        // "a.png" give "12", then the current millis, then ".png".
        String deptId =  userInfo!=null?userInfo.getDeptId():"100";
        String fileName = deptId+System.currentTimeMillis();
        //沿用原文件后缀，没有则用.jpg
        String name = file.getName();
        // lastIndexOf takes the final dot, so "x.tar.gz" keeps only ".gz".
        int i = name.lastIndexOf(".");
        if (i != -1) {
            fileName += name.substring(i);
        } else {
            fileName += ".jpg";
        }
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        //MultipartBody.Part，partName是file
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName, requestFile);
        //2.进行异步请求
        NetUtil.getInstance().createService(ApiService.class)
                .sendFile(body)
                //传文件
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                //指定回调在UI线程
                .subscribe(new Observer<DataBase<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(DataBase<String> response) {
                        if (listener != null) {
                            listener.onResult(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and parse failures both become "", so callers should treat an
                        // empty result as failure.
                        if (listener != null) {
                            listener.onResult("");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public static final int REQUEST_CODE_SCAN = 0x1;
    public static String ysxy = "https://oss.appconfig.example/config/%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html";
    public static String yhxy = "https://oss.appconfig.example/config/%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE%E5%92%8C%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html";

}

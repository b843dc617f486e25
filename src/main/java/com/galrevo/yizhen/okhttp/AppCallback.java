/*
 * Turns an OkHttp response into calls on the caller's Callback. A 200 is passed to the callback
 * and then parsed and posted through OkHttpUtil.analyseData. A 504, or any other status, closes
 * the body and is reported to the callback as an IOException. The cache mode passed to the
 * constructor decides which message a 504 gets.
 */
package com.galrevo.yizhen.okhttp;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

public class AppCallback<T> implements Callback{

    CacheControl cache;
    Callback callback;
    /**
     * Gson target type for analyseData; when tag is set but this is null, a null event is posted
     * under the tag instead.
     */
    Class clz;
    String tag;
    public AppCallback(CacheControl cache,Callback callback ,Class clz ,String tag) {
        this.cache = cache;
        this.callback = callback;
        this.clz = clz;
        this.tag = tag;
    }
    @Override
    public void onFailure(Request request, IOException e) {
                if(callback != null){

                    callback.onFailure(request, e);
                }
    }

    @Override
    public void onResponse(Response response) throws IOException {
          /* 判断是否开启缓存 */
        if(response.code() == 504){
            // 只有缓存才可用
            response.body().close();
            // OkHttp answers a FORCE_CACHE request it cannot serve from cache with 504, so this
            // branch separates a cache miss from a gateway timeout on a network request.
            if(cache == CacheControl.FORCE_CACHE){
                // 缓存中没有数据，告诉调用方请求失败

                if(callback != null){
                    callback.onFailure(response.request(), new IOException("cached not found"));
                }
            } else if(callback != null){
                callback.onFailure(response.request(), new IOException("Unexpected code " + response.code()));
            }
        } else {

            if(response.code() == HttpURLConnection.HTTP_OK){
                if(callback != null){


                    callback.onResponse(response);
                }
                OkHttpUtil.analyseData(clz, tag, response);

            } else {
                response.body().close();
                if(callback != null){
                    callback.onFailure(response.request(), new IOException("Unexpected code " + response.code()));
                }
            }
        }
    }
}

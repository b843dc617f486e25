/*
 * Builds HTTP calls and sends them through the shared AppOkHttpClient, either synchronously or
 * queued. doHttp maps a CacheType to one or two queued requests, each built by buildRequest with
 * auth data from APIManager. Each request is forced to the network or the cache and answered
 * through AppCallback. The fallback modes wrap the caller's callback so that a failed first
 * attempt starts the other source. Bodies of 200 responses are decoded with Gson and posted on
 * EventBus under the caller's tag.
 */
package com.galrevo.yizhen.okhttp;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.event.RecieveResultEvent;
import com.google.gson.Gson;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.simple.eventbus.EventBus;

public class OkHttpUtil {

    private static final String CHARSET_NAME = "UTF-8";

    public static Response execute(Request request) throws IOException {
        return AppOkHttpClient.getInstance(ImApp.getContext()).newCall(request).execute();
    }

    public static void enqueue(Request request, Callback responseCallback) {
        AppOkHttpClient.getInstance(ImApp.getContext()).newCall(request).enqueue(responseCallback); //异步请求数据
    }

    /**
     * Fire-and-forget: failures are ignored and each response body is closed so its connection is
     * released.
     */
    public static void enqueue(Request request) {
        AppOkHttpClient.getInstance(ImApp.getContext()).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
            }
        }); //异步请求数据

    }

    /**
     * An unknown cacheType reaches default, so nothing is sent and the callback is never called.
     */
    public static void doHttp(final boolean ispost,final String url,int cacheType, final Map<String, String> params, final Callback callback,final Class clz ,final String tag){
        switch(cacheType)
        {
            case CacheType.ONLY_NETWORK:

                requestFromNetwork(ispost, url, params, callback,clz ,tag);
                break;

            case CacheType.ONLY_CACHED:

                requestFromCached(ispost, url, params, callback,clz ,tag);
                break;

            case CacheType.CACHED_ELSE_NETWORK:

                // A cache miss (504) comes back through AppCallback as onFailure here and falls
                // back to the network with the caller's original callback.
                requestFromCached(ispost, url, params, new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        requestFromNetwork(ispost, url, params, callback,clz ,tag);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        if(response.code() == HttpURLConnection.HTTP_OK){
                            if(callback != null){


                                callback.onResponse(response);
                            }
                            OkHttpUtil.analyseData(clz, tag, response);
                        } else {
                            requestFromNetwork(ispost, url, params, callback,clz ,tag);
                        }
                    }
                },clz ,tag);
                break;

            case CacheType.NETWORK_ELSE_CACHED:

                // Network first; any failure, including a non-200 status that AppCallback reports
                // as onFailure, retries from the cache with the original callback.
                requestFromNetwork(ispost, url, params, new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        requestFromCached(ispost, url, params, callback,clz ,tag);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // analyseData is not called here because the network request's AppCallback
                        // already parses and posts a 200 body after this callback returns.
                        if(callback != null){

                            callback.onResponse(response);
                        }
                    }
                },clz ,tag);
                break;
            default:
                break;
        }
    }
    /**
     * Nothing is posted when tag is null. With a class, the body is read as a string, converted by
     * Gson and posted as a RecieveResultEvent under tag; without a class, a null event goes to
     * that tag. Any exception is only printed.
     */
    public static <T> void analyseData(Class clz ,String tag,Response response){
        try{
        if(tag != null){

            if(clz != null){
                Gson gson = new Gson();
                // Unchecked cast: the runtime type of the value is whatever clz is.
                T t = (T) gson.fromJson(response.body().string(), clz);
                EventBus.getDefault().post(new RecieveResultEvent<T>(t) , tag);
            }else{
                EventBus.getDefault().post(null, tag);
            }
        }
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    public static void requestFromNetwork(boolean ispost,String url,Map<String, String> params , Callback callback,Class clz ,String tag){

        request(ispost, url, CacheControl.FORCE_NETWORK, params,callback ,clz ,tag);
    }

    public static void requestFromCached(boolean ispost,String url, Map<String, String> params , Callback callback ,Class clz ,String tag){

        request(ispost, url, CacheControl.FORCE_CACHE, params,callback ,clz ,tag);
    }

    /**
     * Each call builds a fresh request and wraps the callback in a new AppCallback that keeps the
     * cache mode, so a cache miss can be told apart from a server error.
     */
    private static void request(boolean ispost,String url, CacheControl cacheControl, Map<String, String> params , Callback callback ,Class clz ,String tag){
        Request request = buildRequest(ispost, url, params);

        AppOkHttpClient.getInstance(ImApp.getContext()).newCall(request).enqueue(new AppCallback(cacheControl , callback  , clz ,tag));
    }


    /**
     * 创建请求对象request
     */
    public static Request buildRequest(boolean ispost ,String url,Map<String,String> params ) {



                Request request = null;
                Request.Builder builder = new Request.Builder();
                // POST sends params as a form body with APIManager's auth fields added; params
                // must not be null on this path because its entries are iterated directly.
                if(ispost){

                    FormEncodingBuilder formBody = new FormEncodingBuilder();
                    for(Map.Entry<String, String> param : params.entrySet() ){

                        formBody.add(param.getKey(), param.getValue());
                    }
                    RequestBody formbodyBuilder = APIManager.shared().addAuthInfo(formBody).build();

                    request = builder
                            .url(APIManager.shared().getURL(url))
                            .post(formbodyBuilder).build();
                }else{

                    // GET resolves the path through APIManager, adds auth info to the URL, then
                    // adds the params as extra query data when they are present; a null map sends
                    // only the auth data.
                    String url1 = APIManager.shared().getURL(url);
                    String s = APIManager.shared().addAuthInfo(url1);
                    if(params != null){

                        List<NameValuePair> listparam = new ArrayList<>();
                        for(Map.Entry<String, String> param : params.entrySet() ){

                            listparam.add(new BasicNameValuePair(param.getKey(), param.getValue()));
                        }
                        s = APIManager.shared().addOtherInfo(s, listparam);
                    }
                    request = builder
                            .url(s).build();
                }
                return request;
    }
    /**
     * 同步请求的方法
     */

    public static String getStringFromServer(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = OkHttpUtil.execute(request);
        // A non-2xx status closes the body before throwing; on success the whole body is returned
        // as a string.
        if (response.isSuccessful()) {
            String responseUrl = response.body().string();
             return responseUrl;
        } else {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        }
    }
    /**
     * Encodes names and values as UTF-8 form data, e.g. a=1 and b="x y" give a=1&b=x+y.
     */
    public static String formatParams(List<BasicNameValuePair>params){
         return URLEncodedUtils.format(params, CHARSET_NAME);
    }

    public static String attachHttpGetParams(String url, List<BasicNameValuePair>params){
        return url + "?" + formatParams(params);
    }

    /**
     * Unlike attachHttpGetParams, name and value are not encoded; both helpers expect url to have
     * no query string yet.
     */
    public static String  attachHttpGetParam(String url, String name, String value){
        return url + "?" + name + "=" + value;
    }


}

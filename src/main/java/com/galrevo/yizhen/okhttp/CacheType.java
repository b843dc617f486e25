/*
 * Integer selectors read by OkHttpUtil.doHttp to choose cache-only, network-only or a fallback
 * order.
 */
package com.galrevo.yizhen.okhttp;

public class CacheType {

    public static final int ONLY_NETWORK = 0;

    public static final int ONLY_CACHED = 1;

    public static final int CACHED_ELSE_NETWORK = 2;

    public static final int NETWORK_ELSE_CACHED = 3;
}

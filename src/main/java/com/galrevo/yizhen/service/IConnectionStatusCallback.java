package com.galrevo.yizhen.service;

public interface IConnectionStatusCallback {
    /**
     * 连接状态发生改变后的回调方法
     *
     * @param status
     *            连接状态
     * @param errorMsg
     *            出错消息
     */
    void connectionStatusChanged(int status, String errorMsg);
}

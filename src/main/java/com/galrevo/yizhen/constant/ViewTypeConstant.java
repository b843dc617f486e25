package com.galrevo.yizhen.constant;

/**
 * Description:视图类型常量
 */
public class ViewTypeConstant {
    // item是小医学
    public static final int NEWS = 0;

    // item是相似问题
    public static final int SIMILAR = 1;
}

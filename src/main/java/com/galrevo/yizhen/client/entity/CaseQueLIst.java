package com.galrevo.yizhen.client.entity;

public class CaseQueLIst 
{
    public int      id; //"PRI KEY"
    /**
     * Kept as a String even though its comment marks an integer.
     */
    public String   relatedqueid;   //"对应问答ID" NON_NEGATIVE_INTEGER
    public String   title;  //"问题" STRING
    public int      collect;    //"是否收藏" DEFAULT:0
}

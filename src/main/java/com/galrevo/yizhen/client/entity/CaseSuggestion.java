package com.galrevo.yizhen.client.entity;

public class CaseSuggestion 
{
    public int      id; //"主键" PRI KEY POSITIVE_INTEGER,
    public int      type;   //"建议类型" DEFAULT:0
    public String   content;    //"建议" STRING
    /**
     * quelist stays null, not empty, when never assigned.
     */
    public CaseQueLIst[]    quelist;
}

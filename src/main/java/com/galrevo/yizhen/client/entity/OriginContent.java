package com.galrevo.yizhen.client.entity;

/**
 * Unset ids read as 0, which lies outside the POSITIVE_INTEGER range noted.
 */
public class OriginContent {
    public int id;  //"编号" PRI KEY POSITIVE_INTEGER,
    public int userid;  //"user表id" POSITIVE_INTEGER
    public int caseid;  //"病例id" POSITIVE_INTEGER
    public String original; //"原文" STRING
    public String username; // 原作者名称
    
}

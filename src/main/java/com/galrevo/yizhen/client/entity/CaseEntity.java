package com.galrevo.yizhen.client.entity;

/**
 * The array fields stay null, not empty, when never assigned.
 */
public class CaseEntity 
{   
    public int      id;    
    
    
    public int      caseuid;
    public String   title;      //丙肝 女 26岁
    public String   source;     //原创自《丙肝 我们怎么办？》
    public String[] diease;     //丙型肝炎
    public String   state;      //大三阳
    public String[] medicine;   //核苷（酸）类似物、聚乙二醇干扰素
    public String[] label;      //核酸检测、肝功能、HCV分型、HCV核右酸定量、干扰素副作用
    
    
}

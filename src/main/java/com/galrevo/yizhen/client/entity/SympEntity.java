package com.galrevo.yizhen.client.entity;

public class SympEntity 
{
    public int  id; // 检查项id int(11)
    public String   symptomname;   // 检查项名称 varchar(50)
    /**
     * Held as a String although stored as decimal(12,2), for example "12.50".
     */
    public String   value;//检测项对应的值 decimal(12,2)
}

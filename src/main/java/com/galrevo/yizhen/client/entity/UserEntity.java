/*
 * Record with only public fields; gender and age are ints, the rest Strings.
 */
package com.galrevo.yizhen.client.entity;

public class UserEntity
{
    public String   name;
    public int      gender;
    public String   tel;
    public String   email;
    public int      age;
    public String   pic;
}

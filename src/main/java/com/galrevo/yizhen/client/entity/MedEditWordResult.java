/*
 * Suggestion response bundling MedEditWord entries with an integer res code.
 */
package com.galrevo.yizhen.client.entity;

import java.util.List;

/**
 * @Description: 修改历史-联想药物
 */
public class MedEditWordResult {
    public List<MedEditWord> list;
    public int res;
    /** 这次联想所查的词（med/keywords 原样返回） */
    public String keywords;
}

package com.galrevo.yizhen.client.entity;

import java.util.List;

/**
 * @Description: 修改历史-联想药物
 */
public class MedEditWordResult {
    /**
     * list is null until assigned and res is 0, so check before iterating.
     */
    public List<MedEditWord> list;
    public int res;
}

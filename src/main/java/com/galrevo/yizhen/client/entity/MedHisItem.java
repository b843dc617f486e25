/*
 * Serializable medicine-history entry whose fields are public and also reachable through getter
 * and setter pairs. Both routes touch the same fields, because the accessors only copy values and
 * do no checking or conversion. Dates are kept as strings, and isuse and resistant are plain ints.
 */
package com.galrevo.yizhen.client.entity;

/**
 * @Description: 历史用药Item
 */
public class MedHisItem implements java.io.Serializable {
    public String medicinename;
    public int mhid;
    public String stopdate;
    public String begindate;
    public int isuse;
    public int mid;
    public int resistant;

    /**
     * mhid and mid are both ints, so mixing up their setters compiles and fails silently; check
     * which id a caller means.
     */
    public int getMhid() {
        return mhid;
    }

    public void setMhid(int mhid) {
        this.mhid = mhid;
    }

    public String getMedicinename() {
        return medicinename;
    }

    public void setMedicinename(String medicinename) {
        this.medicinename = medicinename;
    }

    public String getStopdate() {
        return stopdate;
    }

    public void setStopdate(String stopdate) {
        this.stopdate = stopdate;
    }

    public String getBegindate() {
        return begindate;
    }

    public void setBegindate(String begindate) {
        this.begindate = begindate;
    }

    public int getIsuse() {
        return isuse;
    }

    public void setIsuse(int isuse) {
        this.isuse = isuse;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getResistant() {
        return resistant;
    }

    public void setResistant(int resistant) {
        this.resistant = resistant;
    }
}

/*
 * Serializable medicine entry with the same fields as MedHisItem, except that the single name is
 * split into brand and generic names. Callers can build it empty and fill it through setters or
 * direct field writes, or set every field at once with the eight-argument constructor. Before
 * filling, ints read 0 and strings read null. ReportItem carries a list of these.
 */
package com.galrevo.yizhen.client.entity;

import java.io.Serializable;

/**
 * 药物详情
 */
public class MedicineInfo implements Serializable {
    /**
     * Declaring the eight-argument constructor removes Java's implicit no-arg one, so this empty
     * constructor is what keeps new MedicineInfo() compiling.
     */
    public MedicineInfo( ) {
    }
    public String medicineBrandname;
    public int mhid;
    public String medicineGenericname;
    public int resistant;
    public String stopdate;
    public int mid;
    public String begindate;
    public int isuse;

    /**
     * Accessors only read or write the matching public field, so field writes and setter calls are
     * interchangeable.
     */
    public String getMedicineBrandname() {
		return medicineBrandname;
	}

	public void setMedicineBrandname(String medicineBrandname) {
		this.medicineBrandname = medicineBrandname;
	}

	public int getMhid() {
		return mhid;
	}

	public void setMhid(int mhid) {
		this.mhid = mhid;
	}

	public String getMedicineGenericname() {
		return medicineGenericname;
	}

	public void setMedicineGenericname(String medicineGenericname) {
		this.medicineGenericname = medicineGenericname;
	}

	public int getResistant() {
		return resistant;
	}

	public void setResistant(int resistant) {
		this.resistant = resistant;
	}

	public String getStopdate() {
		return stopdate;
	}

	public void setStopdate(String stopdate) {
		this.stopdate = stopdate;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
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

	/**
	 * Arguments follow the field declaration order; mhid comes second and mid sixth, both ints, so
	 * swapping them compiles without error.
	 */
	public MedicineInfo(String medicineBrandname, int mhid, String medicineGenericname, int resistant, String stopdate,
						int mid, String begindate, int isuse) {
		this.medicineBrandname = medicineBrandname;
		this.mhid = mhid;
		this.medicineGenericname = medicineGenericname;
		this.resistant = resistant;
		this.stopdate = stopdate;
		this.mid = mid;
		this.begindate = begindate;
		this.isuse = isuse;
	}
}

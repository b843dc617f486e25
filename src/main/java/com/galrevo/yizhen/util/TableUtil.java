/*
 * Fetches a user's indicator history and turns it into static, table-shaped data for screens to
 * read. loadData sends one request; its success callback parses the indicator definitions
 * (columns), the per-date readings (rows) and the medicine list, then fills bigTable, isHealthy,
 * codeNames, dateKey and colorMap, whose indexes line up with each other. Every field is replaced
 * on each successful load, so readers see data only after that callback has run. Finally it
 * reports the results of dates not yet viewed as viewed, through a second request.
 */
package com.galrevo.yizhen.util;

import android.app.Activity;

import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.IndexDetails;
import com.galrevo.yizhen.client.entity.IndicatorDetailsItem;
import com.galrevo.yizhen.client.entity.IndicatorItem;
import com.galrevo.yizhen.client.entity.LTRSuccessItem;
import com.galrevo.yizhen.client.entity.MedHis;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableUtil {

	/**
	 * Column definitions in the order given by customizedIdsOrder; index j here matches column j
	 * of bigTable and isHealthy.
	 */
	public static List<IndicatorItem> indicatorItems;
	public static List<IndicatorDetailsItem> indicatorDetailsItems;
	/**
	 * Display names parallel to indicatorItems.
	 */
	public static String[] codeNames;
	/**
	 * Row labels: the date key of each indicatorDetailsItems entry, same index as bigTable rows.
	 */
	public static String[] dateKey;

	/**
	 * Maps each medicine name to a color from colorList.
	 */
	public static Map<String, String> colorMap;
	public static String[] colorList = new String[] { "#ffd249", "#ff946e",
			"#ff717b", "#ed94c0", "#ac8ae9", "#77cdd5", "#41bc9d", "#a2ff81",
			"#4dff82", "#bdba2d" };
	public static int SEND = 0;
	public static int SHARE = 1;

	/**
	 * Display text per [date][indicator]; "-" where that date has no reading for the indicator.
	 */
	public static String[][] bigTable;

	/**
	 * Builds one item per date in the order listed in arrs. Keys that cannot be read as strings
	 * are skipped. Null input gives an empty list.
	 */
	static List<IndicatorDetailsItem> parseIndicatorDetails(JSONObject objects,
			JSONArray arrs) {
		List<IndicatorDetailsItem> indicatorDetailsItems2 = new ArrayList<IndicatorDetailsItem>();
		if (objects == null || arrs == null) {
			return indicatorDetailsItems2;
		}

		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < arrs.length(); i++) {
			try {
				keys.add(arrs.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);

			JSONObject jo = objects.optJSONObject(key);

			IndicatorDetailsItem indicatorDetailsItem = new IndicatorDetailsItem();
			indicatorDetailsItem.date = key;
			// Each date object is expected to carry a "values" object keyed by indicator id.
			JSONObject jvalues = jo.optJSONObject("values");
			Iterator<String> keySet = jvalues.keys();

			Iterator<String> iterator = keySet;
			indicatorDetailsItem.map = new HashMap<String, IndexDetails>();
			while (iterator.hasNext()) {
				IndexDetails indexDetails = new IndexDetails();
				String key2 = iterator.next();
				JSONObject value = jvalues.optJSONObject(key2);
				indexDetails.id = key2;
				// Fields are read in sequence, so a missing one stops the rest: if "type" is
				// absent, unit and value are set but type and the later fields keep their
				// defaults.
				try {
					indexDetails.unit = value.getString("unit");
					indexDetails.value = value.getDouble("value");
					indexDetails.type = value.getInt("type");
					indexDetails.upperlimit = value.getDouble("upperlimit");
					indexDetails.lowerlimit = value.getDouble("lowerlimit");
					indexDetails.categoryName = value
							.getString("categoryName");
					indexDetails.calmethod = value.getInt("calmethod");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				indicatorDetailsItem.map.put(key2, indexDetails);

			}

			JSONArray jmedhis = jo.optJSONArray("medhis");
			if (jmedhis != null) {
				// The array is sized to the JSON length before MyJSONParser fills it.
				indicatorDetailsItem.medhis = new MedHis[jmedhis.length()];

				try {
					MyJSONParser.insertArrayFromJSONNormal(
							indicatorDetailsItem.medhis, jmedhis);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NegativeArraySizeException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			JSONArray jltrList = jo.optJSONArray("ltrList");
			if (jltrList != null) {
				indicatorDetailsItem.ltr = new LTRSuccessItem[jltrList.length()];

				try {
					MyJSONParser.insertArrayFromJSON(indicatorDetailsItem.ltr,
							jltrList);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NegativeArraySizeException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// If hospitalName is missing, isViewedByMe stays null. The later "false".equals check
			// then treats that date as already viewed.
			try {
				indicatorDetailsItem.hospitalName = jo.getString("hospitalName");
				indicatorDetailsItem.isViewedByMe = jo
						.getString("isViewedByMe");
			} catch (JSONException e) {

				e.printStackTrace();
			}

			indicatorDetailsItems2.add(indicatorDetailsItem);
		}

		return indicatorDetailsItems2;
	}

	/**
	 * Keeps the order of arrs. The stored key is what links each column to the per-date value
	 * maps.
	 */
	static List<IndicatorItem> parseIndicator(JSONObject objects, JSONArray arrs) {

		List<IndicatorItem> indicatorItems2 = new ArrayList<IndicatorItem>();
		if (objects == null || arrs == null) {
			return indicatorItems2;
		}

		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < arrs.length(); i++) {
			try {
				keys.add(arrs.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < keys.size(); i++) {

			String key = keys.get(i);

			JSONObject jo = objects.optJSONObject(key);

			IndicatorItem indicatorItem = new IndicatorItem();
			indicatorItem = (IndicatorItem) MyJSONParser.populateObjectFromJSON(
					IndicatorItem.class, jo);
			indicatorItem.key = key;
			indicatorItems2.add(indicatorItem);
		}

		return indicatorItems2;
	}

	/**
	 * Colors cycle through the ten entries, e.g. the twelfth name (i = 11) gets colorList[1].
	 */
	static Map<String, String> parseMedNames(JSONArray arrs) {
		Map<String, String> colorMap2 = new HashMap<String, String>();
		for (int i = 0; i < arrs.length(); i++) {
			try {
				colorMap2.put(arrs.getString(i), colorList[i % 10]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return colorMap2;

	}
	
	/**
	 * 1 means normal, 0 means flagged, per [date][indicator].
	 */
	public static int[][] isHealthy; 
	/**
	 * jid is optional; when null the request carries no userJid.
	 */
	public static void loadData(Activity activity, String jid){
		BGTask task = new BGTask(false, null, "v2/indicator/listall", activity, null) {
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				JSONObject obj = (JSONObject) resObj;

				// clear() also empties the list object that any earlier reference still holds,
				// before the field is replaced.
				if (indicatorItems != null) {
					indicatorItems.clear();
				}
				indicatorItems = TableUtil.parseIndicator(
						obj.optJSONObject("allCodeDetails"),
						obj.optJSONArray("customizedIdsOrder"));

				codeNames = new String[indicatorItems.size()];

				for (int i = 0; i < indicatorItems.size(); i++) {
					codeNames[i] = indicatorItems.get(i).showname;
				}

				if (indicatorDetailsItems != null) {
					indicatorDetailsItems.clear();
				}

				indicatorDetailsItems = TableUtil.parseIndicatorDetails(
						obj.optJSONObject("indicator"),
						obj.optJSONArray("keysOrder"));
				colorMap = TableUtil.parseMedNames(obj
						.optJSONArray("medcine"));

				// Rows are dates and columns are indicators, both sized from the freshly parsed
				// lists.
				bigTable = new String[indicatorDetailsItems.size()][indicatorItems
						.size()];
				isHealthy = new int[indicatorDetailsItems.size()][indicatorItems
						.size()];
				dateKey = new String[indicatorDetailsItems.size()];
				for (int i = 0; i < indicatorDetailsItems.size(); i++) {
					// 日期
					dateKey[i] =  indicatorDetailsItems.get(i).date;
					
					for (int j = 0; j < indicatorItems.size(); j++) {
						// Defaults are kept when the date has no entry for this indicator.
						bigTable[i][j] = "-";
						isHealthy[i][j] = 1;
						IndexDetails temp = indicatorDetailsItems.get(i).map
								.get(indicatorItems.get(j).key);
						if (temp != null) {
							// Type 0 means a numeric reading checked against limits. Any other
							// type is shown as negative or positive.
							if (temp.type == 0) {
								//正常
								if (temp.calmethod == 1) {
									// The value is shown in exponent form with "U" placed before
									// the unit.
									DecimalFormat df = new DecimalFormat("#.##E0");   
									bigTable[i][j] = df.format(temp.value)
											+ "U" + temp.unit;
								} else {
									// Double text plus unit, e.g. 5.6 and "mmol/L" give
									// "5.6mmol/L".
									bigTable[i][j] = temp.value + temp.unit;
								}
								
								// Limits are inclusive: value 7.2 with limits 3.5 and 9.5 stays 1,
								// while 9.6 would become 0.
								if (temp.value < temp.lowerlimit
										|| temp.value > temp.upperlimit) {
									isHealthy[i][j] = 0;
								}
							} else {
								//阴阳性
								bigTable[i][j] = (temp.value == 0 ? "阴(-)" : "阳(+)");
									if (temp.value == 1){
										isHealthy[i][j] = 0;
									}
							}
						}
					}
				}
				
				// 标为已看的 需要调用的api
				String temp = ""; 
				// Collects ltr ids from dates whose isViewedByMe is the string "false".
				for(int i=0 ; i < indicatorDetailsItems.size(); i ++){
					if ( "false".equals(indicatorDetailsItems.get(i).isViewedByMe) && indicatorDetailsItems.get(i).ltr != null){
						for (int j = 0 ; j < indicatorDetailsItems.get(i).ltr.length; j++){
							 temp = temp + indicatorDetailsItems.get(i).ltr[j].id + ",";
						}
					}
				}
				// Removes the trailing comma, e.g. "3,7," becomes "3,7". Nothing is sent when no
				// ids were collected.
				if (!temp.equals("")){
					 temp = temp.substring(0, temp.length() - 1);
					// Marks the collected results as viewed on the patient side (isDoctor
					// "false"); its response is not used.
					BGTask task = new BGTask(true, null, "v2/indicator/viewedStatus", null) {
						@Override
						public void onSuccess(APIFunction api, Object resObj) {
							super.onSuccess(api, resObj);
						}
					};
					task.setParam("isDoctor", "false");
					task.setParam("ltrIds", temp);
					task.execute();
				}
				
			}
		};
		if (jid != null)
		task.setParam("userJid", jid);
		task.execute();
		
		
	}
}

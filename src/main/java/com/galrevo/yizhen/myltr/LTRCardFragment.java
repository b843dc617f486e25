/*
 * Renders one page of a lab test report from a time label and a JSON object with a "category",
 * "values" mapping block names to indicator arrays, and "medhis" medication history. The pinned
 * block is drawn first, then every other block, then the medication list. Tapping a name fetches
 * "ind/description" and opens IndicatorDetailActivity, tapping the chart icon fetches
 * "ind/curveind" and opens LTRChartActivity, and the edit icon opens an EditDialog whose result is
 * posted to "ind/edit". A non-null caseuid puts the page in view-only mode: editing, the options
 * menu and the medication button are disabled, and the case id is sent with chart requests.
 */
package com.galrevo.yizhen.myltr;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.IIDEntity;
import com.galrevo.yizhen.client.entity.MedHis;
import com.galrevo.yizhen.util.EditDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment 检验报告单单页
 * 
 */
public class LTRCardFragment extends Fragment implements EditDialog.EditDialogListener {

	/**
	 * Used as the page label, as the "testtime" parameter for the report picture, and as the
	 * prefix of copied text.
	 */
	private String time;
	private JSONObject obj;
	private Activity activity;
	private LayoutInflater inflater;
	
	private ImageView emptyImage;
	private LinearLayout dragslayout;
	private ScrollView scrollView2;
	
	
	/**
	 * Null means the user's own reports, which allows editing and the options menu.
	 */
	private String caseuid = null;
	/**
	 * Sent as "type" only with chart requests for a case.
	 */
	private String type = "1";

	/**
	 * Key of the pinned-indicator block. It is rendered first and its entities are kept in indlist
	 * for the copy action.
	 */
	private static final String TOPIND = "置顶指标";
	
	/**
	 * The data is both set on the fields and saved in the arguments, so onCreate can rebuild it
	 * after the fragment is recreated. obj must be non-null because it is serialized here.
	 */
	public static LTRCardFragment newInstance(String time, JSONObject obj, String caseuid) {
		LTRCardFragment fragment = new LTRCardFragment();
		fragment.setData(time, obj);
		fragment.caseuid = caseuid;
		Bundle args = new Bundle();
		args.putString("time", time);
		args.putString("obj", obj.toString());
		args.putString("caseuid", caseuid);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Keeps at most three digits after the mantissa's point, e.g. 123456 gives "1.235E5".
	 */
	private static NumberFormat formatter = new DecimalFormat("0.###E0");
	
	public void setData(String time, JSONObject obj) {
		this.time = time;
		this.obj = obj;
	}

	
	/**
	 * A calmethod of 0 returns the raw string. Otherwise the value is parsed and shown in
	 * scientific form with a '+' added after 'E' for a non-negative exponent. For example, "150000" gives "1.5E5", which
	 * becomes "1.5E+5". A non-numeric value throws NumberFormatException.
	 */
	private String getShowValue(String value, int calmethod) {
		if(calmethod != 0) {
        	String ret = formatter.format(Double.parseDouble(value));
        	int index = ret.indexOf('E');
        	// A negative exponent already has its '-' sign, so only non-negative exponents get
        	// '+'.
        	if(index > 0 && ret.charAt(index + 1) != '-') {
        		ret = ret.substring(0, index + 1) + "+" + ret.substring(index + 1);
        	}
        	return ret;
        }
		return value;
	}
	
	/**
	 * Adds a header row labelled with key, then one row per IIDEntity parsed from the array under
	 * key. key must map to a JSON array, because the array length is read before the try block. A
	 * parse or per-row failure is printed, and rows already added stay.
	 */
	private void doIID(String key, JSONObject values, LinearLayout scrolllayout, LayoutInflater inflater) {
		JSONArray valuearr = values.optJSONArray(key);
		View blockView = inflater.inflate(R.layout.ltr_card_blockname, null);
		TextView blockname = (TextView) blockView.findViewById(R.id.blockname);
		blockname.setText(key);
		scrolllayout.addView(blockView);
		IIDEntity[] list = new IIDEntity[valuearr.length()];
		try {
			MyJSONParser.insertArrayFromJSON(list, valuearr);
			// Only the pinned block is remembered for the copy menu item.
			if(key.equals(TOPIND)) indlist = list;
			for(IIDEntity iid : list) {
				View itemview = inflater.inflate(
						R.layout.ltr_iid_item, null);
				
				TextView iid_name = (TextView) itemview
						.findViewById(R.id.iid_name);
				iid_name.setText(iid.getShowname());
				iid_name.setClickable(true);
				
				TextView iid_value = (TextView) itemview
						.findViewById(R.id.iid_value);
				// For type 1 the value is truncated to an int: "1.0" shows the positive label,
				// while "0.9" or "0" shows the negative one.
				if(1 == iid.type) {
					int tv = (int) (Double.parseDouble(iid.getValue()));
					if(1 == tv) iid_value.setText("阳");
					else iid_value.setText("阴");
				}
				else {
					// Direction 0 adds "<" and direction 2 adds ">". For example, direction 2,
					// value "150000", calmethod 1 and unit "U/L" give ">1.5E+5U/L".
					iid_value.setText((iid.getDirection() == 0 ? "<" : (iid.getDirection() == 2 ? ">" :  "")) + getShowValue(iid.getValue(), iid.calmethod) + iid.getUnit());
				}
				
				ImageView iid_direction = (ImageView) itemview
						.findViewById(R.id.iid_direction);
				// Result codes 1 to 4 pick high, low, positive or negative icons. Any other code
				// leaves the layout's default image.
				switch (iid.result) {
				case 1:
					iid_direction.setImageResource(R.drawable.high);
					break;
				case 2:
					iid_direction.setImageResource(R.drawable.down);
					break;
				case 3:
					iid_direction.setImageResource(R.drawable.positive);
					break;
				case 4:
					iid_direction.setImageResource(R.drawable.negative);
					break;
				}
				// The edit and chart listeners read the entity from the clicked view's parent, so
				// they depend on this tag on the row.
				itemview.setTag(iid);
				ImageView iid_edit = (ImageView) itemview
						.findViewById(R.id.iid_edit);
				ImageView idd_chart = (ImageView) itemview
						.findViewById(R.id.iid_chart);
				
				iid_name.setOnClickListener(
						nameClickListener
						);
				iid_name.setTag(iid);
				
				if(caseuid == null){
					iid_edit.setOnClickListener(
							editClickListener
							);
					// The edit icon carries the value TextView so the dialog callback can update
					// that row's text.
					iid_edit.setTag(iid_value);
				}
				else {
					// INVISIBLE rather than GONE keeps the row's layout spacing.
					iid_edit.setVisibility(View.INVISIBLE);
				}
				idd_chart.setOnClickListener(
						chartClickListener
						);
				
				scrolllayout.addView(itemview);
			}
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Set by editClickListener and read in onFinishEditDialog. They hold one pending edit, and a
	 * later edit click replaces it.
	 */
	private IIDEntity iidToEdit;
	private TextView iidView;
	private IIDEntity[] indlist;
	
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(caseuid == null){
				iidView = (TextView) v.getTag();
				// The edit icon must be a direct child of the row tagged with the entity.
				IIDEntity iid = (IIDEntity) ((View)v.getParent()).getTag();
				iidToEdit = iid;
				
				EditDialog dialog = EditDialog.newInstance("修改指标数值", iid.getShowname(), iid.getValue());
				dialog.setEditDialogListener(LTRCardFragment.this);
				dialog.show(getFragmentManager(), "dialog");
			}
		}
	};
	
	private View.OnClickListener chartClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final IIDEntity iid = (IIDEntity) ((View)v.getParent()).getTag();
			// The response's "indicator" object is passed on as JSON. caseuid and type are sent
			// only when viewing a case.
			BGTask task = new BGTask(true, null, "ind/curveind", (FragmentActivity) activity) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					JSONObject json = ((JSONObject)resObj).optJSONObject("indicator");
					Intent intent = new Intent(activity, LTRChartActivity.class);
					intent.putExtra("json", json.toString());
					if(caseuid != null) {
						intent.putExtra("caseid", caseuid);
					}
					activity.startActivity(intent);
				}
			};
			task.setParam("iid", "" + iid.getIid());
			if(caseuid != null) {
				task.setParam("caseuid", caseuid);
				task.setParam("type", type);
			}
			task.execute();
			
		}
	};
	
	private View.OnClickListener nameClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final IIDEntity iid = (IIDEntity) v.getTag();
			// "caseid" is always put, even as null, and IndicatorDetailActivity hides the range
			// only when it is non-null.
			BGTask task = new BGTask(true, null, "ind/description", getActivity()) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					JSONObject json = ((JSONObject)resObj).optJSONObject("indicator");
					Intent intent = new Intent(activity, IndicatorDetailActivity.class);
					intent.putExtra("json", json.toString());
					intent.putExtra("caseid", caseuid);
					activity.startActivity(intent);
				}
			};
			task.setParam("id", "" + iid.getId());
			task.setParam("iid", "" + iid.getIid());
			task.execute();
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept for setMedHisView, which inflates rows after this method has its inflater.
		this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_ltr_card, container,
				false);
		
		TextView category = (TextView) rootView.findViewById(R.id.category);
		category.setText(obj.optString("category"));
		
		
		emptyImage = (ImageView) rootView.findViewById(R.id.no_medhis_image);
		scrollView2 = (ScrollView) rootView.findViewById(R.id.scrollView2);
		ImageButton button = (ImageButton) rootView.findViewById(R.id.editdrags);
		
		LinearLayout scrolllayout = (LinearLayout) rootView.findViewById(R.id.scrolllayout);
		
		if(caseuid == null){
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity,
							MedHisMainActivity.class);
					// Started through the activity, so the result is delivered to the activity
					// rather than to this fragment.
					activity.startActivityForResult(intent, 241);
				}
			});
		}
		else {
			// In case mode the edit button is removed and the history container widened to full
			// width to take its place.
			rootView.findViewById(R.id.editdrags_layout).setVisibility(View.GONE);
			RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.medhis_container);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			rl.setLayoutParams(lp);
		}
		JSONObject values = obj.optJSONObject("values");
		
		if (values != null) {
			// pinned indicators always come first
			if(values.has(TOPIND)) {
				doIID(TOPIND, values, scrolllayout, inflater);
			}
			// The pinned block was already drawn above, so it is skipped here to avoid drawing it
			// twice.
			Iterator<String> it = values.keys();
			while(it.hasNext()) {
				String key = it.next();
				if(!key.equals(TOPIND))
					doIID(key, values, scrolllayout, inflater);
			}
			
			// The medication list is looked up and filled only when "values" exists. Otherwise the
			// layout's default state remains.
			dragslayout = (LinearLayout) rootView.findViewById(R.id.dragslayout);
			JSONArray medjsonarr = obj.optJSONArray("medhis");
			setMedHisView(medjsonarr);
			
		}
		
		return rootView;
	}
	
	
	/**
	 * Clears the list, then shows one row per MedHis with its name and week number, or shows the
	 * empty image when the array is null or empty. The case-mode image differs from the own-report
	 * image. Parse failures are printed, and rows added before the failure stay.
	 */
	private void setMedHisView(JSONArray medjsonarr) {
		dragslayout.removeAllViews();
		if (medjsonarr != null && medjsonarr.length() > 0) {
			emptyImage.setVisibility(View.GONE);
			scrollView2.setVisibility(View.VISIBLE);
			MedHis[] hislist = new MedHis[medjsonarr.length()];

			try {
				MyJSONParser.insertArrayFromJSON(hislist, medjsonarr);
				for (MedHis his : hislist) {
					View itemview = inflater.inflate(
							R.layout.ltr_medhis_item, null);
					TextView medhis_name = (TextView) itemview
							.findViewById(R.id.medhis_name);
					// Rows whose layout lacks the name view are skipped.
					if (medhis_name == null)
						continue;
					medhis_name.setText(his.getMedname());

					TextView medhis_week = (TextView) itemview
							.findViewById(R.id.medhis_week);
					medhis_week.setText("第 " + his.getWeek() + " 周");
					dragslayout.addView(itemview);
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NegativeArraySizeException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			emptyImage.setImageResource(caseuid == null ? R.drawable.no_history2 : R.drawable.no_history_same);
			emptyImage.setVisibility(View.VISIBLE);
			scrollView2.setVisibility(View.GONE);
		}
	}
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored for the click listeners and tasks, and cleared on detach.
		this.activity = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}
	
	@Override
	public void onFinishEditDialog(String inputText) {
		// Runs only after an edit click has set iidToEdit.
		if(this.iidToEdit != null) {
			final String newvalue = inputText;
			BGTask task = new BGTask(true, null, "ind/edit", getActivity()) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					iidToEdit.setValue(newvalue);
					// Shows the raw new value plus the unit, e.g. "5.2" and "mmol/L" give
					// "5.2mmol/L".
					iidView.setText(iidToEdit.getValue() + iidToEdit.getUnit());
				}
			};
			task.setParam("iid", "" + iidToEdit.getIid());
			task.setParam("id", "" + iidToEdit.getId());
			task.setParam("value", inputText);
			task.execute();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Bundle args = getArguments();
	    // Fields set by newInstance win, and the arguments are used only when obj is null after
	    // recreation.
	    if(obj == null && args != null) {
	    	time = args.getString("time");
	    	caseuid = args.getString("caseuid");
	    	try {
	    		obj = new JSONObject(args.getString("obj"));
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    }
	    // The options menu exists only for the user's own reports.
	    if(caseuid == null) setHasOptionsMenu(true);
	    
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(caseuid == null) {
			// Clearing first makes this fragment's menu replace any items already present.
			menu.clear();
			inflater.inflate(R.menu.ltr_card, menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		if(caseuid != null) return true;
	    switch (item.getItemId()) {
	        case R.id.duplicate:
	        	// Builds "time  name:valueunit," for each pinned item and drops the final comma.
	        	// Pinned A 1 g and B 2 g give "T  A:1g,B:2g".
	        	String text = time + "  ";
	        	if(indlist != null && indlist.length > 0) {
	        		for(IIDEntity iid : indlist) {
	        			text += iid.getShowname() + ":" + iid.getValue() + iid.getUnit() + ",";
	        		}
	        		text = text.substring(0, text.length() - 1);
	        	}
	        	else text += "无置顶指标";
	        	
	        	ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	        	ClipData clip = ClipData.newPlainText("topind", text);
	        	clipboard.setPrimaryClip(clip);
	        	Toast.makeText(getActivity(), "已复制置顶指标：" + text, Toast.LENGTH_LONG).show();
	            return true;
	        case R.id.laboratory_test_report:
	        	// Fetches the picture thumbnails for this test time and opens LTRPicDetailActivity
	        	// with the whole response.
	        	BGTask task = new BGTask(true, null, "ltr/picthumb", getActivity()) {
					@Override
					public void onSuccess(APIFunction api, Object resObj) {
						super.onSuccess(api, resObj);
						Intent intent = new Intent(getActivity(), LTRPicDetailActivity.class);
						intent.putExtra("json", resObj.toString());
						intent.putExtra("from", "Success");
						getActivity().startActivityForResult(intent, 177);
					}
				};
				task.setParam("testtime", time);
				task.execute();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}

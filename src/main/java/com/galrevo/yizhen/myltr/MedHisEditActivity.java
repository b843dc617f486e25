/*
 * Edits one medication-history entry, either a new one or one passed in as JSON under the "item"
 * intent extra, and posts it to the server. The activity holds the MedHisItem; the embedded
 * fragment reads it when building its view, or creates a blank one and hands it back. Each form
 * change runs checkDataVaild, which sets the activity's done icon and is_vaild flag and, when the
 * form is complete, copies the form values into the item. The done menu item sends the item only
 * while that flag is set. Typing a name fetches keyword suggestions, cached per keyword, and
 * picking one sets the medicine id and opens the start-date picker.
 */
package com.galrevo.yizhen.myltr;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.MedEditWord;
import com.galrevo.yizhen.client.entity.MedHisItem;
import com.galrevo.yizhen.util.FlowLayout;
import com.galrevo.yizhen.util.MyDatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedHisEditActivity extends ActionBarActivity {

	/**
	 * Shared with the fragment; it stays null here when the extra is absent or fails to parse,
	 * until the fragment creates one.
	 */
	private MedHisItem item;
	protected MenuItem done;
	/**
	 * Holds the result of the fragment's last validity check; a done tap while it is false does
	 * nothing but still consumes the event.
	 */
	private boolean is_vaild;
	protected MedHisItem getItem() {
		return item;
	}
	protected void setItem(MedHisItem newItem) {
		item=newItem;
	}
	/**
	 * Before the menu exists, done is null, so only the flag is stored.
	 */
	protected void setDoneButton(boolean vaild){
		if(done!=null) done.setIcon(vaild?R.drawable.certain:R.drawable.certain_no);
		is_vaild=vaild;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_med_his_edit);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new MedHisEditFragment()).commit();
		}
		// Whether this extra is present also chooses create or edit when done is tapped.
		String itemstr=getIntent().getStringExtra("item");
		if(itemstr!=null){
			try {
				item=(MedHisItem)MyJSONParser.populateObjectFromJSON(MedHisItem.class, new JSONObject(itemstr));
			} catch (JSONException e) {
				e.printStackTrace();
				item=null;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.med_his_edit, menu);
		done=menu.findItem(R.id.medhis_edit_done);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id==R.id.medhis_edit_cancel){
			setResult(RESULT_CANCELED);
			finish();
		}else if(id==R.id.medhis_edit_done){
			final MedHisItem medhis=getItem();
			if(is_vaild){
				// Create and edit differ only in the endpoint and the extra mhid; both close with
				// RESULT_OK only from onSuccess.
				if(getIntent().getStringExtra("item")==null){
					BGTask task=new BGTask(true,null, "emr/medicinemanagement/create",this){
						@Override
						public void onSuccess(APIFunction api, Object resObj) {
								super.onSuccess(api, resObj);
								MedHisEditActivity.this.setResult(RESULT_OK);
								MedHisEditActivity.this.finish();
						}
					};
					task.setParam("mid", ""+medhis.mid);
					task.setParam("begindate", medhis.getBegindate());
					task.setParam("stopdate", medhis.getStopdate());
					task.setParam("isuse", ""+medhis.getIsuse());
					task.setParam("resistant", ""+medhis.getResistant());
					task.setParam("medicinename", medhis.getMedicinename());
					task.execute();
				}else{
					BGTask task=new BGTask(true,null, "emr/medicinemanagement/edit",this){
						@Override
						public void onSuccess(APIFunction api, Object resObj) {
								super.onSuccess(api, resObj);
								MedHisEditActivity.this.setResult(RESULT_OK);
								MedHisEditActivity.this.finish();
						}
					};
					task.setParam("mid", ""+medhis.mid);
					task.setParam("mhid", ""+medhis.getMhid());
					task.setParam("isuse", ""+medhis.getIsuse());
					task.setParam("resistant", ""+medhis.getResistant());
					task.setParam("begindate", medhis.getBegindate());
					task.setParam("stopdate", medhis.getStopdate());
					task.setParam("medicinename", medhis.getMedicinename());
					task.execute();
				}					
			}
		}else{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public static class MedHisEditFragment extends Fragment implements View.OnClickListener {

		private FlowLayout wordListView;
		private TextView starttime;
		private TextView stoptime;
		private CheckBox check;
		private MedHisItem item;
		private EditText edit;
		
		private final static int TYPE_START=1;
		private final static int TYPE_END=2;
		
		private int time_type;
		private boolean isDone;
		private String time;
		
		public MedHisEditFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_med_his_edit,
					container, false);
			// Relies on the activity having parsed the intent extra before this view is built.
			item=((MedHisEditActivity)getActivity()).getItem();
			wordListView=(FlowLayout)rootView.findViewById(R.id.words_list);
			edit=(EditText)rootView.findViewById(R.id.medhis_editname);
			starttime=(TextView)rootView.findViewById(R.id.medhis_starttime);
			starttime.setTag(TYPE_START);
			stoptime=(TextView)rootView.findViewById(R.id.medhis_endtime);
			stoptime.setTag(TYPE_END);
			check=(CheckBox)rootView.findViewById(R.id.medhis_edit_checkbox);
			edit.setHint("药品名称");
			if(item!=null){
				starttime.setText(item.getBegindate());
				// A positive isuse marks a medicine still taken, so the stop field stays empty
				// with the "to now" hint.
				if(item.isuse>0){
					stoptime.setHint(getString(R.string.tonow));
				}else{
					stoptime.setText(item.getStopdate());
				}
				edit.setText(item.getMedicinename());
				setCheckBox(check,item.getResistant()==1);
			}else{
				starttime.setText("");
				starttime.setHint("开始时间");
				stoptime.setText("");
				stoptime.setHint("停药时间");
				// Runs while the item field is still null, so checkDataVaild only updates the done
				// icon here and writes nothing.
				setCheckBox(check,true);
				item=new MedHisItem();
				((MedHisEditActivity)getActivity()).setItem(item);
			}
			edit.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
					// a typed name no longer matches a picked medicine
					if(item!=null && !s.toString().equals(item.medicinename)) item.mid=-1;
					// Runs after any mid reset, so editing a picked name turns the done button off
					// until a suggestion is picked again.
					checkDataVaild();
					// a picked medicine needs no new suggestions
					if(item==null || item.mid<0) doSearch(s.toString());
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				
			});

			starttime.setOnClickListener(timelistener);
			stoptime.setOnClickListener(timelistener);
			
			// CompoundButton only notifies on a real change, so the setChecked inside setCheckBox
			// does not call back into this listener.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					setCheckBox((CheckBox)buttonView,isChecked);
				}
			});
			return rootView;
		}

		private void setCheckBox(CheckBox check2, boolean ischecked) {
			check2.setChecked(ischecked);
			check2.setText("耐药");
			checkDataVaild();
		}
		/**
		 * Valid means a non-empty name, a non-empty start date and a medicine id that is not
		 * negative.
		 */
		private void checkDataVaild(){
			boolean vaild=true;
			if(edit.getText()==null||edit.getText().toString().equals("")) vaild=false;
			else if(starttime.getText()==null||starttime.getText().equals("")) vaild=false;
			else if(item!=null && item.mid<0) vaild=false;
			((MedHisEditActivity)getActivity()).setDoneButton(vaild);
			// Invalid input is never copied, so the item keeps the values from the last valid
			// state.
			if(vaild && item!=null){
				item.setMedicinename(edit.getText().toString());
				item.setBegindate(starttime.getText().toString());
				// An empty stop field means still in use; the old stopdate is left in the item
				// untouched.
				if(stoptime.getText().toString().equals("")){
					item.isuse=1;
				}else{
					item.setStopdate(stoptime.getText().toString());
					item.isuse=0;
				}
				item.setResistant(check.isChecked()?1:0);
			}
		}
		
		/**
		 * Keyed by the keyword string the server echoes back, not the one sent.
		 */
		private Map<String,MedEditWord[]> cache;
		private void doSearch(final String str){
			// The first call only creates the empty map and always goes to the server.
			if(cache==null) cache=new HashMap<String,MedEditWord[]>();
			else if( cache.containsKey(str)){
				updateListViewWithResult(cache.get(str),str);
				return;
			}
			BGTask task=new BGTask(true,null, "med/keywords",null){

				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					JSONObject obj=(JSONObject)resObj;
					JSONArray arr=obj.optJSONArray("list");
					if(arr!=null){
						MedEditWord[] words=new MedEditWord[arr.length()];
						try {
							MyJSONParser.insertArrayFromJSON(words, arr);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						// Cached under the echoed keyword, so a later search for the same text is
						// answered from memory.
						cache.put(obj.optString("keywords"), words);
						updateListViewWithResult(words,obj.optString("keywords"));
					}
				}
			};
			task.setParam("keywords", str);
			task.execute();
		}
		private synchronized void updateListViewWithResult(MedEditWord[] list,String keywords){
			System.out.println("edit="+edit.getText().toString()+" keywords="+keywords);
			// Drops stale replies: after typing "ab" then "abc", a late reply for "ab" is ignored
			// because the field now reads "abc".
			if(edit.getText().toString().equals(keywords)){
				wordListView.removeAllViews();
				for(MedEditWord word :list){
					TextView t=new TextView(getActivity());
					t.setTag(word);
					t.setOnClickListener(this);
					t.setText(word.brandname);
					t.setTextSize(18);
					FlowLayout.LayoutParams vlp= new FlowLayout.LayoutParams(28,22);
					t.setLayoutParams(vlp);
					t.setBackgroundResource(R.drawable.mededit_word_bg);
					wordListView.addView(t);
				}
				wordListView.invalidate();
			}
		}
		@Override
		public void onClick(View v) {
			MedEditWord word=(MedEditWord)v.getTag();
			// The id and name are set before setText so the TextWatcher sees a matching name,
			// keeps mid and skips a new search.
			item.mid=word.id;
			item.medicinename=word.brandname;
			edit.setText(word.brandname);
			edit.clearFocus();
			checkDataVaild();
			wordListView.removeAllViews();
			// Opens the start-date picker right after a medicine is picked.
			timelistener.onClick(starttime);
		}
		
		private final DatePickerDialog.OnDateSetListener datechangelistener=new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Month and day are zero-padded to two digits: monthOfYear 2 becomes "03" and day
				// 5 becomes "05", giving year-MM-dd.
				String m="" + (monthOfYear+1);
				if((monthOfYear+1)<10) m="0"+m;
				String d=""+dayOfMonth;
				if(dayOfMonth<10) d="0"+d;
				time=year+"-"+m+"-"+d;
				System.out.println("time="+time+" isdone"+isDone);
				// Only a press of the complete button sets isDone, so other calls of this listener
				// change no field.
				if(isDone){
					if(time_type==TYPE_START){
						starttime.setText(time);
						starttime.requestLayout();
					}else if(time_type==TYPE_END){
						stoptime.setText(time);
						stoptime.requestLayout();
					}
					checkDataVaild();
				}
			}
		};
		private View.OnClickListener timelistener=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The tag set in onCreateView tells which of the two fields was tapped.
				time_type=(Integer)v.getTag();
				Calendar dtTxt = Calendar.getInstance();
				// Cleared on each opening so only this dialog's complete press can write a date.
				isDone=false;
				String prefix="";
				if(time_type==TYPE_START){
					prefix="起始于";
					// Opens on the stored yyyy-MM-dd date, with the month lowered by one because
					// Calendar months start at zero; a malformed date leaves today's date.
					if(item.begindate!=null)
						try{
							String[] part_=item.begindate.split("-");
							dtTxt.set(Integer.parseInt(part_[0]), Integer.parseInt(part_[1])-1, Integer.parseInt(part_[2]));
						}catch(Exception e){}
				}else if(time_type==TYPE_END){
					prefix="结束于";
					if(item.stopdate!=null)
						try{
							String[] part_=item.stopdate.split("-");
							dtTxt.set(Integer.parseInt(part_[0]), Integer.parseInt(part_[1])-1, Integer.parseInt(part_[2]));
						}catch(Exception e){}
				}
				MyDatePickerDialog dialog=new MyDatePickerDialog(v.getContext() ,
						datechangelistener
						, dtTxt.get(Calendar.YEAR)
						, dtTxt.get(Calendar.MONTH)
						, dtTxt.get(Calendar.DATE)
						,prefix);
				 dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel) ,new DialogInterface.OnClickListener(){
				    	@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if(arg1 == DialogInterface.BUTTON_NEGATIVE) arg0.dismiss();
						}
				 });
				 dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.complete) ,new DialogInterface.OnClickListener(){
				    	@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Must be set before forwarding to the dialog, whose onDateSet call
							// reads it.
							isDone=true;
							// Replacing the positive button drops the dialog's own call of onDateSet.
							((DatePickerDialog)arg0).onClick(arg0, arg1);
							checkDataVaild();
						}
				 });
				 // Only the stop date gets a "to now" button.
				 if(TYPE_END==time_type){
					 dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.tonow) ,new DialogInterface.OnClickListener(){
					    	@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Clearing the stop text makes the next valid check set isuse to
								// 1.
								isDone=false;
								if(time_type==TYPE_END){
									stoptime.setHint("至今");
									stoptime.setText("");
								}
								checkDataVaild();
							}
					 });
				 }
				dialog.show();

			}
		};
	}
}

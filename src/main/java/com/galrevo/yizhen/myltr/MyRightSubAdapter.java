/*
 * Builds each row of a right-hand table for `MedSubTableActivity` from its static `bigTable` and
 * `isHealthy` arrays and its `indicatorDetailsItems` list, all indexed by the same row position.
 * Each row gets three things in order: a strip of colored medicine-week badges, a B超 cell, and
 * then one cell per column of `bigTable`. Values containing "E" are split into base, exponent and
 * unit, each in its own view. The fields `layout` and `layoutCadence` are reassigned on every
 * `getView` call, so they only hold the row currently being built. The nested `MenuListSubAdapter`
 * lists every medicine-history entry of one row, with a layout chosen by its progress status.
 */
package com.galrevo.yizhen.myltr;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.IndicatorDetailsItem;
import com.galrevo.yizhen.client.entity.MedHis;
import com.galrevo.yizhen.util.TableUtil;

import java.util.ArrayList;
import java.util.List;

public class MyRightSubAdapter extends BaseAdapter 

 {

	
	
	/**
	 * The constructor casts the given context, so this adapter can only be created from a
	 * `MedSubTableActivity`; any other context throws `ClassCastException`.
	 */
	private MedSubTableActivity context;
	private LinearLayout layout;
	
	private LinearLayout layoutCadence;
	private Resources resources;
	/**
	 * `px` is 40dp in pixels, the minimum width of each badge or placeholder in the strip;
	 * `pxValue` is 130dp, the width of every data column and the limit for the exponent-text
	 * length check (at density 2.0: 80 and 260).
	 */
	private float px;
	private float pxValue;
	
	public MyRightSubAdapter(Context context)
	{
		this.context=(MedSubTableActivity) context;
		this.resources=context.getResources();
		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				40,  resources.getDisplayMetrics());
		pxValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				130,  resources.getDisplayMetrics());
		
	}

	@Override
	public int getCount() 
	{
		// The row count is the length of the static table, or 0 while it is null, so `getView` is
		// only called once `bigTable` exists.
		return MedSubTableActivity.bigTable!=null? MedSubTableActivity.bigTable.length:0;
	}

	@Override
	public Object getItem(int position) {
		return MedSubTableActivity.bigTable!=null?MedSubTableActivity.bigTable[position]:null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * All four arrays are sized by the column count of row 0. `textArray2`, `indicatorArry` and
	 * `relaLyout` are filled only for "E" columns and stay null elsewhere, which `setTextColor`
	 * relies on.
	 */
	class ViewHold
	{
		TextView[] textArray;
		TextView[] textArray2;
		TextView[] indicatorArry;
		LinearLayout[] relaLyout;

	}
	
	/**
	 * A width of 0 means wrap content instead of a fixed width. The `top` flag adds 30px of bottom
	 * padding, which lifts the small exponent text above the baseline of its neighbours.
	 */
	private TextView createTextView(int size,int width,boolean top,boolean right)
	{
		TextView tv=new TextView(context);
		tv.setTextSize(size);
		tv.setGravity(Gravity.RIGHT);
		if (width!=0) {
			tv.setWidth(width);
		}else 
		{
			LayoutParams params= new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(params);
		}
		if (top) {
			tv.setPadding(0, 0, 0, 30);
		}
		else 
		{
			tv.setPadding(5, 20, 5, 20);
		}
		tv.setSingleLine(true);
		tv.setEllipsize(TruncateAt.END);
		tv.setLines(1);
		return tv;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHold viewHold;
		// Each row builds its own strip, B超 cell, background and column views, so a recycled
		// view is not reused.
		convertView = null;
		if (convertView== null) 
		{
			viewHold=new ViewHold();
			// Column count comes from row 0, so every row of `bigTable` (and of `isHealthy`) must
			// have at least that many entries, or the column loops throw.
			viewHold.textArray=new TextView[MedSubTableActivity.bigTable[0].length];
			viewHold.textArray2=new TextView[MedSubTableActivity.bigTable[0].length];
			viewHold.indicatorArry=new TextView[MedSubTableActivity.bigTable[0].length];
			viewHold.relaLyout=new LinearLayout[MedSubTableActivity.bigTable[0].length];
			convertView=LayoutInflater.from(context).inflate(R.layout.layout_right_item,null);
			// Even rows get a grey background and odd rows white, giving alternating stripes.
			if (position%2==0)
			{
				convertView.setBackgroundResource(R.color.grey_2);
			}
			else 
			{
				convertView.setBackgroundResource(R.color.white);
			}	
			
			layout=(LinearLayout) convertView.findViewById(R.id.right_item);
			
			//分条
			layoutCadence=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.linearlayout_right_cadence, null);
			layoutCadence.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			135,  resources.getDisplayMetrics()));
			
			// `indicatorDetailsItems` must have an entry for every table row, since the same
			// position indexes both.
			IndicatorDetailsItem temp=context.indicatorDetailsItems.get(position);
			TextView text;
			LinearLayout.LayoutParams lp;
			// The strip always shows at least three slots. Blank, fully transparent placeholders
			// are used here so rows without history keep the same width.
			if (temp.medhis==null) {
				for (int i = 0; i < 3 ; i++) {
					text=new TextView(context);
					text.setText(" ");
					text.setMinWidth((int) px);  
					text.setAlpha(0);
					text.setTextSize(12);  
					text.setPadding(2, 10, 2, 10);  
					text.setGravity(Gravity.CENTER);  
					lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
					lp.setMargins(8, 0, 0, 0);  
					text.setLayoutParams(lp);  
					layoutCadence.addView(text);
				}
				
			}else{
			// Only entries whose progress is not "finish" are shown as badges.
			List<MedHis> medhisValid=new ArrayList<MedHis>();;
			for (int i = 0; i < temp.medhis.length; i++) {
				if(!temp.medhis[i].progress.equals("finish")){
					medhisValid.add(temp.medhis[i]);
				}
			}
			if (medhisValid.size()==0) {

				for (int i = 0; i < 3 ; i++) {
					text=new TextView(context);
					text.setText(" ");
					text.setMinWidth((int) px);  
					text.setAlpha(0);
					text.setTextSize(12);  
					text.setPadding(2, 10, 2, 10);  
					text.setGravity(Gravity.CENTER);  
					lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
					lp.setMargins(8, 0, 0, 0);  
					text.setLayoutParams(lp);  
					layoutCadence.addView(text);
				}
			}
			
			else{
				
				// With more than three valid entries the loop stops at `i == 2`, showing two
				// badges plus a "..." slot. With one to three it shows them all and pads with
				// placeholders. Example: 5 valid gives 2 badges + "..."; 2 valid gives 2 badges +
				// 1 placeholder.
				for (int i = 0; i < medhisValid.size()&&!(medhisValid.size()>3&&i==2); i++) {
					MedHis medHis=medhisValid.get(i);
					text=new TextView(context);
					text.setMinWidth((int) px);  
					text.setTextColor(Color.parseColor("#ffffff"));
					text.setTextSize(12);  
					text.setPadding(2, 10, 2, 10);  
					text.setGravity(Gravity.CENTER);  
					text.setText(medHis.week+"周");  
					lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  
						ViewGroup.LayoutParams.WRAP_CONTENT);  
					lp.setMargins(8, 0, 0, 0);  
					text.setLayoutParams(lp);  
					int roundRadius=5;
					
					
					// The medicine name must map in `TableUtil.colorMap` to a string that
					// `Color.parseColor` accepts, or this line throws.
					int fillColor =Color.parseColor(TableUtil.colorMap.get(medHis.medname));  
					GradientDrawable gd = new GradientDrawable();//创建drawable  
					gd.setColor(fillColor);  
					gd.setCornerRadius(roundRadius);  
					text.setBackgroundDrawable(gd);
					layoutCadence.addView(text);
				}
			
				if(medhisValid.size()>3)
				{
					text=new TextView(context);
					text.setMinWidth((int) px);  
					text.setGravity(Gravity.LEFT);  
					text.setText("...");  
					text.setTextSize(18);  
					text.setPadding(2, 10, 2, 10);  
					lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  
						ViewGroup.LayoutParams.WRAP_CONTENT);  
					lp.setMargins(8, 0, 0, 0);  
					text.setLayoutParams(lp);  
					layoutCadence.addView(text);
				}else{
				for (int i = 0; i < 3-medhisValid.size() ; i++) {
					text=new TextView(context);
					text.setText(" ");
					text.setMinWidth((int) px);  
					text.setAlpha(0);
					text.setTextSize(12);  
					text.setPadding(2, 10, 2, 10);  
					text.setGravity(Gravity.CENTER);  
					lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
					lp.setMargins(8, 0, 0, 0);  
					text.setLayoutParams(lp);  
					layoutCadence.addView(text);
				}
				}
				
			}
			}
			
			final int itemPosition=position;
			layoutCadence.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			layout.addView(layoutCadence);
			
			//B超
			Boolean hasB=false;
			// The B超 cell is shown if any `ltr` entry has type 1. Otherwise a grey "-" of at least
			// 50dp takes its place, so the columns after it stay aligned.
			for (int i = 0; i < context.indicatorDetailsItems.get(itemPosition).ltr.length; i++) {
				if(context.indicatorDetailsItems.get(itemPosition).ltr[i].type==1)
				{
					hasB=true;
					break;
				}
			}
			if(!hasB)
			{
				TextView textview=new TextView(context);
				textview.setTextSize(18);
				textview.setGravity(Gravity.RIGHT);
				textview.setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						50, resources.getDisplayMetrics()));
				textview.setPadding(5, 20, 5, 20);
				textview.setText("-");
				textview.setTextColor(Color.parseColor("#505050"));
				layout.addView(textview);
			}else{
				LinearLayout ll=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_b_chao, null);
				ll.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						50,  resources.getDisplayMetrics()));
				ll.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				layout.addView(ll);
			}
			for (int i = 0; i < viewHold.textArray.length; i++)
			{
				// Plain values get one fixed-width TextView. Values with "E" get a 130dp-wide,
				// right-aligned horizontal layout holding the base, a size-8 raised exponent and
				// the unit.
				if(!MedSubTableActivity.bigTable[position][i].contains("E"))
				{
					
					viewHold.textArray[i]=createTextView(15, (int) pxValue, false, false); // 单位：px
					layout.addView(viewHold.textArray[i]);
				}
				else
				{
					/*********动态设置xml****************/
					viewHold.textArray[i]=createTextView(15, 0, false, false);
					
					LayoutParams params=new LayoutParams((int) pxValue,LayoutParams.WRAP_CONTENT);
					viewHold.relaLyout[i] = new LinearLayout(context);  
					viewHold.relaLyout[i].setGravity(Gravity.CENTER);  
					viewHold.relaLyout[i].setHorizontalGravity(Gravity.RIGHT);
					viewHold.relaLyout[i].setLayoutParams(params);
					/*********动态设置xml****************/
					
					viewHold.relaLyout[i].addView(viewHold.textArray[i]);
					viewHold.indicatorArry[i] = createTextView(8, 0, true, false);
					viewHold.relaLyout[i].addView(viewHold.indicatorArry[i]);
					viewHold.textArray2[i] =createTextView(15, 0, false, true);
					viewHold.relaLyout[i].addView(viewHold.textArray2[i]);
					layout.addView(viewHold.relaLyout[i]);
				}
			}
			convertView.setTag(viewHold);
		}else
		{
			viewHold=(ViewHold) convertView.getTag();
		}
		// Runs for every row to set text and colour. It reads the same table cell as the build
		// loop above, so the "E" check must match it for the exponent and unit views to exist.
		for (int i = 0; i < viewHold.textArray.length; i++)
		{
			// values like "<base>E<exponent>U<unit>" are shown as base×10^exponent unit
			if(MedSubTableActivity.bigTable[position][i].contains("E"))
			{
				String num=MedSubTableActivity.bigTable[position][i];
				// The value must contain a "U" after the "E", or the substrings throw. Example:
				// "3.5E9U/L" gives base "3.5×10", exponent "9" and unit "/L".
				String baseNum = num.substring(0,num.indexOf("E")); 
				String indicatorNum = num.substring(num.indexOf("E")+1,num.indexOf("U"));
				String unit = num.substring(num.indexOf("U")+1);  
				
				baseNum = baseNum+"×10";
				
				viewHold.textArray[i].setText(baseNum);
				viewHold.indicatorArry[i].setText(indicatorNum);
				viewHold.textArray2[i].setText(unit);
				
				// Estimates the width as 20px per character plus 5, with surrounding whitespace
				// trimmed. Example: "/L" + "3.5×10" + "9" is 9 characters, so 9×20+5 = 185. That
				// is under 260 at density 2.0, so the unit is kept; otherwise it is replaced by
				// "...".
				int myLenth=TextUtils.getTrimmedLength(unit+baseNum+indicatorNum)*(int)20+5;
				if(myLenth>pxValue)
				{
					viewHold.textArray2[i].setText("...");
				}
			}else
			{
				viewHold.textArray[i].setText(MedSubTableActivity.bigTable[position][i]);
			}
			
			final int column=i;
			viewHold.textArray[i].setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
				}
			});
			// A cell of exactly "-" is grey. Otherwise `isHealthy` value 1 gives black and any
			// other value red; for "E" cells, exponent and unit get the same colour.
			if("-".equals(MedSubTableActivity.bigTable[position][column]))
			{
				viewHold.textArray[i].setTextColor(Color.parseColor("#505050"));
			}else if(MedSubTableActivity.isHealthy[position][i]==1)
			{
				setTextColor(Color.BLACK, viewHold, i);
			}else
			{
				setTextColor(Color.RED, viewHold, i);
			}
			
		}
		return convertView;
	}
	
	/**
	 * A non-null `relaLyout` entry marks an "E" column, the only case where the exponent and unit
	 * views exist to recolour.
	 */
	private void setTextColor(int color,ViewHold viewHold ,int i)
	{
		viewHold.textArray[i].setTextColor(color);
		if(viewHold.relaLyout[i]!=null)
		{
			viewHold.indicatorArry[i].setTextColor(color);
			viewHold.textArray2[i].setTextColor(color);
		}
	}



		  /**
		   * Non-static inner class, so it reads the outer adapter's activity through `context`. It
		   * lists all `medhis` entries of row `vert_position`, including finished ones, unlike the
		   * badge strip.
		   */
		  public class MenuListSubAdapter  extends BaseAdapter {
			  protected Activity activity;
			  protected int vert_position;

			  public MenuListSubAdapter(Activity activity,int pt) {
			    this.activity=activity;
			    vert_position = pt;
			  }

			  @Override
			  public View getView(int position, View convertView, ViewGroup parent) {
				  MedHis mh = context.indicatorDetailsItems.get(vert_position).medhis[position];
				  // Entries differ in layout, week text and status image, so a recycled view is not reused.
				  convertView = null;
				  if(convertView==null)
				  {
					  // "ongoing" shows "第N周" without an image, "start" shows "开始" with the begin
					  // icon, and "finish" shows "停药" with the stop icon. The lines after this
					  // branch need one of these three to have inflated a view.
					  if(mh.progress.equals("ongoing"))
					  {
						  convertView= LayoutInflater.from(activity)  
				                   .inflate(R.layout.pop_listitem, parent,  
				                           false);  
							TextView tv = (TextView) convertView.findViewById(R.id.medweek_text);
							tv.setText("第"+context.indicatorDetailsItems.get(vert_position).medhis[position].week+"周");
					    }else if(mh.progress.equals("start"))
					    {
					    	 convertView= LayoutInflater.from(activity)  
					                   .inflate(R.layout.pop_listitem_withimage, parent,  
					                           false); 
					    	 ImageView im = (ImageView) convertView.findViewById(R.id.medicin_status_image);
					    	 TextView tv = (TextView) convertView.findViewById(R.id.medweek_text);
					    	 tv.setText("开始");
					    	 im.setBackgroundResource(R.drawable.begin);
					    }else if(mh.progress.equals("finish"))
					    {
					    	convertView = LayoutInflater.from(activity)  
					                   .inflate(R.layout.pop_listitem_withimage, parent,  
					                           false); 
					    	  ImageView im = (ImageView) convertView.findViewById(R.id.medicin_status_image);
					    	 TextView tv = (TextView) convertView.findViewById(R.id.medweek_text);
					    	 tv.setText("停药");
					    	 im.setBackgroundResource(R.drawable.stop);
					    }
				  }
				  
				  // Every layout has `medweek_text`, which gets the medicine's colour as a rounded
				  // badge like those in the row strip.
				  TextView tv = (TextView) convertView.findViewById(R.id.medweek_text);
				  TextView tv2 = (TextView) convertView.findViewById(R.id.medname_text);
				  tv2.setText(context.indicatorDetailsItems.get(vert_position).medhis[position].medname);
				  
				  
				  	int roundRadius=5;
					int fillColor =Color.parseColor(TableUtil.colorMap.get(mh.medname));  
					GradientDrawable gd = new GradientDrawable();//创建drawable  
					gd.setColor(fillColor);  
					gd.setCornerRadius(roundRadius);  
					tv.setBackgroundDrawable(gd); 
				  
			    
			    return convertView;
			  }

			  /**
			   * Observers are never stored, so data-change notifications from this adapter reach
			   * no list.
			   */
			  @Override
			  public void registerDataSetObserver(DataSetObserver observer) {
			    //Do Nothing
			  }

			  @Override
			  public void unregisterDataSetObserver(DataSetObserver observer) {
			    //Do Nothing
			  }

			  @Override
			  public int getCount() {
			    return context.indicatorDetailsItems.get(vert_position).medhis.length;
			  }

			  @Override
			  public Object getItem(int position) {
			    return null;
			  }

			  @Override
			  public long getItemId(int position) {
			    return -1L;
			  }

			  @Override
			  public int getViewTypeCount() {
			    return 1;
			  }

			  @Override
			  public int getItemViewType(int position) {
			    return 0;
			  }

			  @Override
			  public boolean hasStableIds() {
			    return false;
			  }

			  @Override
			  public boolean isEmpty() {
			    // Reports non-empty even when the row has no `medhis` entries.
			    return false;
			  }

			  @Override
			  public boolean areAllItemsEnabled() {
			    return true;
			  }

			  @Override
			  public boolean isEnabled(int position) {
			    return true;
			  }

			}
		
		}

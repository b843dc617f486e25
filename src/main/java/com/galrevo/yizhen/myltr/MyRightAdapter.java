/*
 * Turns each row of the static TableUtil.bigTable grid into a horizontal row of cells for a list,
 * and colors each cell by TableUtil.isHealthy. getView builds a row's views once and stores them
 * in a ViewHold tag. A later bind reuses them and only resets text, colors and listeners;
 * sameStructure decides whether a recycled view can be reused at all. Row data is read from
 * several TableUtil fields by the same row position, so indicatorDetailsItems and isHealthy must
 * stay aligned with bigTable. Cell clicks go through clicksubTable, which fills popup widgets
 * owned by the host activity; a nested MenuListAdapter lists one row's medication history.
 */
package com.galrevo.yizhen.myltr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.IndexDetails;
import com.galrevo.yizhen.client.entity.IndicatorDetailsItem;
import com.galrevo.yizhen.client.entity.MedHis;
import com.galrevo.yizhen.model.YizhenTableRep;
import com.galrevo.yizhen.util.GsonTools;
import com.galrevo.yizhen.util.TableUtil;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 大表的右边部分adapter.
 */
public class MyRightAdapter extends BaseAdapter {
	
	
	
	/**
	 * Row container of the view being built at the moment. It is reassigned each time getView
	 * creates a new row view and is only used during that build.
	 */
	private LinearLayout layout;
	/**
	 * Cadence strip being built for the current new row view, reassigned on each build like
	 * layout.
	 */
	private LinearLayout layoutCadence;
	
	/**
	 * Host activity whose popup widgets clicksubTable writes to. The constructor casts to it, so
	 * any other Context throws ClassCastException.
	 */
	private YizhenMedBigTableActivity context;
	private Resources resources;
	private float px;//单个textview的宽度
	private float px2;//用药包裹字符串的linearlayout的宽度
	/**
	 * Fixed cell width in pixels, shared by plain cells, scientific-notation containers and the
	 * unit-truncation check in getView.
	 */
	private float pxValue;//规定每个item的宽度。
	
	/**
	 * Converts the dp sizes to pixels once using the display density; for example 130dp at density
	 * 2.0 gives pxValue = 260.
	 */
	public MyRightAdapter(Context context){
		
		this.context=(YizhenMedBigTableActivity) context;
		resources=context.getResources();
		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, resources.getDisplayMetrics());
		px2= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
		pxValue=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, resources.getDisplayMetrics());
	}
	
	@Override
	public int getCount() {
		// A null table counts as empty, so the list asks for no views until bigTable is set.
		return (TableUtil.bigTable!=null)?TableUtil.bigTable.length:0;
	}

	@Override
	public Object getItem(int position) {
		return (TableUtil.bigTable!=null)?TableUtil.bigTable[position]:null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses a row view for bigTable[position], then binds every cell's text, color and
	 * click listener. Building happens only when no compatible recycled view exists.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold=null;
		// A recycled view is dropped when its cell layout or report-button choice no longer
		// matches this row, so a new one is built.
		if(convertView!=null&&!sameStructure((ViewHold) convertView.getTag(),position)){
			convertView=null;
		}
		if(convertView==null){
			viewHold=new ViewHold();
			// Arrays are sized from the first row, so every row must have the same column count
			// and the table must have at least one row.
			viewHold.textArray=new TextView[TableUtil.bigTable[0].length];
			viewHold.textArray2=new TextView[TableUtil.bigTable[0].length];
			viewHold.indicatorArry=new TextView[TableUtil.bigTable[0].length];
			viewHold.relaLyout=new LinearLayout[TableUtil.bigTable[0].length];
			convertView=LayoutInflater.from(context).inflate(R.layout.layout_right_item, null);
			// Row background alternates by the position the view was created for.
			if(position%2==0){
				convertView.setBackgroundResource(R.color.grey_2);
			}
			else{
				convertView.setBackgroundResource(R.color.white);
			}
			layout=(LinearLayout) convertView.findViewById(R.id.right_item);
			//用药预览按钮
			layoutCadence=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.linearlayout_right_cadence, null);
			layoutCadence.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, resources.getDisplayMetrics()));
			// Builds a strip of three slots from this row's medication history.
			IndicatorDetailsItem temp=TableUtil.indicatorDetailsItems.get(position);
			if(temp.medhis==null){
				for(int i=0;i<3;i++){
					TextView text=new TextView(context);
					text.setText(" ");
					text.setMinWidth((int) px);
					text.setAlpha(0);
					text.setTextSize(12);
					text.setPadding(2,10,2,10);
					text.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
			     			 LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			     	 lp.setMargins(8, 0, 0, 0);
			          text.setLayoutParams(lp); 
			          layoutCadence.addView(text);
				}
				
			}
			
			else{
				List<MedHis> medhisValid=new ArrayList<MedHis>();
				//有效用药数据
				int i;
				for(i=0;i<temp.medhis.length;i++){
					// Entries whose progress is "finish" are left out; progress must be non-null
					// on every entry.
					if(!temp.medhis[i].progress.equals("finish")){
						medhisValid.add(temp.medhis[i]);
					}
				}
				// With no valid entries, three invisible blank slots keep the strip at its usual
				// width.
				if(medhisValid.size()==0){
					for(i=0;i<3;i++){
						TextView text=new TextView(context);
						text.setText(" ");
						text.setMinWidth((int) px);
						text.setAlpha(0);
						text.setTextSize(12);
						text.setPadding(2,10,2,10);
						text.setGravity(Gravity.CENTER);
						LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
				     			 LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				     	 lp.setMargins(8, 0, 0, 0);
				          text.setLayoutParams(lp); 
				          layoutCadence.addView(text);
					}
				}
				else{
					for(i=0;i<medhisValid.size();i++){
						// With more than three valid entries, only two chips are drawn and a "..."
						// slot follows. Otherwise every entry gets a chip and blanks fill up to
						// three. Example: five entries give two chips plus "..."; two entries give
						// two chips plus one blank.
						if(medhisValid.size()>3&&i==2){
							break;
						}
						else{
							MedHis medHis=medhisValid.get(i);
							TextView text=new TextView(context);
							text.setMinWidth((int) px);
							text.setTextColor(Color.parseColor("#ffffff"));
							text.setTextSize(12);
							text.setPadding(2, 10, 2, 10);
							text.setGravity(Gravity.CENTER);
							text.setText(medHis.week+"周");
							LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
					     			 LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					     	 lp.setMargins(8, 0, 0, 0);
					          text.setLayoutParams(lp);
							int roundRadius = 5; // 圆角半径
							// TableUtil.colorMap must hold a color string for each medicine name,
							// or parseColor fails on null.
							int fillColor = Color.parseColor(TableUtil.colorMap.get(medHis.medname));//内部填充颜色
							GradientDrawable gd = new GradientDrawable();//创建drawable
							gd.setColor(fillColor);
							gd.setCornerRadius(roundRadius);
							text.setBackgroundDrawable(gd);
						    layoutCadence.addView(text);//添加到整体的view
						}
						
					}
					if(medhisValid.size()>3){
						TextView text=new TextView(context);
						text.setMinWidth((int) px);
						text.setGravity(Gravity.LEFT);
						text.setText("...");
						text.setTextSize(18);
						text.setPadding(2,10,2,10);
						LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
				     			 LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				     	  lp.setMargins(8, 0, 0, 0);
				          text.setLayoutParams(lp);
				          layoutCadence.addView(text);
					}
					else{
						for(i=0;i<3-medhisValid.size();i++){
							TextView text=new TextView(context);
							text.setText(" ");
							text.setMinWidth((int) px);
							text.setAlpha(0);
							text.setTextSize(12);
							text.setPadding(2,10,2,10);
							text.setGravity(Gravity.CENTER);
							LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
					     			 LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					     	 lp.setMargins(8, 0, 0, 0);
					          text.setLayoutParams(lp); 
					          layoutCadence.addView(text);
						}
					}
				}
			}
			
		     final int rowIndex=position;
		     // Captured so the report listener below can read the row the view currently shows.
		     final ViewHold holder=viewHold;
		    
			 
			layoutCadence.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			           }
			});
			
			
			// A row gets a clickable report cell only if some ltr entry has type 1; otherwise a
			// grey "-" is shown. The flag is stored so sameStructure can compare it on reuse.
			Boolean hasB=false;
			for(int i=0;i<TableUtil.indicatorDetailsItems.get(rowIndex).ltr.length;i++){
				if(TableUtil.indicatorDetailsItems.get(rowIndex).ltr[i].type==1){
					hasB=true;
					break;
				}
			}
			viewHold.hasB=hasB;
			 if(!hasB){
				 TextView textview=new TextView(context);
				 textview.setTextSize(18);
				 textview.setGravity(Gravity.RIGHT);
				 textview.setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics()));
				 textview.setPadding(5, 20, 5, 20);
				 textview.setText("-");
				 textview.setTextColor(Color.parseColor("#505050"));
				 layout.addView(textview);
			 }
			 
			 else{
				 LinearLayout ll=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_b_chao,null );
				 ll.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics()));
				 ll.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reads holder.row at click time rather than the creation position,
						// because the view may since have been recycled for another row.
						int rowIndex=holder.row;
						int chosenLtr=0;
						for(int i=0;i<TableUtil.indicatorDetailsItems.get(rowIndex).ltr.length;i++){
							if(TableUtil.indicatorDetailsItems.get(rowIndex).ltr[i].type==1){
								chosenLtr=i;
								break;
							}
						}
						// The first type-1 entry is turned into JSON and back into a
						// YizhenTableRep so its fields can be passed as Intent extras.
						String arg0=MyJSONParser.parseObjectToJSONClass(TableUtil.indicatorDetailsItems.get(rowIndex).ltr[chosenLtr]).toString();
						Intent intent=new Intent(context, YizhenRepSucPicDetailActivity.class);
						YizhenTableRep bean=GsonTools.changeGsonToBean(arg0, YizhenTableRep.class);
				    	
				    	
				    	intent.putExtra("id", bean.id);
				    	intent.putExtra("createtime", bean.createtime);
				    	intent.putExtra("testtime", bean.testtime);
				    	intent.putExtra("hosname", bean.hosname);
						intent.putExtra("pic", bean.pic);
						context.startActivity(intent);
					}
				});
				 layout.addView(ll);
			 }
			
			for(int i=0;i<viewHold.textArray.length;i++){
				// A cell containing "E" is built as three views in a fixed-width row: mantissa,
				// raised exponent and unit. Any other cell is one fixed-width text view. This
				// structure is fixed when the row view is created; a recycled view whose structure
				// differs is rebuilt, otherwise reuse only refreshes text, colors and listeners.
				if(TableUtil.bigTable[position][i].contains("E")){//科学计数法形式的数值
					// The mantissa and unit take size 15 and wrap content. The exponent is size 8
					// with only bottom padding, which lifts it above the baseline.
					viewHold.textArray[i]=createTextView(15, 0,false,false);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int) pxValue,LinearLayout.LayoutParams.WRAP_CONTENT);
					viewHold.relaLyout[i]=new LinearLayout(context);
					viewHold.relaLyout[i].setGravity(Gravity.CENTER);
					viewHold.relaLyout[i].setHorizontalGravity(Gravity.RIGHT);
					viewHold.relaLyout[i].setLayoutParams(params);
					viewHold.relaLyout[i].addView(viewHold.textArray[i]);
					viewHold.indicatorArry[i]=createTextView(8, 0,true,false);
					viewHold.relaLyout[i].addView(viewHold.indicatorArry[i]);
					viewHold.textArray2[i]=createTextView(15, 0,false,true);
					
					
					viewHold.relaLyout[i].addView(viewHold.textArray2[i]);
					layout.addView(viewHold.relaLyout[i]);
				}
				else{
					viewHold.textArray[i]=createTextView(15, (int)pxValue,false,false);
					layout.addView(viewHold.textArray[i]);
				}
			}
			convertView.setTag(viewHold);
		}
		else{
			viewHold=(ViewHold) convertView.getTag();
		}
		// Updated on every bind so listeners that read the holder see the row now shown.
		viewHold.row=position;

		for(int i=0;i<viewHold.textArray.length;i++){
			String num;
			String baseNum;
			String indicatorNum;
			String unit;
			if(TableUtil.bigTable[position][i].contains("E")){
				num=TableUtil.bigTable[position][i];
				// Splits a cell of the form mantissa E exponent U unit. For example "1.2E3Ug/L"
				// gives "1.2×10", exponent "3" and unit "g/L". A "U" must follow the "E", or
				// substring throws.
				baseNum=num.substring(0, num.indexOf("E"));
				indicatorNum=num.substring(num.indexOf("E")+1, num.indexOf("U"));
				unit=num.substring(num.indexOf("U")+1);
				baseNum=baseNum+"×10";
				viewHold.textArray[i].setText(baseNum);
				viewHold.indicatorArry[i].setText(indicatorNum);
				viewHold.textArray2[i].setText(unit);
				// Rough width check at 20 px per character plus 5. With pxValue 260, "1.2×10", "3"
				// and "g/L" total 10 characters, giving 205, so the unit stays. With 13 characters
				// the total is 265, and the unit becomes "...".
				if((TextUtils.getTrimmedLength(unit+baseNum+indicatorNum)*20+5) >(int) pxValue){
					viewHold.textArray2[i].setText("...");
				}
				Log.i("width1",String.valueOf(TextUtils.getTrimmedLength(unit+baseNum+indicatorNum)));
				Log.i("widthAll",String.valueOf((int) pxValue));
			}
			else{
				viewHold.textArray[i].setText(TableUtil.bigTable[position][i]);
			}
			
			final int j=i;
			final int rowIndex=position;
			
			// Scientific cells take clicks on their whole container; plain cells take them on the
			// single text view. Both pass the row and column to clicksubTable.
			if(viewHold.relaLyout[i]!=null){
				viewHold.relaLyout[i].setOnClickListener(new View.OnClickListener() {
			          public void onClick(View v) {
			              clicksubTable(rowIndex,j);
			          }
			        });
			}
			
			else{
				viewHold.textArray[i].setOnClickListener(new View.OnClickListener() {
			          public void onClick(View v) {
			              clicksubTable(rowIndex,j);
			          }
			        });
			}
			
			
			// "-" cells are always grey. Other cells are black when isHealthy holds 1 and red for
			// any other value.
			if("-".equals(TableUtil.bigTable[position][j])){
				viewHold.textArray[i].setTextColor(Color.parseColor("#505050"));
			}
			else{
				if(TableUtil.isHealthy[position][i]==1){
					setTextColor(Color.BLACK,viewHold,i);
				}
				else{
					setTextColor(Color.RED,viewHold,i);
				}
			}
			
		}
		
		return convertView;
	}
	
	
	/**
	 * Per-row view cache. textArray holds the whole text or the mantissa, indicatorArry the
	 * exponent and textArray2 the unit. relaLyout is non-null only for scientific-notation
	 * columns, and hasB records whether the report cell was built.
	 */
	class ViewHold{
		TextView[] textArray;
		TextView[] textArray2;
		TextView[] indicatorArry;
		LinearLayout[] relaLyout;
		boolean hasB;
		int row;
	}
	
	
	
	/**
	 * Lists every medhis entry of row vert_position, including finished ones, choosing a layout by
	 * each entry's progress value.
	 */
	public class MenuListAdapter extends BaseAdapter {

		protected Activity activity;
		protected int vert_position;
		
		
		
		public MenuListAdapter(Activity activity,int vert_position) {
			this.activity=activity;
			this.vert_position=vert_position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		MedHis mh=TableUtil.indicatorDetailsItems.get(vert_position).medhis[position];
			 // A view is reused only if its tag is the same MedHis object. A view holding a
			 // different entry is rebuilt, because the layout depends on progress.
			 if(convertView==null||convertView.getTag()!=mh){
				 if(mh.progress.equals("ongoing")){
					 convertView = LayoutInflater.from(activity)  
		                       .inflate(R.layout.pop_listitem, parent, false); 
					 ((TextView) convertView.findViewById(R.id.medweek_text)).setText("第"+TableUtil.indicatorDetailsItems.get(vert_position).medhis[position].week+"周");
				 }
				 else if(mh.progress.equals("start")){
					 convertView = LayoutInflater.from(activity)  
		                       .inflate(R.layout.pop_listitem_withimage, parent, false); 
					 ImageView im=(ImageView) convertView.findViewById(R.id.medicin_status_image);
					 ((TextView) convertView.findViewById(R.id.medweek_text)).setText("开始");
					 im.setBackgroundResource(R.drawable.begin);
				 }
				 else if(mh.progress.equals("finish")){
					 convertView = LayoutInflater.from(activity)  
		                       .inflate(R.layout.pop_listitem_withimage, parent, false); 
					 ImageView im=(ImageView) convertView.findViewById(R.id.medicin_status_image);
					 ((TextView) convertView.findViewById(R.id.medweek_text)).setText("停药");
					
					 im.setBackgroundResource(R.drawable.stop);
				 }
				 convertView.setTag(mh);
			 }
			 TextView tv=(TextView) convertView.findViewById(R.id.medweek_text);
			 ((TextView) convertView.findViewById(R.id.medname_text)).setText(TableUtil.indicatorDetailsItems.get(vert_position).medhis[position].medname);
			 int roundRadius = 5; // 圆角半径
				// The week label's rounded background uses the medicine's color from
				// TableUtil.colorMap, reset on every bind.
				int fillColor = Color.parseColor(TableUtil.colorMap.get(mh.medname));//内部填充颜色
				GradientDrawable gd = new GradientDrawable();//创建drawable
				gd.setColor(fillColor);
				gd.setCornerRadius(roundRadius);
				tv.setBackgroundDrawable(gd);
		
			return convertView; 
		}
		

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		/**
		 * Always reports non-empty, even when the row has no medhis entries.
		 */
		@Override
		public boolean isEmpty() {
			return false;
		}

		/**
		 * No observer is kept, so notifyDataSetChanged on this adapter reaches no attached list.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			
		}

		@Override
		public int getCount() {
			return TableUtil.indicatorDetailsItems.get(vert_position).medhis.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

	}


	/**
	 * Fills and shows the detail popup for one cell, and points the popup's report button at this
	 * cell's row. Cells showing "-" do nothing.
	 */
	protected void clicksubTable(int rowIndex, int columnIndex) {
		
		
		
		
		if(!"-".equals(TableUtil.bigTable[rowIndex][columnIndex])){
			// The row's map must hold the column's indicator key for every non-"-" cell; otherwise
			// temp is null and the following lines throw.
			IndexDetails temp=TableUtil.indicatorDetailsItems.get(rowIndex).map.get(TableUtil.indicatorItems.get(columnIndex).key);
		context.popTitle.setText(TableUtil.indicatorItems.get(columnIndex).showname);
		context.popIndexTitle.setText(TableUtil.indicatorItems.get(columnIndex).showname);
		context.popRange.setText((temp.lowerlimit+"~"+temp.upperlimit)+" "+temp.unit);
		context.popValue.setText(temp.value+temp.unit);
		
		context.popType.setText(temp.categoryName);
		// The literal string "null" as hospital name is shown as 未能识别 instead.
		context.popHosp.setText(TableUtil.indicatorDetailsItems.get(rowIndex).hospitalName.equals("null")?"未能识别":TableUtil.indicatorDetailsItems.get(rowIndex).hospitalName);
		context.popDetail.setText(TableUtil.indicatorItems.get(columnIndex).description.replace("<p>", "").replace("</p>",""));
		
		
	
		
		
		// Starts the slide-in animation on the popup content before showing the popup at the
		// bottom of the screen.
		context.llPopupMeddetail.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
		 
		 View view = LayoutInflater.from(context).inflate(R.layout.layout_tab_view, null);
		 context.popMeddetail.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		 
		
		 
		
		 
		 
		// The button's listener is replaced on every cell click, so it always acts on the last
		// clicked cell.
		Button medltrBtn=(Button) context.popViewMeddetail.findViewById(R.id.visible_9) ;
		medltrBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts at 0, so the first ltr entry is opened when no entry matches the column
				// key.
				int chosenLtr=0;
				for(int i=0;i<TableUtil.indicatorDetailsItems.get(rowIndex).ltr.length;i++){
					if(TableUtil.indicatorItems.get(columnIndex).key.equals(TableUtil.indicatorDetailsItems.get(rowIndex).ltr[i])){
						chosenLtr=i;
						break;
					}
				}
				String arg0=MyJSONParser.parseObjectToJSONClass(TableUtil.indicatorDetailsItems.get(rowIndex).ltr[chosenLtr]).toString();
				Intent intent=new Intent(context, YizhenRepSucPicDetailActivity.class);
				YizhenTableRep bean=GsonTools.changeGsonToBean(arg0, YizhenTableRep.class);
		    	
		    	
		    	intent.putExtra("id", bean.id);
		    	intent.putExtra("createtime", bean.createtime);
		    	intent.putExtra("testtime", bean.testtime);
		    	intent.putExtra("hosname", bean.hosname);
				intent.putExtra("pic", bean.pic);
				context.startActivity(intent);
			}
		});
	    }
	}


	/**
	 * Reports whether a recycled holder fits this row: for each column, a scientific-notation
	 * container must exist exactly when the cell contains "E", and the report-button flag must
	 * match. The tag must be a ViewHold built from a table with the same column count.
	 */
	private boolean sameStructure(ViewHold viewHold,int position){
		for(int i=0;i<viewHold.textArray.length;i++){
			if(TableUtil.bigTable[position][i].contains("E")!=(viewHold.relaLyout[i]!=null)){
				return false;
			}
		}
		boolean hasB=false;
		for(int i=0;i<TableUtil.indicatorDetailsItems.get(position).ltr.length;i++){
			if(TableUtil.indicatorDetailsItems.get(position).ltr[i].type==1){
				hasB=true;
				break;
			}
		}
		return viewHold.hasB==hasB;
	}


	/**
	 * Applies one color to the cell's main text and, for scientific cells, also to its exponent
	 * and unit.
	 */
	private void setTextColor(int color,ViewHold viewHold,int i){
			viewHold.textArray[i].setTextColor(color);
			if(viewHold.relaLyout[i]!=null){
				viewHold.indicatorArry[i].setTextColor(color);
				viewHold.textArray2[i].setTextColor(color);
			}
		}
	
	
	/**
	 * Creates a right-aligned, single-line TextView ellipsized at the end. A non-zero width is
	 * fixed in pixels; zero leaves the width to wrap content.
	 */
	private TextView createTextView(int size,int width,boolean top,boolean right){
		TextView tv=new TextView(context);
		tv.setTextSize(size);
		tv.setGravity(Gravity.RIGHT);
		if(width!=0){
			tv.setWidth(width);
		}
		else{
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(params);
		}
		
		if(top){
			 // Exponent views get only bottom padding so their text sits higher than the mantissa
			 // beside them.
			 tv.setPadding(0, 0, 0, 30);
		}
		else{
			tv.setPadding(5, 20, 5, 20);
			
		}
		  tv.setSingleLine(true); 
		  tv.setEllipsize(TruncateAt.END); 
		  tv.setLines(1);
		
		return tv;
	}
	

	

}

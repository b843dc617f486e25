/*
 * Shows one indicator's history as a chart drawn into a bitmap, with a list of medication entries
 * underneath. onCreate reads the "caseid" and "json" extras, chooses a month row and its dropdown
 * labels by whether caseid is null, fills the action bar dropdown and parses the JSON into a
 * CurveInd. Each dropdown selection sets month and calls redraw, which runs prepareData (building
 * a ChartData through ChartHelper's static methods and its static month), then drawChart, then a
 * new list adapter. The dropdown position is saved and restored across instance state.
 */
package com.galrevo.yizhen.myltr;

import android.app.ActionBar;
import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.cruveind.CurveInd;
import com.galrevo.yizhen.client.entity.cruveind.MH;
import com.galrevo.yizhen.myltr.chart.ChartData;
import com.galrevo.yizhen.myltr.chart.ChartHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LTRChartActivity extends Activity implements
		ActionBar.OnNavigationListener {
	/**
	 * Row 0 is for a null caseid and runs ascending, row 1 runs descending; each row lines up
	 * index by index with the same row of DROPDOWN_STRINGS, so row 1 position 1 gives 24 months
	 * beside the label for 24.
	 */
	private static int[][] MONTH_VALUES = new int[][] {
		new int[] {6, 12, 24, 36},
		new int[] {36, 24, 12, 6}
	};
		
	private static String[][] DROPDOWN_STRINGS = new String[][] {
		new String[] {"最近6个月", "最近12个月", "最近24个月", "最近36个月"},
		new String[] {"最近36个月", "最近24个月", "最近12个月", "最近6个月"}
	};
	
	/**
	 * Static and reassigned in every onCreate, where it gives the opening month; the dropdown
	 * uses the row for this instance's caseid.
	 */
	private static int[] MONTH_VALUE;
	/**
	 * Static like MONTH_VALUE and reassigned in each onCreate; it is the array the dropdown
	 * adapter shows.
	 */
	private static String[] dropdownValues;	
	/**
	 * Index 0 of the chosen row, so the opening month is 6 without a caseid and 36 with one.
	 */
	private static int MONTH_DEFAULT = 0;
	
	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * current dropdown position.
	 */
	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	
	/**
	 * Month count for the current dropdown choice, copied into ChartHelper.month by prepareData.
	 */
	private int month;
	private CurveInd ind;
	private String caseid;
	
	/**
	 * Replaced on every prepareData; drawChart reads only this object's arrays and flags.
	 */
	private ChartData chartData;
	
	private ImageView canvas;
	private TextView unit;
	private TextView name;
	
	/*prepare data from ind and month*/
	private void prepareData() {
		// A fresh ChartData per call, so the arrays of an earlier period are never mixed into the
		// new one.
		chartData = new ChartData();
		
		// ChartHelper is driven through static members; month is assigned to it rather than
		// passed, so it holds the latest selection for the calls that follow.
		ChartHelper.initMedColor(ind);
		
		// initialize month
		ChartHelper.month = month;
		
		//get xaxis and xdate array		
		ChartHelper.getDateArrayACE(chartData, ind);
		
		//get value array		
		ChartHelper.getValueArrayByX(chartData, ind);
		//get yaxis		
		ChartHelper.getYAxisACE(chartData, ind);
	}

	/**
	 * Maps a value v to y = (v - ymin)/(ymax - ymin)*(ytop - ybottom) + ybottom, so ymin lands on
	 * the axis and ymax on ytop; scientific axes use logs of both sides instead.
	 */
	private void drawChart() {
		//the (0,0) is the top-left corner
		// y grows from top to bottom
		name.setText(ind.name);
		unit.setText(ind.unit);
		System.out.println("h="+canvas.getHeight()+" w="+canvas.getWidth());
			
		Point sizeP = new Point();
		getWindowManager().getDefaultDisplay().getSize(sizeP);
		
		int maxLenOfYAxis = 0;
		
	    // the generate bitmap's w=width h=width/4*3
		final int width = sizeP.x;
		// Integer division runs first: width 1080 gives 270*3 = 810, and width 1081 also gives
		// 810.
		final int height = width/4*3;
		System.out.println("display h="+sizeP.y+" w="+sizeP.x);
	    // ARGB_8888 with drawColor(0) leaves the background fully transparent.
	    Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);      
	    Canvas cTemp = new Canvas(newb);    
	    cTemp.drawColor(0);
	    
	    // get max str len
		
    	if (chartData.yaxisIsYinyang) {
			// A yin/yang axis only shows the two one-character labels, so their length is fixed at
			// 2.
			maxLenOfYAxis = 2;
		} else {
			for (int i=0; i<chartData.yaxis.length; i++) {
				maxLenOfYAxis = Math.max(maxLenOfYAxis, chartData.yaxis[i].valuestr.length());
			}
		}
		
		Bitmap sample = BitmapFactory.decodeResource(getResources(), R.drawable.square_black);
		// The sample icon's width serves as the size of every marker bitmap drawn below.
		final int iconsize = sample.getWidth();
		
	    // Fonts scale with screen width against 1080: at 1080 they are 37 and 33, at 720 they are
	    // 24 and 22 after truncation.
	    final int xfontsize = (int)(37.0 * width/1080);
	    final int yfontsize = (int)(33.0 * width/1080);
	    // if more than 7 characters, adjust the left margin
	    final float xMarginLeft = iconsize/2+ 130.0f * width/1080 + (maxLenOfYAxis-7)*yfontsize/4;
	    final float xMarginRight = 50.0f;
	    final float xMarginBottom = 10.0f;

		//cal x axis coordinate
		float[] xcoor = new float[chartData.xaxis.length];
		for (int i=0; i<xcoor.length; i++) {
			// Spreads the x labels evenly from xMarginLeft to width - xMarginRight: width 1080,
			// margins 150 and 50, five labels give 150, 370, 590, 810, 1030.
			xcoor[i] = ((width - xMarginLeft - xMarginRight)/(xcoor.length-1))*i + xMarginLeft;
		}
		
		// At width 1080 (height 810, x font 37) the plot runs from ybottom 726 up to ytop 55.5,
		// leaving room below for the x labels.
		final double ybottom = height - xMarginBottom - xfontsize*2;
		final double ytop = xfontsize*1.5;
		final double loglen = Math.log(chartData.ymax) - Math.log(chartData.ymin);//for scientific notation only
		final double len = chartData.ymax - chartData.ymin;
		
		final float oriX = 0;
		final float oriY = (float)(ybottom);
		
		// Yin sits a quarter and yang three quarters of the way up; with the numbers above,
		// 558.375 and 223.125.
		final float yinY = (float)(ybottom + (ytop - ybottom) * 0.25f);
		final float yangY = (float)(ybottom + (ytop - ybottom) * 0.75f);
		
		Paint p = new Paint();
	

		String familyName = "宋体";
		Typeface font = Typeface.create(familyName, Typeface.NORMAL);
		p.setColor(Color.BLACK);   
		p.setTypeface(font);
		p.setTextSize(xfontsize); 
		
		//draw ref (shadow area)
		p.setTextAlign(Paint.Align.CENTER);	
		
		double uy; //upper y
		// yrefdir 2 means no upper bound, so the band reaches ytop; yrefdir 1 means no lower
		// bound, so it reaches the axis; any other value uses both bounds.
		if (chartData.yrefdir != 2) {
			if (chartData.yaxisIsScientfic) {
				// up is ref high
				uy = (float)((Math.log(chartData.yrefhigh) - Math.log(chartData.ymin))/loglen*(ytop-ybottom)+ybottom);
				
			} else {
				// up is ref high
				uy = (float)((chartData.yrefhigh - chartData.ymin)/len*(ytop-ybottom)+ybottom);
			}
		} else {
			// up is up
			uy = ytop;
		}
		
		double ly; //lower y
		if (chartData.yrefdir != 1) {
			if (chartData.yaxisIsScientfic) {
				// down is ref low
				ly = (float)((Math.log(chartData.yreflow)-Math.log(chartData.ymin))/loglen*(ytop-ybottom)+ybottom);
				
			} else {
				// down is ref low
				ly = (float)((chartData.yreflow-chartData.ymin)/len*(ytop-ybottom)+ybottom);
			}
		} else {
			// down is bottom
			ly = oriY;
		}
		
		// !! the ly can't lower than the x axis!!
		if (ly > oriY) ly = oriY;
		
		// draw ref area
		Paint p2 = new Paint(p);
		p2.setStyle(Paint.Style.FILL);
		// Alpha 40 of 255 gives a faint fill across the full width, margin included; ly is clamped
		// to the axis just above so the band never covers the x labels.
		p2.setARGB(40, 58, 180, 167); //0 - 255
		
		System.out.println("ref area uy="+uy+" ly="+ly);
		cTemp.drawRect(0, (float)uy, width, (float)ly, p2);
		
		// draw xaxis labels only when the caseid is null
		if (caseid == null) {
			// Labels are drawn centred on each xcoor only when no caseid was passed.
			for (int i=0; i<chartData.xaxis.length; i++) {
				cTemp.drawText(chartData.xaxis[i], xcoor[i], height-xMarginBottom-xfontsize*0.9f, p);  
	        }
		
		}

        p.setTextAlign(Paint.Align.RIGHT);
        p.setTextSize(yfontsize);
        p.getFontMetrics();
        if (chartData.yaxisIsYinyang) {
        	// Right-aligned to end just left of the first x position, at the same heights the data
        	// points use.
        	cTemp.drawText("阳", xcoor[0]-iconsize/2-1, yangY, p);
        	cTemp.drawText("阴", xcoor[0]-iconsize/2-1, yinY, p);
        } else if (chartData.yaxisIsScientfic){
        	// Index 0, the bottom tick, is skipped; each other tick gets a "10" and then a smaller
        	// exponent i*2+1 raised half a font, so four entries give 10^3, 10^5 and 10^7 from the
        	// index rather than from yaxis values.
        	for (int i=1; i<chartData.yaxis.length; i++) {	        		
    			cTemp.drawText("10", xcoor[0]-yfontsize*2, (float)((double)i/(chartData.yaxis.length-1)*(ytop-ybottom)+ybottom+yfontsize/2), p);
    		}
        	p.setTextSize(yfontsize/2+2);
        	p.setTextAlign(Paint.Align.LEFT);
        	for (int i=1; i<chartData.yaxis.length; i++) {
    			cTemp.drawText((i*2+1)+"", xcoor[0]-yfontsize*2, (float)((double)i/(chartData.yaxis.length-1)*(ytop-ybottom)+ybottom), p);
    		}
        } else {
    		// Skips the bottom tick and drops each baseline by half a font so the label centres on
    		// its tick.
    		for (int i=1; i<chartData.yaxis.length; i++) {	        		
    			cTemp.drawText(""+chartData.yaxis[i].valuestr, xcoor[0]-iconsize/2-1, (float)((double)i/(chartData.yaxis.length-1)*(ytop-ybottom)+ybottom+yfontsize/2), p);
    		}
        }
	    // The x axis runs the whole bitmap width at ybottom.
	    cTemp.drawLine(oriX, oriY, width, oriY,p);//画线
	    
	    //+++++++++begin draw reference line+++++++++++++
	    
	    p.setPathEffect(new DashPathEffect(new float[]{15, 5},/*虚线的循环节*/0));//创建一个虚线的
	    p.setStrokeWidth(3f);
	    p.setStyle(Paint.Style.STROKE);
	    
	    float ty;
		
		//high line
	    if (chartData.yrefdir != 2) {			
			Path path = new Path();
			float ty1;
			if (chartData.yaxisIsScientfic) {
				// up is ref high
				ty1 = (float)((Math.log(chartData.yrefhigh) - Math.log(chartData.ymin))/loglen*(ytop-ybottom)+ybottom);
				
			} else {
				// up is ref high
				ty1 = (float)((chartData.yrefhigh - chartData.ymin)/len*(ytop-ybottom)+ybottom);
			}
			// Reference lines start at xMarginLeft, unlike the shaded band, which starts at 0.
			path.moveTo(xMarginLeft, ty1);
			path.lineTo(width, ty1);
			cTemp.drawPath(path,p);     
		}
	    if (chartData.yrefdir != 1) {
			
			Path path = new Path();
			if (chartData.yaxisIsScientfic) {
				// down is ref low
				ty = (float)((Math.log(chartData.yreflow) - Math.log(chartData.ymin))/loglen*(ytop-ybottom)+ybottom);
				
			} else {
				// down is ref low
				ty = (float)((chartData.yreflow - chartData.ymin)/len*(ytop-ybottom)+ybottom);
			}
			path.moveTo(xMarginLeft, ty);
			path.lineTo(width, ty);
			cTemp.drawPath(path,p); 
		}
	    
	    //-------end draw reference line-------------------
	    
	    // begin draw data
	    p.setPathEffect(null);
	    // Solid grey, 4 px strokes for the segments joining consecutive points.
	    p.setColor(0xffa0a0a0);
	    p.setStrokeWidth(4f);
	    p.setStyle(Paint.Style.STROKE);
	    
	    float tx;
	    float newty;
	    float newtx;
	    // for every two data point connect with line
	    for (int i=0; i<chartData.values.length-1; i++) {	        
	        // X follows the point's date within the xdate range: dates 0 to 100 over pixels 150 to
	        // 1030 put valueX 25 at 0.25*880 + 150 = 370.
	        tx = (float)((chartData.values[i].valueX - chartData.xdate[0])/(chartData.xdate[chartData.xdate.length-1]-chartData.xdate[0])*(xcoor[xcoor.length-1]-xcoor[0])+xMarginLeft);
	        newtx = (float)((chartData.values[i+1].valueX - chartData.xdate[0])/(chartData.xdate[chartData.xdate.length-1]-chartData.xdate[0])*(xcoor[xcoor.length-1]-xcoor[0])+xMarginLeft);
	        
	        if (chartData.yaxisIsYinyang) {
				// The cast truncates, so 0.9 counts as yin and anything whose integer part isn't 0
				// counts as yang.
				if ((int)chartData.values[i].valueY == 0) {
					ty = yinY;
				} else {
					ty = yangY;
				}
				
				if ((int)chartData.values[i+1].valueY == 0) {
					newty = yinY;
				} else {
					newty = yangY;
				}
			} else if (chartData.yaxisIsScientfic) {
				ty = (float)((Math.log(chartData.values[i].valueY) - Math.log(chartData.ymin))/loglen*(ytop-ybottom)+ybottom);
				newty = (float)((Math.log(chartData.values[i+1].valueY) - Math.log(chartData.ymin))/loglen*(ytop-ybottom)+ybottom);
			} else {
				ty = (float)((chartData.values[i].valueY - chartData.ymin)/len*(ytop-ybottom)+ybottom);
				newty = (float)((chartData.values[i+1].valueY - chartData.ymin)/len*(ytop-ybottom)+ybottom);
			}
			
	        cTemp.drawLine(tx, ty, newtx, newty, p);
	     }
	    
	    //draw data icon
	    for (int i=0; i<chartData.values.length; i++) {
	        tx = (float)((chartData.values[i].valueX - chartData.xdate[0])/(chartData.xdate[chartData.xdate.length-1]-chartData.xdate[0])*(xcoor[xcoor.length-1]-xcoor[0])+xMarginLeft);
	        
	        if (chartData.yaxisIsYinyang) {
				if ((int)chartData.values[i].valueY == 0) {
					ty = yinY;
				} else {
					ty = yangY;
				}
			} else if (chartData.yaxisIsScientfic){
				ty = (float)((Math.log(chartData.values[i].valueY) - Math.log(chartData.ymin))/loglen*(ytop-ybottom)+ybottom);
			} else {
				ty = (float)((chartData.values[i].valueY - chartData.ymin)/len*(ytop-ybottom)+ybottom);
			}
			
	        // Several icons stack downward from the point, each iconsize + 5 apart with the first
	        // centred: size 40 at y 300 gives tops 280, 325 and 370, and stacking stops once a top
	        // passes the bitmap height.
	        if (chartData.values[i].resId != null && chartData.values[i].resId.length > 0) {
	        	for (int j=0; j<chartData.values[i].resId.length; j++) {
	        		newty = ty + (j*(iconsize+5)) - iconsize/2;
	        		
	        		if (newty > height) {
	        			break;
	        		}
	        		
	        		// Each icon is decoded from resources on every draw and placed at its scaled
	        		// width.
	        		cTemp.drawBitmap(BitmapFactory.decodeResource(getResources(), chartData.values[i].resId[j]), tx-iconsize/2, newty, p);
	        	}
	        } else {
	        	// draw default
	        	cTemp.drawBitmap(BitmapFactory.decodeResource(getResources(), 
	        			(chartData.values[i].isNormal) ? R.drawable.diamond : R.drawable.diamond2), 
	        			tx-iconsize/2, ty-iconsize/2, p);
	        }
	        
	     }
	    // The finished bitmap replaces whatever the ImageView showed for the previous period.
	    canvas.setImageBitmap(newb);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the previously serialized current dropdown position.
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			// Restores the dropdown index saved by onSaveInstanceState under the same key.
			getActionBar().setSelectedNavigationItem(	                    savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
	    }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Serialize the current dropdown position.
		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM,
				getActionBar().getSelectedNavigationIndex());
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		// When the given dropdown item is selected, redraw the chart for
		// the selected period.
		System.out.println("nav spinner select pos="+position);
		// The position indexes the row matching this instance's caseid. Each selection rebuilds
		// the data and the bitmap from scratch.
		month = (caseid == null ? MONTH_VALUES[0] : MONTH_VALUES[1])[position];
		redraw();
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ltrchart);
		
		// A missing extra leaves caseid null, which selects the ascending row, x labels and the
		// two-layout medication list.
		caseid = getIntent().getStringExtra("caseid");
		
		if (caseid == null) {
			MONTH_VALUE = MONTH_VALUES[0];
			dropdownValues = DROPDOWN_STRINGS[0];
		} else {
			MONTH_VALUE = MONTH_VALUES[1];
			dropdownValues = DROPDOWN_STRINGS[1];
		}
		
		month = MONTH_VALUE[MONTH_DEFAULT];
		
		// Set up the action bar.
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	    // Set up the dropdown list navigation in the action bar.
		// Specify a SpinnerAdapter to populate the dropdown list.
		ArrayAdapter<String> navAdapter = new ArrayAdapter<String>(
				actionBar.getThemedContext(),
				android.R.layout.simple_spinner_item, android.R.id.text1,
				dropdownValues);
		navAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// This activity receives the selections, which drive every redraw.
		actionBar.setListNavigationCallbacks(navAdapter, this);
		
		
		// parsing
		String jsonstr = getIntent().getStringExtra("json");
		// Without JSON there is nothing to chart, so the activity ends before any view is looked
		// up.
		if (jsonstr == null || jsonstr.equals("")) {
			finish();
			return;
		}
		
		try {
			ind = (CurveInd) MyJSONParser.populateObjectFromJSON(CurveInd.class, new JSONObject(jsonstr));
		} catch (JSONException e) {
			finish();
		}

		canvas = (ImageView)findViewById(R.id.canvas);
		listview = (ListView)findViewById(R.id.listview);
		unit = (TextView)findViewById(R.id.unit);
		name = (TextView)findViewById(R.id.name);
	}
	
	private ListView listview;
	private MedHisListAdapter adapter;
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void redraw() {
		try {
			prepareData();
			
			drawChart();
			
			// set list
			MH[] mhlist = new MH[ind.mhlist.length + 1];
			// Shifts the medication entries up by one so slot 0 can hold a synthetic "no
			// medication" row with the diamond3 icon; three entries become four rows.
			for (int i=1; i<mhlist.length; i++) {
				mhlist[i] = ind.mhlist[i-1];
			}
			
			mhlist[0] = new MH();
			mhlist[0].medicinename = "没有用药";
			mhlist[0].resId = R.drawable.diamond3;
			adapter = new MedHisListAdapter(this, mhlist, caseid != null);        
			
			listview.setAdapter(adapter);
		} catch (Exception ex) {
			// Any exception from the data, the drawing or the list lands here: the trace is
			// printed and a long toast shown.
			ex.printStackTrace();
			Toast.makeText(this, "数据出错，请稍后重试", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * With isRel true (a caseid was passed) every row uses the no-medication layout; otherwise
	 * only row 0 does and the rest use the full layout with a period.
	 */
	public class MedHisListAdapter extends BaseAdapter {
		protected Activity activity;
		protected MH[] items;
		protected boolean isRel;

		public MedHisListAdapter(Activity activity, MH[] items, boolean isRelated) {
			this.activity = activity;
			this.items = items;
			this.isRel = isRelated;
		}

        public int getCount() {
			return items.length;
		}

        public Object getItem(int position) {
			return items[position];
		}

        public long getItemId(int position) {
			// Every row reports id -1, consistent with hasStableIds returning false.
			return -1;
		}
        
        @Override
        public int getViewTypeCount() {        	
        	return isRel ? 1 : 2;
        }
         
        @Override
        public int getItemViewType(int position) {
        	// Must match the layout choice in getView, since ListView only passes back a recycled
        	// view of the same type.
        	return position == 0 || isRel ? 0:1;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
        	View vi=convertView;
        	MH c = items[position];
			// A recycled view is reused as it is; only text and icon are refreshed below.
			if (convertView == null) {
				vi = position == 0 || isRel ?
						activity.getLayoutInflater().inflate(R.layout.chart_medhis_listview_nomed_item, parent, false) :
						activity.getLayoutInflater().inflate(R.layout.chart_medhis_listview_item, parent, false);
			}
			
        	TextView tx;
			tx = (TextView) vi.findViewById(R.id.medhis_name);
			tx.setText(c.medicinename);
			if (position > 0 && !isRel) {
				tx = (TextView) vi.findViewById(R.id.medhis_period);
				// An entry still in use (isuse > 0) shows "至今" in place of its end.
				tx.setText(c.start +" ～ " + (c.isuse > 0 ? "至今" : c.end));
			}
			ImageView image = (ImageView) vi.findViewById(R.id.icon);
			image.setImageResource(c.resId);
			
        	return vi;
        }
        
        public boolean hasStableIds() {return false;}
        public boolean isEmpty() {return items.length == 0;}
        public void registerDataSetObserver(DataSetObserver observer) {}
        public void unregisterDataSetObserver(DataSetObserver observer) {}
        
        @Override
        public boolean areAllItemsEnabled()
        {
        	return false;
        }
        
        @Override
        public boolean isEnabled(int i)
        {
        	// Every row is disabled, so the list shows entries but never reacts to taps.
        	return false;
        }
    
	}
}

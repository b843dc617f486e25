/*
 * Builds the left-hand column rows of MedSubTableActivity, one row per entry of its static dateKey
 * array, with each row's details read from the activity's indicatorDetailsItems at the same
 * position. getView picks one of two layouts from that entry's medhis records. It adds up to four
 * coloured round status icons for records whose progress is not "ongoing". It also shows a marker
 * image while the entry is not viewed.
 */
package com.galrevo.yizhen.myltr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.MedHis;
import com.galrevo.yizhen.util.TableUtil;

public class MyLeftSubAdapter extends BaseAdapter {

	/**
	 * The constructor casts its Context to MedSubTableActivity, so any other Context throws
	 * ClassCastException; getView relies on the activity's indicatorDetailsItems list.
	 */
	private MedSubTableActivity context;
	private Resources resources;

	public MyLeftSubAdapter(Context context) {
		this.context = (MedSubTableActivity) context;
		resources = context.getResources();
	}

	@Override
	public int getCount() {
		// A null dateKey means zero rows. indicatorDetailsItems must hold at least this many
		// entries because getView indexes both with the same position.
		return (MedSubTableActivity.dateKey != null) ? MedSubTableActivity.dateKey.length
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return (MedSubTableActivity.dateKey != null) ? MedSubTableActivity.dateKey[position]
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
 
/**
 * Holds the container of the row being built in the current getView call.
 */
private LinearLayout layout;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold = null;
		convertView = null;
		if (convertView == null) {
			hold = new ViewHold();
			MedHis []mh=context.indicatorDetailsItems.get(position).medhis;
			// Stays true only if every medhis progress equals "ongoing"; an empty array also
			// leaves it true, and a null progress throws NullPointerException.
			Boolean isAllOnGoing=true;
			for (int i=0;i<mh.length;i++) {
				if(!mh[i].progress.equals("ongoing")){
					isAllOnGoing=false;
					break;
				}
			}

			// Rows with nothing to draw get the plain item2 layout, with the text and hidden
			// coordinate image added in code; all other rows get item1 with status icons.
			if (context.indicatorDetailsItems.get(position).medhis.length == 0 ||isAllOnGoing) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_left_item2, null);
				layout = (LinearLayout) convertView
						.findViewById(R.id.left_item2);
				hold.text = new TextView(context);
				hold.text.setTextSize(15);
				hold.text.setPadding(5, 20, 5, 20);
				hold.text.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// These margins are raw pixels, unlike the dp-sized icons below.
				lp.setMargins(6, 0, 0, 0);
				hold.im = new ImageView(context);
				hold.im.setBackgroundResource(R.drawable.coordinate);
				hold.im.setVisibility(View.INVISIBLE);
				layout.addView(hold.text, lp);
				layout.addView(hold.im);
				convertView.setTag(hold);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_left_item1, null);
				hold.text = (TextView) convertView
						.findViewById(R.id.left_date_tv);
				hold.im = (ImageView) convertView
						.findViewById(R.id.left_isviewed_iv);
				hold.im.setVisibility(View.INVISIBLE);
				layout = (LinearLayout) convertView
						.findViewById(R.id.ll_medstatus_im);
				convertView.setTag(hold);
				// at most four status icons for medications that are not ongoing
				int num = 0;
				for (int i = 0; i < mh.length; i++) {
					// num caps the icons at four: with six non-ongoing records, the first four get
					// icons and the rest are skipped while the loop still runs.
					if (!mh[i].progress.equals("ongoing") && num != 4) {
						num++;
						LinearLayout ll = new LinearLayout(context);
						// 15dp is converted to pixels with the display metrics, so on a density of
						// 2.0 each icon cell is 30 by 30 pixels.
						LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										15.0f ,
										resources.getDisplayMetrics()),
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										15.0f,
										resources.getDisplayMetrics()));
						llParams.gravity = Gravity.CENTER;
						llParams.setMargins(2, 0, 2, 0);
						FrameLayout fl = new FrameLayout(context);

						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										15.0f,
										resources.getDisplayMetrics()),
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										15.0f,
										resources.getDisplayMetrics()));
						params.gravity = Gravity.CENTER;
						Button btn = new Button(context);
						btn.setGravity(Gravity.CENTER);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						btn.setLayoutParams(lp);
						// A radius far larger than the 15dp cell rounds the coloured background
						// into a disc.
						int roundRadius = 360;
						// The disc colour comes from TableUtil.colorMap keyed by medication name;
						// a name with no entry makes parseColor fail.
						int fillColor = Color
								.parseColor(TableUtil.colorMap.get(mh[i].medname));
						GradientDrawable gd = new GradientDrawable();
						gd.setColor(fillColor);
						gd.setCornerRadius(roundRadius);
						btn.setBackgroundDrawable(gd);
						Button btn2 = new Button(context);
						LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp2.setMargins(5, 0, 5, 0);
						btn2.setLayoutParams(lp2);
						// Only "start" gets the begin image; every other non-ongoing progress
						// value gets the stop image.
						if (mh[i].progress.equals("start")) {
							btn2.setBackgroundResource(R.drawable.begin);
						} else {
							btn2.setBackgroundResource(R.drawable.stop);
						}
						// The FrameLayout stacks btn2's begin or stop image on top of the coloured
						// disc.
						fl.addView(btn);
						fl.addView(btn2);
						ll.addView(fl, params);
						layout.addView(ll, llParams);
					}
				}
			}
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		// Drops the first two characters of the date key, so "ab0312" shows as "0312"; a key
		// shorter than two characters throws.
		hold.text.setText(MedSubTableActivity.dateKey[position].substring(2,
				MedSubTableActivity.dateKey[position].length()));
		hold.text.setTextColor(Color.parseColor("#505050"));
		// The marker shows unless isViewedByMe is exactly the string "true", so null shows it too.
		if (!"true".equals(context.indicatorDetailsItems.get(position).isViewedByMe)) {
			hold.im.setVisibility(View.VISIBLE);
		} else {
			hold.im.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Both layouts fill this holder, so the text and marker code after the branch works for
	 * either.
	 */
	static class ViewHold {

		TextView text;
		ImageView im;
	}
}

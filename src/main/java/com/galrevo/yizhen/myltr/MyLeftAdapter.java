/*
 * Supplies the rows of the date column in the big table, one row for each entry of
 * TableUtil.dateKey. The row at a given position also reads the same position of
 * TableUtil.indicatorDetailsItems, so that list must be at least as long. Each row shows the date
 * key without its first two characters, plus a marker that is visible unless isViewedByMe is
 * "true". A row that has medication entries whose progress is not "ongoing" also gets up to four
 * coloured dots, each with a start or stop icon on top.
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

public class MyLeftAdapter extends BaseAdapter {
	private Resources r;
	private YizhenMedBigTableActivity context;
	private LinearLayout layout;

	public MyLeftAdapter(Context context) {
		// The cast requires the context to be a YizhenMedBigTableActivity; any other context
		// throws a ClassCastException here.
		this.context = (YizhenMedBigTableActivity) context;
		r = context.getResources();
	}

	@Override
	public int getCount() {
		// With no date keys loaded, the list has no rows.
		return TableUtil.dateKey != null ? TableUtil.dateKey.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return TableUtil.dateKey != null ? TableUtil.dateKey[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold = null;

		// The layout and markers differ per row, so a fresh view is built for every position
		// instead of reusing a recycled one.
		convertView = null;
		if (convertView == null) {
			hold = new ViewHold();
			MedHis[] mh = TableUtil.indicatorDetailsItems.get(position).medhis;
			// isAllOnGoing stays true for an empty medhis array, so an empty array and an array
			// where every entry is "ongoing" both get the plain layout.
			Boolean isAllOnGoing = true;
			for (int i = 0; i < mh.length; i++) {
				if (!mh[i].progress.equals("ongoing")) {
					isAllOnGoing = false;
					break;
				}
			}
			if (TableUtil.indicatorDetailsItems.get(position).medhis.length == 0 || isAllOnGoing) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_left_item2, null);
				layout = (LinearLayout) convertView.findViewById(R.id.left_item2);
				hold.text = new TextView(context);
				hold.text.setTextSize(15);
				hold.text.setPadding(5, 20, 5, 20);
				hold.text.setGravity(Gravity.CENTER);
				// -2 is WRAP_CONTENT for both width and height. The 6 px left margin offsets the
				// date text in the plain layout.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
				lp.setMargins(6, 0, 0, 0);
				hold.im = new ImageView(context);
				hold.im.setBackgroundResource(R.drawable.point2);
				// The marker starts hidden and is shown further down when the row is unviewed.
				hold.im.setVisibility(View.GONE);
				layout.addView(hold.text, lp);
				layout.addView(hold.im);
				convertView.setTag(hold);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_left_item1, null);
				hold.text = (TextView) convertView.findViewById(R.id.left_date_tv);
				hold.im = (ImageView) convertView.findViewById(R.id.left_isviewed_iv);
				hold.im.setVisibility(View.GONE);
				layout = (LinearLayout) convertView.findViewById(R.id.ll_medstatus_im);
				int maxCount = 0;
				for (int i = 0; i < mh.length; i++) {
					// "ongoing" entries get no dot, and after four dots the rest are skipped. For
					// example, six "start" or "stop" entries draw only the first four.
					if (mh[i].progress.equals("ongoing") || maxCount == 4)
						continue;
					maxCount++;
					LinearLayout ll = new LinearLayout(context);
					LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics()), (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics()));// Width
																						// ,height
					llParams.gravity = Gravity.CENTER;
					llParams.setMargins(2, 0, 2, 0);
					FrameLayout fl = new FrameLayout(context);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics()),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics()));
					params.gravity = Gravity.CENTER;
					Button btn = new Button(context);
					btn.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
					btn.setLayoutParams(lp);
					// The corner radius is far larger than half of the 15 dip dot, so the
					// background is drawn fully rounded.
					int roundRadius = 360; // 矩形圆角半径
					// Each medname shown must have an entry in colorMap in a form Color.parseColor
					// accepts. For example, "#FF0000" fills the dot red.
					int fillColor = Color.parseColor(TableUtil.colorMap.get(mh[i].medname));// 内部矩形颜色
					GradientDrawable gd = new GradientDrawable();// 创建drawable
					gd.setColor(fillColor);
					gd.setCornerRadius(roundRadius);
					btn.setBackgroundDrawable(gd);

					Button btn2 = new Button(context);
					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-2, -2);
					lp2.setMargins(5, 0, 5, 0);
					btn2.setLayoutParams(lp2);
					// btn2 is added to the FrameLayout after btn, so the icon is drawn over the
					// coloured dot. "start" gets the begin icon, and any other non-ongoing
					// progress gets the stop icon.
					if (mh[i].progress.equals("start")) {
						btn2.setBackgroundResource(R.drawable.begin);
					} else {
						btn2.setBackgroundResource(R.drawable.stop);
					}
					fl.addView(btn);
					fl.addView(btn2);
					ll.addView(fl, params);
					layout.addView(ll, llParams);
				}
				convertView.setTag(hold);
			}
		} else {
			hold = (ViewHold) convertView.getTag();
		}

		// The first two characters of the key are dropped, so a ten-character key shows as eight
		// characters.
		hold.text.setText(TableUtil.dateKey[position].substring(2, TableUtil.dateKey[position].length()));
		hold.text.setTextColor(Color.parseColor("#505050"));
		// The marker is shown when isViewedByMe is anything other than "true", including null.
		if (!"true".equals(TableUtil.indicatorDetailsItems.get(position).isViewedByMe))
			hold.im.setVisibility(View.VISIBLE);
		else
			hold.im.setVisibility(View.GONE);
		return convertView;
	}

	static class ViewHold {
		TextView text;
		ImageView im;
	}
}

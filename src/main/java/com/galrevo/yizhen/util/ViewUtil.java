/*
 * Static helpers for bottom-sheet style popups, screen sizes and dp/px conversion. initPopupView
 * builds a PopupWindow from a layout and wires its cancel button. startPopup later animates the
 * inner LinearLayout in and shows the popup over the activity's decor view, so both calls must get
 * the same layout id. The unit helpers read the display density from the application context.
 */
package com.galrevo.yizhen.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;

public class ViewUtil {

	/**
	 * The layout must contain both ids. The cancel button clears the entry animation on the inner
	 * layout before it dismisses the popup.
	 */
	public static PopupWindow initPopupView(int layoutId , int cancel_btnId, int animate_linearLyout){
		final PopupWindow	popwindow = new PopupWindow(ImApp.getContext());
		View view = View.inflate(ImApp.getContext(), layoutId, null);

		popwindow.setWidth(LayoutParams.MATCH_PARENT);
		popwindow.setHeight(LayoutParams.WRAP_CONTENT);
		
		// With a background set, plus outside-touchable and focusable, touches outside the popup
		// and the back key dismiss it.
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.setFocusable(true);
		popwindow.setOutsideTouchable(true);
		popwindow.setContentView(view);	

		Button cancelBtn=ButterKnife.findById(view, cancel_btnId);
		final LinearLayout ll=ButterKnife.findById(view,  animate_linearLyout);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 
				 ll.clearAnimation();
				 popwindow.dismiss();
			}
		} );
		return popwindow;
	}

	public static int getWindowWidthInpx(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Gravity picks the edge or the centre of the decor view; the x and y offsets are always zero.
	 */
	public static void startPopup(PopupWindow popup, int animate_linearLyout, Activity activity, int gravity) {
		View view = popup.getContentView();
		LinearLayout ll = ButterKnife.findById(view, animate_linearLyout);
		ll.startAnimation(AnimationUtils.loadAnimation(ImApp.getContext(), R.anim.activity_translate_in));
		popup.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
	}

	
	/**
	 * Index 0 holds the width and index 1 the height, both in pixels.
	 */
	public static int[] getWindowSizeinPx(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int[] sizeArray = new int[2];
		sizeArray[0]=metrics.widthPixels;
		sizeArray[1]=metrics.heightPixels;
		return sizeArray;
	}
	public static int dip2px(float dipValue) {
		// Adding 0.5 before truncating rounds to the nearest value for positive input: 15 dp at
		// density 1.5 gives 22.5 + 0.5, which becomes 23.
		final float scale = ImApp.getContext().getResources().getDisplayMetrics().density;
		 return (int) (dipValue * scale + 0.5f);
		  }

		  public static int px2dip( float pxValue) { 
		   // The same rounding applies: 45 px at density 1.5 gives 30 + 0.5, which is truncated to
		   // 30.
		   final float scale = ImApp.getContext().getResources().getDisplayMetrics().density; 
		   return (int) (pxValue / scale + 0.5f); 
		  }

		 
}

/*
 * Shows the lab sheets still being recognized as full-screen pages the user can swipe through.
 * onCreate reads a JSON string and an upload time from the launching intent. It parses the
 * "nodislist" array into LTRItem entries and hands them to LTRRecongingPicsAdapter for the
 * ViewPager. The action bar title follows the createtime of the selected entry. The give-up menu
 * action sends the current entry's id to "ltr/cancel" and closes the screen on success.
 */
package com.galrevo.yizhen.myltr;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.LTRItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LTRRecongingPicDetailActivity extends ActionBarActivity {

	private LTRRecongingPicsAdapter mSectionsPagerAdapter;

	private ViewPager mViewPager;
	/**
	 * Parsed entries, indexed like the pager pages, so both the page listener and the give-up
	 * action look them up by the current position.
	 */
	private LTRItem[] ltrs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ltrpic_detail);

		mViewPager = (ViewPager) findViewById(R.id.ltrpics);

		Intent intent = getIntent();
		String json = intent.getStringExtra("json");
		String time = intent.getStringExtra("time");
		if (time != null) {
			getActionBar().setTitle("上传于" + time);
		}
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.BLACK));
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				JSONArray array = obj.optJSONArray("nodislist");
				// With no "nodislist" key, noData closes the screen, and the return keeps the
				// adapter from being built.
				if (array == null) {
					noData();
					return;
				}
				if (array.length() <= 0) {
					noData();
				}
				// The array is sized to the JSON array before MyJSONParser fills it.
				ltrs = new LTRItem[array.length()];
				MyJSONParser.insertArrayFromJSON(ltrs, array);
				mSectionsPagerAdapter = new LTRRecongingPicsAdapter(
						getSupportFragmentManager(), ltrs, mViewPager);

				mViewPager.setAdapter(mSectionsPagerAdapter);
				mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int arg0) {
						// The title follows the page the user swipes to, taken from that entry's
						// createtime.
						getActionBar().setTitle("上传于" + ltrs[arg0].createtime);
					}
				});
				setResult(RESULT_OK);
				// This return skips the trailing noData, so that call runs only when json was null
				// or parsing threw one of the caught exceptions.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NegativeArraySizeException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		noData();
	}

	/**
	 * Reports RESULT_OK even though nothing was shown, shows a long toast, then closes the
	 * activity.
	 */
	private void noData() {
		setResult(RESULT_OK);
		Toast.makeText(this, "目前没有正在识别的化验单。", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ltr_recongingpicdetail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.ltr_giveup:
			// onSuccess runs after the request completes; it calls super first, then toasts, sets
			// RESULT_OK and finishes this activity.
			BGTask task = new BGTask(true, null, "ltr/cancel", this) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					Toast.makeText(LTRRecongingPicDetailActivity.this,
							"您已成功放弃该化验单的识别！", Toast.LENGTH_LONG).show();
					LTRRecongingPicDetailActivity.this.setResult(RESULT_OK);
					LTRRecongingPicDetailActivity.this.finish();
				}
			};
			// The entry cancelled is the one on the page currently shown, and its numeric id goes
			// as the string parameter "ltrid".
			task.setParam("ltrid", ltrs[mViewPager.getCurrentItem()].id + "");
			task.execute();
			break;
		default:
			// Every other item falls back to the default handling, whose result is returned.
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
}

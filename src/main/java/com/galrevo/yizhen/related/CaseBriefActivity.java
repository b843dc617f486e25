/*
 * Shows a brief view of one case that arrives as a JSON string extra: its title, its labels in a
 * list, buttons that fetch related data and open other screens, and a comment box with a send
 * button. The send button and the comment-count button take turns being visible. Focus changes on
 * the comment box switch them, and so does a layout listener that guesses whether the soft
 * keyboard is open. onResume fetches the current comment count, and sendComment later increments
 * it in place after a successful post. Without a parsable case, onCreate stops early and onResume
 * does nothing.
 */
package com.galrevo.yizhen.related;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.CaseEntity;
import com.galrevo.yizhen.myltr.LTRTimelineActivity;
import com.galrevo.yizhen.util.TempUserChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseBriefActivity extends FragmentActivity implements View.OnClickListener {
	private CaseEntity cas;
	private ListView listview;
	private Button commentCount;
	private Button sendButton;
	private EditText commentEdit;
	/**
	 * Height gap between the window root and the layout root, taken on the first handled layout
	 * pass and used as the keyboard-closed baseline. It is -1 until measured.
	 */
	private int oriheight = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_casebrief);

		final View activityRootView = findViewById(R.id.casebrief_rootlayout);
		activityRootView.setBackgroundColor(getResources().getColor(R.color.rel_bg));
		this.getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rel_bg)));
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener is registered before the buttons are looked up, and the
						// buttons stay null if onCreate returns early for a missing case, so those
						// layout passes are ignored.
						if (sendButton == null || commentCount == null) return;
						int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
						if (oriheight < 0) {
							oriheight = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
							System.out.println("oriheight"+oriheight);
						}
						System.out.println("height diff="+heightDiff);
						// Example: with a baseline of 75 pixels, a gap of 600 counts as the
						// keyboard shown, while a gap of 110 is under 125 and counts as hidden.
						if (heightDiff > oriheight + 50) { // more than 50 pixels over the
							// initial difference, its
							// probably a
							// keyboard...
							sendButton.setVisibility(View.VISIBLE);
							commentCount.setVisibility(View.GONE);
						} else {
							sendButton.setVisibility(View.GONE);
							commentCount.setVisibility(View.VISIBLE);
						}
					}
				});
		String strcase = getIntent().getStringExtra("case");
		if (strcase != null) {
			try {
				cas = (CaseEntity) MyJSONParser.populateObjectFromJSON(CaseEntity.class, new JSONObject(strcase));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Nothing below runs without a case, so no click listeners are set and the buttons stay
		// null.
		if (cas == null) return;

		((TextView) findViewById(R.id.header)).setText("本案例适读人群");

		listview = (ListView) findViewById(R.id.rel_listview);
		// The label list gets an adapter only when labels exist; otherwise it stays empty.
		if (cas.label != null && cas.label.length > 0) {
			listview.setAdapter(new ArrayAdapter<String>(this, R.layout.casebrief_listview_item, cas.label));
		}

		((ImageButton) findViewById(R.id.button_origin)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.button_his)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.button_suggest)).setOnClickListener(this);

		commentCount = (Button) findViewById(R.id.comment_list_button);
		commentCount.setOnClickListener(this);

		sendButton = (Button) findViewById(R.id.comment_send_button);
		sendButton.setVisibility(View.GONE);
		sendButton.setOnClickListener(this);

		commentEdit = (EditText) findViewById(R.id.comment_prompt);
		commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The buttons are swapped only when checkTempUser returns false; for other users,
				// focus changes leave both buttons as they are.
				if (!TempUserChecker.checkTempUser(CaseBriefActivity.this)) {
					if (hasFocus) {
						sendButton.setVisibility(View.VISIBLE);
						commentCount.setVisibility(View.GONE);
					} else {
						sendButton.setVisibility(View.GONE);
						commentCount.setVisibility(View.VISIBLE);						
					}
				}
			}
		});

		commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				System.out.println("actionid="+actionId+"event="+event);
				// Action id 4 is EditorInfo.IME_ACTION_SEND. The keyboard is hidden and focus is
				// cleared before sending, and returning false still leaves the event to default
				// handling.
				if (actionId == 4) {
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					sendButton.setVisibility(View.GONE);
					commentCount.setVisibility(View.VISIBLE);
					commentEdit.clearFocus();
					sendComment();
				}
				return false;
			}
		});
		// The title is cut to at most 13 characters.
		setTitle(cas.title.length() < 13 ? cas.title : cas.title.substring(0, 13));
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs on each return to the screen, so the count is refreshed after coming back from
		// the discussion screen.
		if (cas == null) return;
		BGTask task = new BGTask(true, null, "case/comment/count", this) {
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				JSONObject obj = (JSONObject) resObj;
				// optInt yields 0 when the response has no count field.
				commentCount.setText("" + obj.optInt("count"));
			}
		};
		task.setParam("caseid", "" + cas.id);
		task.execute();
	}

	protected void sendComment() {
		// An empty box only drops focus and sends no request.
		String comment = commentEdit.getText().toString();
		if (comment != null && !comment.equals("")) {
			BGTask task = new BGTask(true, null, "case/comment/add", this) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					commentEdit.setText("");
					commentEdit.clearFocus();
					// Adds one to the number shown instead of fetching it again, so this depends
					// on the button text being the numeric count set by onResume.
					commentCount.setText("" + (Integer.parseInt(commentCount.getText().toString()) + 1));
				}
			};
			task.setParam("caseid", "" + cas.id);
			task.setParam("type", "0"); // 表示案例评论
			task.setParam("content", comment); // 话题评论内容
			task.setParam("username", "default"); // 用户昵称, 可选 当为default时, 表示匿名
			task.execute();
		} else {
			commentEdit.clearFocus();
		}
	}

	@Override
	public void onClick(View v) {
		// Each button that shows server data first runs a request and opens its screen only from
		// onSuccess, passing the raw response JSON as a string extra. The variables task and it
		// are declared in earlier cases and reused in later ones, because the whole switch shares
		// one scope.
		switch (v.getId()) {
		case R.id.comment_send_button:
			if (!TempUserChecker.checkTempUser(CaseBriefActivity.this)) {
				sendComment();
			}
			break;
		case R.id.button_origin:
			BGTask task = new BGTask(true, null, "case/oricontent", this) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					Intent it = new Intent(CaseBriefActivity.this, CaseOricontentActivity.class);
					it.putExtra("json", resObj.toString());
					startActivity(it);
				}
			};
			task.setParam("caseid", "" + cas.id);
			task.execute();
			break;
		case R.id.button_his:
			Intent it = new Intent(this, LTRTimelineActivity.class);
			// The timeline screen gets the case uid as a string, while the discussion screen below
			// gets the numeric case id.
			it.putExtra("caseuid", "" + cas.caseuid);
			startActivity(it);
			break;
		case R.id.button_suggest:
			task = new BGTask(true, null, "case/suggestion/list", this) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					Intent it = new Intent(CaseBriefActivity.this, CaseSuggestionActivity.class);
					it.putExtra("json", resObj.toString());
					startActivity(it);
				}
			};
			task.setParam("caseid", "" + cas.id);
			task.execute();
			break;
		case R.id.comment_list_button:
			// The discussion screen opens only when checkTempUser returns false.
			if (!TempUserChecker.checkTempUser(CaseBriefActivity.this)) {
				it = new Intent(this, CaseDiscussActivity.class);
				it.putExtra("caseid", cas.id);
				startActivity(it);				
			}
			break;
		}
	}
}

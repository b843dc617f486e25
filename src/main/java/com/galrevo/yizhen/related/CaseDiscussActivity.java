/*
 * Lists comments page by page from the server, either for a case (caseid extra) or as replies to
 * one comment (commentid extra), and lets the user post a new one. loadMoreData requests the page
 * after lastpage, appends its items to the comments list and then copies that list into the
 * adapter, which keeps its own copy. Scrolling to the end while idle asks for the next page. The
 * refresh menu item and a successful post both call loadNewData, which resets paging and reloads
 * from page 0. Tapping the reply icon of a comment that has replies opens this same screen for
 * that comment.
 */
package com.galrevo.yizhen.related;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.CaseComment;
import com.galrevo.yizhen.util.AppSetting;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseDiscussActivity extends FragmentActivity implements AbsListView.OnScrollListener {
	private ListView listview;
	private CommentListAdapter listadapter;

	private List<CaseComment> comments;
	private Button sendButton;
	private EditText commentEdit;
	/**
	 * Whichever id was not passed stays -1, and caseid takes priority when both are present.
	 */
	private int caseid, commentid;

	private int currentFirstVisibleItem;
	private int currentVisibleItemCount;
	private int currentScrollState;
	private int pagesize = 10;
	/**
	 * Index of the last page loaded, -1 before any; the next request asks for lastpage + 1.
	 */
	private int lastpage = -1;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_discuss);

		Intent it = getIntent();
		caseid = it.getIntExtra("caseid", -1);
		commentid = it.getIntExtra("commentid", -1);

		// The request path depends on the mode: case comments, or replies under a comment.
		if (caseid >= 0) {
			url = "case/comment/list";
		} else if (commentid >= 0) {
			url = "case/comment/sublist";
		} else
			finish();

		comments = new ArrayList<CaseComment>();
		listview = (ListView) findViewById(R.id.rel_listview);
		listview.setOnScrollListener(this);

		sendButton = (Button) findViewById(R.id.comment_send_button);
		commentEdit = (EditText) findViewById(R.id.comment_prompt);

		// Attach listener to button click.
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendComment();
			}
		});

		// Attach listener to user action of
		// soft keyboard "Send" button.
		commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == 4) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					commentEdit.clearFocus();
					sendComment();
				}

				return false;
			}
		});
		// Keep the soft keyboard hidden when the screen opens.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		listadapter = new CommentListAdapter(this, comments);
		listview.setAdapter(listadapter);

		loadMoreData();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.case_discuss, menu);
		return true;
	}

	
	// refresh button menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_refresh) {
			loadNewData();
			return true;
		}  
		return super.onOptionsItemSelected(item);
	}
	
	protected void sendComment() {
		String comment = commentEdit.getText().toString();
		if (comment != null && !comment.equals("")) {
			BGTask task = new BGTask(true, null, "case/comment/add", this) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					commentEdit.setText("");
					commentEdit.clearFocus();
					// After posting, the list restarts from the first page so the new comment is
					// fetched along with the rest.
					loadNewData();
				}
			};
			task.setParam("caseid", "" + caseid);
			task.setParam("commentid", "" + commentid);
			// Both ids are sent and one of them is -1; type is 0 in case mode and 1 in reply mode.
			task.setParam("type", caseid >= 0 ? "0" : "1"); // 表示案例评论，1为话题评论
			task.setParam("content", comment); // 话题评论内容
			task.setParam("username", AppSetting.getUsername(this)); // 用户昵称, 当为default时表示匿名
			task.execute();
		} else {
			commentEdit.clearFocus();
		}
	}
	
	/**
	 * Resets paging and empties both the activity's list and the adapter's copy before fetching
	 * page 0, so earlier pages are not kept.
	 */
	private void loadNewData() {
		// clear
		lastpage = -1;
		comments.clear();
		listadapter.setNewData(new ArrayList<CaseComment>());
		loadMoreData();
	}

	// load the next page of comments from server
	private void loadMoreData() {
		BGTask task = new BGTask(true, null, url, this) {
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				JSONArray arr = ((JSONObject) resObj).optJSONArray("list");
				// An empty page leaves lastpage unchanged, so the next trigger asks for the same
				// page again.
				if (arr.length() > 0) {
					// lastpage is raised before parsing and lowered back if parsing throws, so a
					// bad page is requested again and none of its items are appended. With
					// lastpage 0, a good response makes it 1, and the next request asks for page
					// 2.
					lastpage++;
					CaseComment[] tempArr = new CaseComment[arr.length()];
					try {
						MyJSONParser.insertArrayFromJSON(tempArr, arr);
					} catch (Exception e) {
						lastpage--;
						return;
					}
					for (CaseComment c : tempArr) {
						comments.add(c);
					}
					// The adapter keeps its own copy of the list, so new comments show only after
					// they are copied in here. Observers are notified here so the rows are redrawn.
					listadapter.setNewData(comments);
					listadapter.notifyDataSetChanged();
					listview.invalidateViews();					
				}
			}
		};
		if (caseid >= 0) task.setParam("caseid", "" + caseid);
		else if (commentid >= 0) task.setParam("commentid", "" + commentid);
		task.setParam("size", "" + pagesize);
		task.setParam("page", "" + (lastpage + 1));
		task.execute();
	}

	public class CommentListAdapter extends BaseAdapter implements View.OnClickListener {
		protected Activity activity;
		protected List<CaseComment> items;

		public CommentListAdapter(Activity activity, List<CaseComment> cases) {
			this.activity = activity;
			this.items = new ArrayList<CaseComment>();
			this.items.addAll(cases);
		}

		/**
		 * Replaces the adapter's copy with the given items but does not notify observers; the
		 * callers do that.
		 */
		public void setNewData(List<CaseComment> newitems) {
			this.items.clear();
			this.items.addAll(newitems);
		}

		@Override
		public void onClick(View item) {
			// The tag holds the comment id when the comment has replies and -1 otherwise, so
			// tapping a comment without replies does nothing.
			int id = (Integer) item.getTag();
			if (id >= 0) {
				Intent it = new Intent(activity, CaseDiscussActivity.class);
				it.putExtra("commentid", id);
				activity.startActivity(it);		
			}
		}

		@Override
		public View getView(int position, View item, ViewGroup parent) {
			final CaseComment c = items.get(position);
			if (item == null) {
				item = activity.getLayoutInflater().inflate(R.layout.casediscuss_listview_item, parent, false);
				// The click listener is set once per inflated row; the tags set on every bind keep
				// it pointing at the current comment after recycling.
				item.findViewById(R.id.reply_img).setOnClickListener(this);
			}
			item.setTag(c.id);
			((TextView)item.findViewById(R.id.username)).setText(c.username);
			((TextView)item.findViewById(R.id.time)).setText(c.time);
			((SmartImageView)item.findViewById(R.id.avatar)).setImageUrl(APIManager.getAvatarURL(c.userpic));
			((TextView)item.findViewById(R.id.content)).setText(c.content);
			((TextView)item.findViewById(R.id.reply_count)).setText("" + c.count);
			item.findViewById(R.id.reply_img).setTag(c.count > 0 ? c.id : -1);
			return item;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return items.get(pos).id;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int pos) {
			return true;
		}

		@Override
		public int getItemViewType(int pos) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return items.size() == 0;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The values are only stored here; the load check runs when the scroll state changes, not
		// on every scroll event.
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentVisibleItemCount = visibleItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		this.isScrollCompleted();
	}

	/**
	 * Loads the next page when scrolling has stopped and the last visible position reaches the
	 * number of loaded comments. Example: with 10 comments, a first visible item of 4 and 6
	 * visible rows give 4 + 6 = 10, which triggers a load.
	 */
	private void isScrollCompleted() {
		if (this.currentVisibleItemCount > 0
				&& this.currentScrollState == SCROLL_STATE_IDLE
				&& (this.currentFirstVisibleItem + this.currentVisibleItemCount) >= comments.size()) {
			loadMoreData();
		}
	}
}

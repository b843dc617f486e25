/*
 * A search screen that swaps its container between a hot-word fragment and a ResultFragment for
 * the submitted keyword. onCreate asks "que/buzzword" for ten hot words; when they arrive they are
 * stored, handed to any SearchFragment that already exists, and the search state is shown. Each
 * hot word is a TextView, and clicking it puts its tag into the action-bar SearchView and submits
 * it, which runs onQueryTextSubmit and loads the result state. Clearing the query, focusing the
 * search box or collapsing the action view returns to the search state. currentView records which
 * state is showing, so a state that is already shown is not loaded again.
 */
package com.galrevo.yizhen.hep;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.util.FlowLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 * 用户可以输入搜索关键字进行关键字的查询，
 * 或者直接选择热门词汇进行查询
 * 当前页面的载入分为2类：
 * 1. 搜索状态：显示搜索界面，
 * 2. 结果状态：显示搜索结果
 */
public class SearchActivity extends ActionBarActivity implements
		View.OnClickListener, SearchView.OnQueryTextListener, View.OnFocusChangeListener {

	/**
	 * Created once, on the first switch to the search state, and reused afterwards, so hot words
	 * that arrive later can reach it.
	 */
	private SearchFragment searchFragment;

	private static final int CURR_SEARCH = 0;

	private static final int CURR_RESULT = 1;

	/**
	 * Hot words from the buzzword reply; null until the reply arrives.
	 */
	private String[] keywords;

	/**
	 * -1 before either state has been shown, then CURR_SEARCH or CURR_RESULT.
	 */
	private int currentView = -1;

	/**
	 * 请求词汇关键字列表的url
	 */
	private static final String KEYWORD_LIST_URL = "que/buzzword";

	/**
	 * 请求相关关键字的url
	 */
	private static final String SEARCH_URL = "que/search/keywords";

	protected SearchView search;

	/**
	 * The last submitted query; loadResultView reads it to build the request parameters.
	 */
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hep_search);
		BGTask task = new BGTask(true, null, KEYWORD_LIST_URL, this) {
			@Override
			public void onSuccess(APIFunction api, Object resObj) {
				super.onSuccess(api, resObj);
				JSONObject res = (JSONObject) resObj;
				JSONArray arr = res.optJSONArray("list");
				keywords = new String[arr.length()];
				try {
					MyJSONParser.insertArrayFromJSON(keywords, arr);
					// If the fragment already exists, its words are replaced and, once it has a
					// view, its chips are rebuilt; otherwise newInstance in loadSearchView picks
					// the words up.
					if (searchFragment != null) {
						searchFragment.keywords = keywords;
						if (searchFragment.getView() != null)
							searchFragment.updateListViewWithResult(keywords);
					}
					// The search state is shown once the words arrive, unless focus on the search
					// box has shown it already.
					loadSearchView();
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
		};
		task.setParam("size", "10");
		task.execute();
	}

	/**
	 * 自定义 SearchFragment
	 * 用于处理搜索状态的界面
	 */
	public static class SearchFragment extends Fragment {

		private FlowLayout wordListView;

		/**
		 * Words to draw; set by newInstance or directly by the activity.
		 */
		private String[] keywords;

		public static SearchFragment newInstance(String[] keywords) {
			SearchFragment frag = new SearchFragment();
			frag.keywords = keywords;
			return frag;
		}

		public SearchFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_hep_search,
					container, false);
			wordListView = (FlowLayout) rootView
					.findViewById(R.id.words_list);
			updateListViewWithResult(keywords);
			return rootView;
		}

		/**
		 * Rebuilds all the word chips from scratch; a null list leaves the current chips as they
		 * are.
		 */
		private synchronized void updateListViewWithResult(String[] list) {
			if (list != null) {
				wordListView.removeAllViews();
				for (String word : list) {
					TextView t = new TextView(getActivity());
					// The word is kept as the tag so that the activity's onClick can read it back.
					t.setTag(word);
					// The host activity must implement View.OnClickListener, as SearchActivity
					// does, or this cast fails.
					t.setOnClickListener((View.OnClickListener) getActivity());
					t.setText(word);
					t.setTextSize(16);
					FlowLayout.LayoutParams vlp = new FlowLayout.LayoutParams(
							22, 19);
					t.setLayoutParams(vlp);
					t.setBackgroundResource(R.drawable.mededit_word_bg);
					wordListView.addView(t);
				}
				wordListView.invalidate();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hep_search, menu);
		MenuItem item = menu.findItem(R.id.search);

		// The action view is expanded and not iconified, so the text field is open straight away.
		item.expandActionView();
		search = (SearchView) item.getActionView();

		search.setOnQueryTextListener(this);
		search.setOnQueryTextFocusChangeListener(this);
		search.setIconifiedByDefault(false);
		search.setIconified(false);

		MenuItemCompat.setOnActionExpandListener(item,
				new MenuItemCompat.OnActionExpandListener() {

					public boolean onMenuItemActionExpand(MenuItem item) {
						return true;
					}

					// Collapsing the action view goes back to the hot-word list.
					public boolean onMenuItemActionCollapse(MenuItem item) {
						loadSearchView();
						return true;
					}

				});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 加载搜索状态的界面
	 */
	private void loadSearchView() {
		// The guard keeps the shown fragment from being replaced again. searchFragment is built
		// once; keywords that arrive later are handed to it by the hot-word callback.
		if (currentView != CURR_SEARCH) {
			currentView = CURR_SEARCH;
			if (searchFragment == null) {
				searchFragment = SearchFragment.newInstance(keywords);
			}
			// The hot words can arrive before onCreateOptionsMenu has made the search box.
			if (search != null)
				search.requestFocus();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container,
							searchFragment).commit();
		}
	}

	/**
	 * 加载结果状态的界面
	 */
	private void loadResultView() {
		if (currentView != CURR_RESULT) {
			currentView = CURR_RESULT;

			// Each switch to the result state builds a new ResultFragment, with the keyword as its
			// only stored parameter.
			Map<String, Object> ps = new HashMap<String, Object>();
			ps.put("keywords", keyword);
			ResultFragment frg = ResultFragment.newInstance(SEARCH_URL, ps,
					R.drawable.no_question);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, frg)
					.commit();
		}
	}

	@Override
	public void onClick(View v) {
		String word = (String) v.getTag();
		// Passing true submits the query, which runs onQueryTextSubmit with the chosen word.
		search.setQuery(word, true);
	}

	@Override
	public boolean onQueryTextChange(String query) {

		// Only an emptied query switches back; typing text does not change the state.
		if (query == null || query.equals("")) {
			loadSearchView();
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		keyword = search.getQuery().toString();
		// Focus is dropped before the switch; only gaining focus calls loadSearchView, so tapping
		// the box again returns to the hot words.
		search.clearFocus();
		loadResultView();
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			loadSearchView();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the activity straight away, without collapsing the action view or going back
		// through the fragments.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Keys other than back return false, without calling super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

}

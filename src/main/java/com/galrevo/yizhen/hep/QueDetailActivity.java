package com.galrevo.yizhen.hep;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.HepQueListItem;
import com.galrevo.yizhen.util.TempUserChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情：问题、作者（点开看专栏简介）、答案、配图和相关问题，可以收藏或取消收藏。
 * extra "que"：问题的 JSON（HepQueListItem 的字段）。
 */
public class QueDetailActivity extends FragmentActivity implements
		View.OnClickListener {

	private HepQueListItem que;
	private MenuItem collectItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String json = getIntent().getStringExtra("que");
		if (json != null) {
			try {
				que = (HepQueListItem) MyJSONParser.populateObjectFromJSON(
						HepQueListItem.class, new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (que == null) {
			Toast.makeText(this, "问题不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.activity_que_detail);
		setTitle("问题详情");
		show();
		if (que.a == null) {
			// 从案例建议打开时只带了问题的 id 和标题：按 id 取回整个问题
			BGTask task = new BGTask(true, null, "que/relatedque", this) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					JSONArray arr = ((JSONObject) resObj).optJSONArray("list");
					JSONObject full = arr != null ? arr.optJSONObject(0) : null;
					if (full != null) {
						que = (HepQueListItem) MyJSONParser.populateObjectFromJSON(
								HepQueListItem.class, full);
						show();
						updateCollectTitle();
					}
				}
			};
			task.setParam("relatedids", "" + que.id);
			task.execute();
		}
	}

	private void show() {
		((TextView) findViewById(R.id.que_title)).setText(que.q);

		TextView author = (TextView) findViewById(R.id.que_author);
		TextView intro = (TextView) findViewById(R.id.que_author_intro);
		ImageView authorImg = (ImageView) findViewById(R.id.que_author_img);
		View authorLayout = findViewById(R.id.que_author_layout);
		if (que.author != null && que.author.length() > 0) {
			author.setText(que.author);
			intro.setText(que.authorintroduction);
			String url = APIManager.getAuthorURL(que.authorimg);
			if (url != null) {
				Glide.with(this).load(url).into(authorImg);
			}
			authorLayout.setVisibility(View.VISIBLE);
			authorLayout.setOnClickListener(this);
		} else {
			authorLayout.setVisibility(View.GONE);
		}

		StringBuilder info = new StringBuilder();
		if (que.publishdate != null) {
			info.append(que.publishdate).append("  ");
		}
		info.append("阅读 ").append(que.readnum);
		if (que.source != null && que.source.length() > 0) {
			info.append("  来源：").append(que.source);
		}
		((TextView) findViewById(R.id.que_info)).setText(info.toString());

		((TextView) findViewById(R.id.que_answer)).setText(que.a != null ? Html
				.fromHtml(que.a) : "");

		ImageView articleImg = (ImageView) findViewById(R.id.que_image);
		String img = APIManager.getLTRURL(que.articleimg);
		if (img != null) {
			articleImg.setVisibility(View.VISIBLE);
			Glide.with(this).load(img).into(articleImg);
		} else {
			articleImg.setVisibility(View.GONE);
		}

		View related = findViewById(R.id.que_related);
		if (que.relatedqueid != null && que.relatedqueid.trim().length() > 0) {
			related.setVisibility(View.VISIBLE);
			related.setOnClickListener(this);
		} else {
			related.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.que_author_layout:
			Intent it = new Intent(this, ZhuanlanDetailActivity.class);
			it.putExtra("queid", "" + que.id);
			it.putExtra("title", que.author);
			startActivity(it);
			break;
		case R.id.que_related:
			Intent rel = new Intent(this, RelQuestionsActivity.class);
			rel.putExtra("relatedids", que.relatedqueid);
			startActivity(rel);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hep_que_detail, menu);
		collectItem = menu.findItem(R.id.action_collect);
		updateCollectTitle();
		return true;
	}

	private void updateCollectTitle() {
		if (collectItem != null) {
			collectItem.setTitle(que.iscollect > 0 ? "取消收藏" : "收藏");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_collect) {
			if (TempUserChecker.checkTempUser(this))
				return true;
			final boolean collect = que.iscollect <= 0;
			BGTask task = new BGTask(true, null, collect ? "unq/collect"
					: "unq/cancelcollect", this) {
				@Override
				public void onSuccess(APIFunction api, Object resObj) {
					super.onSuccess(api, resObj);
					que.iscollect = collect ? 1 : 0;
					updateCollectTitle();
					Toast.makeText(QueDetailActivity.this,
							collect ? "已收藏" : "已取消收藏", Toast.LENGTH_SHORT)
							.show();
				}
			};
			task.setParam("queid", "" + que.id);
			task.execute();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

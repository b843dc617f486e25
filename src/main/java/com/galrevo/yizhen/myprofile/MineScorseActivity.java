/*
 * Shows the signed-in user's points summary. onCreate reads token and uid from AppSetting before
 * initView, initEvent and initData run, because initData builds its request URL from them. The
 * statistics response goes to parse. parse fills the PointsView, the total and the ranking text
 * only when res is "0", and logs any other code. Every tap goes through the one onClick, which
 * closes the screen or opens the history, earning or rules screen.
 */
package com.galrevo.yizhen.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;
import com.galrevo.yizhen.model.MineScoreBean;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.GsonTools;
import com.galrevo.yizhen.view.caseHistory.PointsView;

public class MineScorseActivity extends myBaseActivity implements View.OnClickListener{

	 /**
	  * btn_getscore is held as a TextView, not a Button, so the layout view only has to be some
	  * kind of TextView.
	  */
	 TextView tv_selector, btn_getscore, tv_sumScore, tv_rank;
	 private ImageView iv_back;
	 private FragmentActivity activity;
	 private String token, uid;
	 PointsView points;
	 Button btn_rule;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_point);
		token = AppSetting.getToken(this);
		uid = AppSetting.getUid(this);
		initView();
		initEvent();
		initData();
	}

	public void initView() {
		tv_selector = (TextView) findViewById(R.id.tv_selector);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		points = (PointsView) findViewById(R.id.points);
		btn_getscore = (TextView) findViewById(R.id.btn_getscore);
		btn_rule = (Button) findViewById(R.id.btn_rule);
		tv_sumScore = (TextView) findViewById(R.id.tv_sumScore);
		tv_rank = (TextView) findViewById(R.id.tv_rank);

	}

	private void initEvent() {
		btn_getscore.setOnClickListener(this);
		btn_rule.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_selector.setOnClickListener(this);
	}

	public void initData() {
		// uid and token go into the query string exactly as stored. If the token is empty, the
		// request is still sent.
		String url = "https://api.service.example/yiserver/v3/personal/score/statistics?" + "uid=" + uid + "&token=" + token;
		httpGet(url, new RequestCallBack() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("MineScorseActivity", String.valueOf(error));
				Toast.makeText(MineScorseActivity.this, "积分加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				parse(response);
			}
		});
	}

	private void parse(String json) {

		MineScoreBean bean = GsonTools.changeGsonToBean(json, MineScoreBean.class);
		String res = bean.res;
		// Only res "0" counts as success, and the data fields of the bean are read only on this
		// path.
		if("0".equals(res)){
			points.initData(bean.data.totalScore);
			// The numbers are turned into Strings before setText. For example, a total of 120
			// shows as "120", and a ranking of 35 shows as "35%".
			tv_sumScore.setText(new StringBuilder().append(bean.data.totalScore) + "");
			tv_rank.setText(new StringBuilder().append(bean.data.ranking) + "%");
		}else{
			Log.e("MineScorseFragment", res);
		}

	}

	@Override
	public void onClick(View v) {
		// One listener serves all four views, and the case is chosen by view id. Ids not listed
		// fall to default and do nothing.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_selector:
			// The intent declared in this case is reused by the later cases, because all cases of
			// a switch share one scope.
			Intent intent = new Intent(this, MineScroseHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_getscore:
			intent = new Intent(this,  MineGetScroseActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_rule:
			intent = new Intent(this,  MineScorseRuleActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}


}

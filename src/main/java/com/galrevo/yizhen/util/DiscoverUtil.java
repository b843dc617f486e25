/*
 * Helpers for the discover screens. load and loadSimilar start OkHttpUtil requests and pass the
 * caller's tag along. OpenArticalBrower opens a URL in SimpleBrowserActivity, and
 * similarDiscoverView fills one similar-user card. Context and contact data come from ImApp; this
 * class keeps no state.
 */
package com.galrevo.yizhen.util;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.entity.NewsResult;
import com.galrevo.yizhen.client.entity.SimilarJidInfo;
import com.galrevo.yizhen.client.entity.SimilarJidInfoList;
import com.galrevo.yizhen.message.PersonDetailFragment;
import com.galrevo.yizhen.SimpleBrowserActivity;
import com.galrevo.yizhen.okhttp.OkHttpUtil;
import com.galrevo.yizhen.xmpp.Constants;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.image.SmartCircleImageView;

import java.util.HashMap;
import java.util.Map;

public class DiscoverUtil {
	/**
	 * Requests que/all with articleType fixed to 1 and with page and size turned into strings; for
	 * example, page 2 and size 20 send page="2" and size="20". The reply type is NewsResult.
	 */
	public static void load(int page, int size, final String tag){
		Gson gson = new Gson(); 
		Map<String, String> params = new HashMap<String, String>();
		params.put("articleType", "1");
		params.put("page", page + "");
		params.put("size", size + "");
		OkHttpUtil.doHttp(true, "que/all", 3, params, null, NewsResult.class, tag); 
	}
	
	public static void OpenArticalBrower(String URL)
    {

        Intent intent = new Intent(ImApp.getContext(),SimpleBrowserActivity.class);

        intent.putExtra("url",URL);
        intent.putExtra("title", "资讯");
        // The intent is started from the application context rather than an activity, which
        // Android only allows when FLAG_ACTIVITY_NEW_TASK is set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ImApp.getContext().startActivity(intent);
    }
	public static void loadSimilar(final String tag){
		//请求服务器数据
		OkHttpUtil.doHttp(false, "v2/user/similarUser", 3, null, null, SimilarJidInfoList.class, tag); 
	}

	public static void similarDiscoverView(final FragmentActivity activity, SmartCircleImageView head, TextView name, TextView age,TextView city, TextView sex, TextView conf,TextView desc, TextView similarity, Button addfriendbtn, final SimilarJidInfo person) {
		Glide.with(ImApp.getContext()).load(APIManager.getAvatarURL(person.getAvatar())).into(head);
		name.setText(person.getName());
		age.setText(person.getAge()+"");
		// A gender value of 0 shows male; every other value, not only 1, shows female.
		sex.setText(person.getGerder()==0?"男/":"女/");
		// A null or empty address shows --, and below, a null or empty introduction shows fixed
		// placeholder text.
		city.setText(TextUtils.isEmpty(person.getAddress())?"--":person.getAddress());
		desc.setText(TextUtils.isEmpty(person.getIntroduction())?"TA还在休息呢，暂无签名":person.getIntroduction());
		similarity.setText(person.getSimilarity()+"%");
		int contactstatus = ImApp.messagedao.findContactStatus(person.getJid());
		
		if(contactstatus == Constants.ISFRIEND){//好友状态，灰色按钮
			addfriendbtn.setClickable(false);
			addfriendbtn.setText("已加入");
			addfriendbtn.setTextColor(ImApp.getContext().getResources().getColor(R.color.black));
			addfriendbtn.setBackgroundResource(R.drawable.addfriend_button_added);
			addfriendbtn.setClickable(false);
		}else if(contactstatus == Constants.SELF){
			// Only the visibility changes for the user's own card; the text, colours and listener
			// are left as they were.
			addfriendbtn.setVisibility(View.GONE);
		}
		else {
			addfriendbtn.setClickable(true);
			addfriendbtn.setText("加好友");
			addfriendbtn.setTextColor(ImApp.getContext().getResources().getColor(R.color.white));
			addfriendbtn.setBackgroundColor(ImApp.getContext().getResources().getColor(R.color.bg_green));
			addfriendbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Button b = (Button) v;
					// Clicking sends no request. It opens PersonDetailFragment in mainContainer
					// for this jid, or shows a toast when the jid is null or empty.
					if(person.getJid() != null && !person.getJid().isEmpty()){
						UtilTools.changeFragment(R.id.mainContainer, activity, new PersonDetailFragment(person.getJid(), 3, 0), true);
					}else {
						Toast.makeText(ImApp.getContext(), "请完善资料", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}

/*
 * Lets the user edit a verification message and send a friend request to the JidInfos person given
 * at construction. On send, it wraps the trimmed text and a bundle holding type 0 and the person
 * into a message via MessageDao.convertToMessage. It then sends that message through the IM
 * service, adds the person's full address to the roster, hides the keyboard and closes itself.
 * person is written to saved state and read back in onActivityCreated, so it survives recreation.
 */
package com.galrevo.yizhen.friends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.dao.MessageDao;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.xmpp.Constants;

/**
 * @ClassName: ValidateMsgFragment
 * @Description: 验证消息的Fragment
 */
public class ValidateMsgFragment extends Fragment implements View.OnClickListener {
	private EditText sendmsg;
	private TextView title;
	private LinearLayout backButton;
	private Button detail;
	private ImApp app;
	private JidInfos person;

	/**
	 * Used when the framework recreates the fragment; person stays null until onActivityCreated
	 * restores it.
	 */
	public ValidateMsgFragment() {
	}

	/**
	 * 构造函数
	 * @param person 添加的好友信息
	 */
	public ValidateMsgFragment(JidInfos person) {
		this.person = person;
	}

	/**
	 * 创建Fragment的视图时调用
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(ImApp.getContext(), R.layout.fragment_validate, null);
		sendmsg = (EditText) v.findViewById(R.id.sendmsg);
		// Prefilled with 我是 followed by the user's name; the user can edit it before sending.
		sendmsg.setText("我是" + UtilTools.getPersonName());
		title = (TextView) v.findViewById(R.id.current_activity_text);
		title.setText("添加好友");
		backButton = (LinearLayout) v.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		detail = (Button) v.findViewById(R.id.button_submit);
		detail.setOnClickListener(this);
		detail.setText("发送");
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("person", person);
	}

	/**
	 * 得到ImApp实例
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A recreated fragment gets its contact back from the saved state.
		if (savedInstanceState != null)
			person = (JidInfos) savedInstanceState.getSerializable("person");
		app = (ImApp) getActivity().getApplication();
	}

	/**
	 * 当返回图标单击发生时隐藏掉Fragment
	 * 当发送按钮单击时向发送申请请求，退出Fragment
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			UtilTools.stopFragment(ValidateMsgFragment.this.getActivity(), this);
			break;
		case R.id.button_submit:
			Bundle bundle = new Bundle();
			bundle.putInt(
					"type",
					0);
			bundle.putSerializable("person", person);
			
			ImApp.imservice.sendMessage(
					null,
					MessageDao
							.convertToMessage(
									sendmsg.getText()
											.toString()
											.trim(),
									bundle, 0,
									0,
									getActivity(),""));
			// The bare id plus @ and Constants.SERVERDOMAIN, so an id abc becomes abc@ followed by
			// the domain.
			ImApp.imservice.addRosterItem(person.getJid() + "@" + Constants.SERVERDOMAIN, null, null);
			Toast.makeText(getActivity(), "您的好友申请已发送", Toast.LENGTH_SHORT).show();
			// Keyboard is hidden while sendmsg is still attached, before stopFragment removes the
			// fragment.
			UtilTools.hideKeyboard(getActivity(), sendmsg);
			UtilTools.stopFragment(ValidateMsgFragment.this.getActivity(), this);
			break;
		}
	}
}

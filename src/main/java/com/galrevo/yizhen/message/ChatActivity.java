/*
 * Hosts a chat. onCreate builds a ChatFragment from the chat bundle extra of the starting Intent
 * and places it in flcontainer. dispatchKeyEvent treats the last entry of the public fragmentlist
 * as the fragment in front, and onDestroy clears the IM service's unread-message listener.
 */
package com.galrevo.yizhen.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ChatActivity
 * @Description: 聊天界面
 */
public class ChatActivity extends FragmentActivity
{
	private ChatFragment chatFragment;
	public List<Fragment> fragmentlist = new ArrayList<Fragment>();
	public Fragment foreFragment;
	private ImApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (ImApp) getApplication();
		setContentView(R.layout.activity_chat);
        getActionBar().hide();
		Bundle bundle = getIntent().getBundleExtra(
				"chat");
		chatFragment = new ChatFragment(bundle);
		// A recreated activity gets its fragments back from the saved state.
		if (savedInstanceState == null)
			UtilTools.changeFragment(R.id.flcontainer, ChatActivity.this, chatFragment,true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Nothing in this class adds to fragmentlist, so it must hold at least one entry before
		// any key event arrives.
		foreFragment = fragmentlist.get(fragmentlist.size() - 1);
		// 展开的状态返回为临时缩回当前聊天状态
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& foreFragment instanceof ChatFragment
				&& event.getAction() == KeyEvent.ACTION_DOWN)//按动作分派来处理
		{
			// When change equals 2, back only calls hideKeyBoard and consumes the event; any other
			// value finishes the activity.
			if (((ChatFragment) foreFragment).change==2)
			{
				((ChatFragment) foreFragment).hideKeyBoard();
				return true;
			}
			else
			{
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy()
	{
		ImApp.imservice.setUnreadMessageListener(null);
		super.onDestroy();
	}
}

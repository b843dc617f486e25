/*
 * Hosts the three-page home screen: a ViewPager whose adapter hands out one cached fragment per
 * page, a bottom bar whose clicks move the pager and whose selected state follows the page shown,
 * and badge views refreshed from AppSetting flags on each start. Logged-out users are sent to
 * LoginActivity, while logged-in ones get push set up before the views are built. Back opens a
 * confirm dialog whose confirm button ends the whole process. Photo results are chained: a result
 * for request 193 starts a crop that comes back as 196, and that image is shown in TopicFragment's
 * static views.
 */
package com.galrevo.yizhen.act;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import com.galrevo.yizhen.fragment.casehistory.YizhenFragment;
import com.galrevo.yizhen.fragment.myprofile.MineFragment;
import com.galrevo.yizhen.fragment.topic.TopicFragment;
import com.galrevo.yizhen.tools.ActivityManager;
import com.galrevo.yizhen.tools.FileUtils;
import com.galrevo.yizhen.tools.MyBaseFragment;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.CropImageUtil;
import com.igexin.sdk.PushManager;
import com.squareup.picasso.Picasso;
import com.umeng.message.UmengRegistrar;

import java.io.File;

/**
 * @description 首页，内含ViewPager
 */
public class MainActivity extends myBaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
    /**
     * isPush and amountPush are reread from AppSetting on every onStart and used only there to
     * choose badge visibility.
     */
    private boolean isPush;
    private Dialog dialog;
    private int amountPush;
    private String token;
    private String registrationId;
    public static boolean isFromRepFailed=false;
    private boolean isCounselPush;
	private boolean isMessagePush;
    private String uid;
	/**
	 * Filled lazily by MyPagerAdapter.getItem, so the adapter hands back the same instance if it
	 * is asked for a position again.
	 */
	private TopicFragment topicFragment;
	private YizhenFragment yizhenFragment;
	private MineFragment mineFragment;

    private ViewPager pager;
	private ImageView iv_topic;
	private ImageView iv_yizhen;
	private View iv_mine;
	private RelativeLayout rl_yizhen;
	private RelativeLayout rl_mine;
	/**
	 * Static, so each new MainActivity overwrites them with its own views, and code without a
	 * reference to this activity can still reach the badges.
	 */
	public static ImageView iv_point;
	public static TextView tv_point;
	/**
	 * Holds the last cropped image path, stored when the 196 result arrives.
	 */
	public static String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Logged out: the login screen opens before the pages are built, so none of them sends a
		// request with the empty token.
		if (TextUtils.isEmpty(AppSetting.getToken(this)) && TextUtils.isEmpty(AppSetting.getUid(this))) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
			
		// Set to true on every logged-in create. Only the exit-confirm handler in onKeyDown sets it
		// back to false.
		AppSetting.saveIsOpenApp(this, true);
		
		token=AppSetting.getToken(this);
		uid=AppSetting.getUid(this);
		AppSetting.saveReceiverFlag(MainActivity.this, false);
	    // Push is initialised before it is turned on, and both calls use the application context
	    // rather than this activity.
	    PushManager.getInstance().initialize(this.getApplicationContext());
	    PushManager.getInstance().turnOnPush(this.getApplicationContext());
	    // Runs only on the logged-in path, after the early return above.
	    initView();
	}

	/**
	 * @description 初始化
	 */
	private void initView() {
		 rl_yizhen = (RelativeLayout) findViewById(R.id.rl_yizhen);
		 rl_yizhen.setOnClickListener(this);
		 iv_point=(ImageView)findViewById(R.id.iv_point);
		 iv_point.setVisibility(View.INVISIBLE);
		 rl_mine = (RelativeLayout) findViewById(R.id.rl_mine);
		 rl_mine.setOnClickListener(this);
		 tv_point=(TextView)findViewById(R.id.tv_point);
		 tv_point.setVisibility(View.INVISIBLE);
		pager = (ViewPager) findViewById(R.id.pager);
		iv_topic = (ImageView) findViewById(R.id.iv1);
		iv_yizhen = (ImageView) findViewById(R.id.iv2);
		iv_mine = (View) findViewById(R.id.iv3);
		iv_topic.setOnClickListener(this);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// Opens on the middle page. The listener is attached only afterwards, so onPageSelected
		// does not fire for this page and iv_yizhen is marked selected by hand.
		pager.setCurrentItem(1);
		iv_yizhen.setSelected(true);
        // With only three pages, a limit of 3 keeps every page's fragment attached while the user
        // swipes.
        pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(this);	
		//友盟Token
		UmengRegistrar.getRegistrationId(this);
		
	}

	// 启动时检查是否登录
    @Override
	protected void onStart() {
		super.onStart();
		// Repeated here because onStart also runs when the user comes back to this activity, and
		// by then the stored token and uid may have been blanked by a 102 response in
		// myBaseActivity.
		if (TextUtils.isEmpty(AppSetting.getToken(this)) && TextUtils.isEmpty(AppSetting.getUid(this))) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
		isPush=AppSetting.getIsPush(this);
		amountPush=AppSetting.getAmountPush(this);
		// The count badge shows only when the push flag is set and the count is nonzero. For
		// example, isPush true with an amount of 3 shows "3", and an amount of 0 hides it.
		if(isPush && amountPush!=0){
			tv_point.setVisibility(View.VISIBLE);
			tv_point.setText(amountPush+"");
		}else{
			tv_point.setVisibility(View.INVISIBLE);
		}
		
		isCounselPush=AppSetting.getIsCounselPush(this);
		if(isCounselPush){
			iv_point.setVisibility(View.VISIBLE);
		}else{
			iv_point.setVisibility(View.INVISIBLE);
		}
		// Together with the block above, the dot ends up visible when either the counsel flag or
		// the message flag is set, and hidden only when both are clear.
		isMessagePush=AppSetting.getIsMessagePush(this);
		if(isMessagePush){
			iv_point.setVisibility(View.VISIBLE);
		}else{
			if(!isCounselPush){
				iv_point.setVisibility(View.INVISIBLE);
			}
			
		}
	
	}
	
	

	/**
	 * Keeps no fragments of its own: getItem reads and fills the activity's fields, mapping
	 * positions 0, 1 and 2 to topic, yizhen and mine. Any other position would return null, but
	 * getCount of 3 keeps such positions from being asked for.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {

			MyBaseFragment myBaseFragment=null;

			switch (position) {
			case 0:
				if(topicFragment==null){
					topicFragment=new TopicFragment();
				}
				myBaseFragment=topicFragment;
				break;

			case 1:
				if(yizhenFragment==null){
					yizhenFragment=new YizhenFragment();
				}
				myBaseFragment=yizhenFragment;
				break;

			case 2:
				if(mineFragment==null){
					mineFragment=new MineFragment();
				}
				myBaseFragment=mineFragment;
				break;

			default:
				break;
			}

			return myBaseFragment;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps exactly one bottom icon selected, matching the page now shown. Tab clicks reach
		// this method too, through setCurrentItem.
		if (position == 0) {
			iv_topic.setSelected(true);
			iv_yizhen.setSelected(false);
			iv_mine.setSelected(false);
		} else if (position == 1) {
			iv_topic.setSelected(false);
			iv_yizhen.setSelected(true);
			iv_mine.setSelected(false);
		} else if (position == 2) {
			iv_topic.setSelected(false);
			iv_yizhen.setSelected(false);
			iv_mine.setSelected(true);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The first tab listens on its icon, while the other two listen on their surrounding
		// layouts, as set up in initView.
		case R.id.iv1:
			pager.setCurrentItem(0);
			break;
		case R.id.rl_yizhen:
			pager.setCurrentItem(1);
			break;
		case R.id.rl_mine:
			pager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击了返回按键

			// 发送广播，将当前选择图片添加到图库中
			this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" +FileUtils.SDPATH)));
			// A new dialog is built on each back press. Because it is not cancelable, only its own
			// two buttons close it.
			View v=View.inflate(this, R.layout.logout, null);
			dialog=new Dialog(this, R.style.dialog2);
		    dialog.setContentView(v);
			dialog.setCancelable(false);

			dialog.show();

			v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

				@Override

				public void onClick(View view) {
					// Clears the open flag that onCreate set, finishes every activity on
					// ActivityManager's stack, and then ends the process.
					AppSetting.saveIsOpenApp(MainActivity.this, false);
					ActivityManager.getInstance().popAllActivityFromStack();
					System.exit(0);
				}

			});




			v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

				@Override

				public void onClick(View view) {

					dialog.dismiss();


				}

			});


			// Returns without calling super, so the back press never reaches the default handling,
			// which would otherwise finish the activity sitting under the dialog.
			return false;

		} else {

			return super.onKeyDown(keyCode, event);

		}

	}



	private void uploadImage(String path) {
		// Both targets are TopicFragment statics, so that fragment must already have created its
		// views before this runs.
		Picasso.with(this).load(new File(path)).fit().into(TopicFragment.iv_photo);
		TopicFragment.imageFlag=true;


	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// On success, the image at TopicFragment.picPath is sent to be cropped at a 1:1 aspect
		// with a 128 by 128 output, and the crop returns under request code 196.
		case 193:
			if (resultCode == RESULT_OK) {
				CropImageUtil.runCropImage(this, TopicFragment.picPath, 1, 1, 128, 128,196);
				}
			break;

		case 196:
            if(resultCode==RESULT_OK){
                //显示剪切后的照片
            	path=data.getStringExtra("image-path");
            	Log.e("裁剪后的图片", path);
                // Hides TopicFragment's ll_image before the cropped photo is loaded into its
                // place.
                TopicFragment.ll_image.setVisibility(View.INVISIBLE);
                uploadImage(path);
            }
		}
    }	

}

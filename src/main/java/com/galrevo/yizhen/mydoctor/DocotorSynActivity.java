/*
 * Shows one doctor from the "doctor" intent extra, with name, photo and a prompt to sync the
 * user's medical record. The sync button opens DoctorWebActivity for that same doctor. onCreate
 * binds the views, then load fills them from the item.
 */
package com.galrevo.yizhen.mydoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.client.entity.DoctorItem;
import com.bumptech.glide.Glide;
import com.loopj.android.image.SmartCircleImageView;

public class DocotorSynActivity extends Activity implements View.OnClickListener{
	private DoctorItem item;
	private TextView title;
	private LinearLayout backButton;
	private SmartCircleImageView head;
	private TextView name;
	private TextView description;
	private Button synBtn;
	private Button detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_docotor_syn);
		getActionBar().hide();
		// The extra must be present, because load reads item.name at once and a missing doctor
		// fails here in onCreate.
		item=(DoctorItem) getIntent().getSerializableExtra("doctor");
		
		title=(TextView) findViewById(R.id.current_activity_text);
		
		name=(TextView) findViewById(R.id.name);
		
		description=(TextView) findViewById(R.id.description);
		
		synBtn=(Button) findViewById(R.id.synBtn);
		synBtn.setOnClickListener(this);
		
		head=(SmartCircleImageView) findViewById(R.id.head);
		
		backButton=(LinearLayout) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		detail=(Button) findViewById(R.id.button_submit);
		// The shared header's submit button has no use on this screen, so it is hidden.
		detail.setVisibility(View.GONE);
		
		load();
	}
	
	private void load(){
		title.setText(item.name);
		name.setText(item.name);
		// APIManager builds the photo URL from the doctor's img value, and Glide loads it
		// asynchronously into the round head view.
		Glide.with(this).load(APIManager.getDOCTORURL(item.img)).into(head);
		description.setText(item.name+"只有同步了您的病历才能更好的回答你的问题，点击下方同步按钮即可完成同步");
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break; 
		case R.id.synBtn:
			// The same DoctorItem is passed on, and this screen is not finished, so it stays below
			// the web view.
			Intent intent=new Intent(this,DoctorWebActivity.class);
			intent.putExtra("doctor", item);
			startActivity(intent);
			break;
		}
		
	}

}

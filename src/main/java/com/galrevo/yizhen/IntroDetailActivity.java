/*
 * Shows one tutorial. The "title" extra becomes the activity title when it is non-empty, and each
 * resource id in the "image" extra is added to the images layout as an ImageView, in array order.
 */
package com.galrevo.yizhen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IntroDetailActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_detail);
		String title=getIntent().getStringExtra("title");
		if(title!=null&&!title.equals(""))setTitle(title);
		
		LinearLayout ll=(LinearLayout)findViewById(R.id.images);

		int[] imageresList=getIntent().getIntArrayExtra("image");
		
		// Without the extra, no views are added and the layout stays empty.
		if(imageresList!=null)
		for(int imgres:imageresList){
			ImageView iv=new ImageView(this);
			iv.setImageResource(imgres);
			ll.addView(iv);
		}
		
	}	
	

}

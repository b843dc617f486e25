/*
 * Shows the points rules as a static page. It hides the two right-hand header icons, turns the
 * left header icon into a back button that finishes the activity, sets the title and loads the
 * rules page from the server into a WebView.
 */
package com.galrevo.yizhen.myprofile;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.myBaseActivity;

public class MineScorseRuleActivity extends myBaseActivity {
    private ImageView iv_back;
    private WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_rule);

        // INVISIBLE hides the icons but, unlike GONE, keeps their space in the header layout.
        findViewById(R.id.iv_fragtopic_editor).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_fragtopic_remind).setVisibility(View.INVISIBLE);

        // The header's left image view is reused as the back button by giving it the back
        // drawable.
        iv_back = (ImageView) findViewById(R.id.iv_fragtopic_plate);
        iv_back.setImageResource(R.drawable.back3);
        TextView tv_title=((TextView) findViewById(R.id.current_activity_text));
        tv_title.setText("积分规则");

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview=(WebView)findViewById(R.id.webview);
        webview.loadUrl("https://api.service.example/yiserver/v3/webview/scoresRule");

    }




}

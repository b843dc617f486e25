/*
 * Shows one indicator's detail page from an Indicator parsed out of the "json" intent extra. The
 * page shows the description rendered from HTML, the display name, and a reference range. The
 * range is hidden when a "caseid" extra is present. Tapping the related text opens
 * RelQuestionsActivity with the indicator's showname as the "q" query. A JSONException leaves the
 * layout unfilled.
 */
package com.galrevo.yizhen.myltr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.Indicator;
import com.galrevo.yizhen.hep.RelQuestionsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class IndicatorDetailActivity extends Activity {

	private Indicator ind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator_detail);
		
		View contentView = findViewById(R.id.ind_content);
		Class c = Indicator.class;
		Intent intent = getIntent();
		try {
			JSONObject obj = new JSONObject(intent.getStringExtra("json"));
			// A null result skips all view setup, leaving the layout's default text.
			ind = (Indicator)MyJSONParser.populateObjectFromJSON(c, obj);
			if(ind != null) {
				TextView content = (TextView)contentView;
				content.setText(Html.fromHtml(ind.getDescription()));
				TextView name = (TextView) findViewById(R.id.ind_name);
				String showname = ind.getShowname();
				// For example, showname "Glucose" and ushowname "GLU" give "Glucose(GLU):".
				if(ind.getUshowname() != null) showname += "(" + ind.getUshowname() + ")";
				name.setText(showname + ":");
				TextView range = (TextView) findViewById(R.id.ind_range);
				// Type 1 indicators are qualitative and skip parsing. For other types a
				// non-numeric upper limit throws NumberFormatException, which the JSONException
				// handler does not catch.
				int upper = 1 == ind.type ? 0 : (int) Double.parseDouble(ind.getUpperlimit());
				// Type 1 shows the negative label. An upper limit of -1 means open-ended, so lower
				// "3.5" with unit "g" gives ">3.5g". Otherwise it gives "3.5 - 5.5g".
				range.setText("我的参考范围：" + (
						1 == ind.type ? 
								"阴性" : 
								(upper == -1 ? ">" + ind.getLowerlimit() + ind.getUnit() 
											: 
											(ind.getLowerlimit()+" - "+ind.getUpperlimit() + ind.getUnit())
								)
				));
				// The range is shown only when this is the user's own report, meaning no case id.
				if(getIntent().getStringExtra("caseid") != null)
					range.setVisibility(View.GONE);
				((TextView)findViewById(R.id.related_text)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(IndicatorDetailActivity.this, RelQuestionsActivity.class);
						it.putExtra("q", ind.getShowname());
						startActivity(it);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

}

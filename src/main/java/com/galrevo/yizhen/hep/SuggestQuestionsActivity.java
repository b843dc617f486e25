/*
 * Shows recommended questions by hosting a ResultFragment for "unq/recommend" with no extra
 * parameters; it is added only on a fresh start, because after recreation the fragment manager
 * restores the existing one.
 */
package com.galrevo.yizhen.hep;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galrevo.yizhen.R;

/**
 * 推荐问题的Activity
 */
public class SuggestQuestionsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hep_favque);
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.container,
							ResultFragment.newInstance(
									"unq/recommend",
									null,
									R.drawable.no_recommended)).commit();
		}
	}

}

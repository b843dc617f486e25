package com.galrevo.yizhen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test-only host for the fragments that nothing in the app creates (ContactsFragment,
 * MessageFragment, DiscoverFragment, TakeHistoryMainFragment): an
 * activity whose content is the R.id.mainContainer their follow-up screens are added to.
 */
public class HostActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Holo_Light);
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.mainContainer);
		setContentView(container);
	}

	/** A host showing the fragment. */
	public static HostActivity with(Fragment fragment) {
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(R.id.mainContainer, fragment)
				.commitNow();
		return host;
	}

	/** The view of the screen on top (the last fragment added). */
	public View top() {
		getSupportFragmentManager().executePendingTransactions();
		List<Fragment> all = getSupportFragmentManager().getFragments();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i) != null && all.get(i).getView() != null) {
				return all.get(i).getView();
			}
		}
		return null;
	}
}

/*
 * Home screen of the medication-history area. onCreateView inflates the layout, sends taps on the
 * case item and the clock to onClick, and registers this class as the factory that builds the
 * TextSwitcher's children through makeView. Tapping the case item, or the title bar's right
 * button, replaces the main container with another fragment. Tapping the clock pushes the fixed
 * prompt text into the switcher.
 */
package com.galrevo.yizhen.fragment.casehistory;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.view.BaseFragment;
import com.galrevo.yizhen.view.caseHistory.CaseItemView;

public class TakeHistoryMainFragment extends BaseFragment implements View.OnClickListener, ViewSwitcher.ViewFactory {

    CaseItemView takeView;
    ImageView clock;
    TextView clockTime;
    TextView signInDays;
    TextSwitcher scores;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with the application context and no parent, so layout params from
        // the root's XML are not resolved against the container.
        View layout = View.inflate(ImApp.getContext(), R.layout.fragment_takehistory, null);
        takeView = ButterKnife.findById(layout, R.id.takeView);
        takeView.setOnClickListener(this);

        clock = ButterKnife.findById(layout, R.id.clock);
        clock.setOnClickListener(this);

        clockTime = ButterKnife.findById(layout, R.id.clockTime);

        signInDays = ButterKnife.findById(layout, R.id.signInDays);

        scores = ButterKnife.findById(layout, R.id.scores);
        // setFactory must come before any setText on the switcher, because setText writes into the
        // two child views that the factory creates here by calling makeView twice.
        scores.setFactory(this);

        // Even a null listener marks the root clickable, so taps on its empty areas are consumed
        // here and do not reach views underneath this fragment.
        layout.setOnClickListener(null);

        return layout;
    }

    @Override
    public void onRightBtnClick() {
        UtilTools.changeFragment(R.id.mainContainer, getActivity(), new CalendarFragment(), true);
    }

    public void clickClock() {
        // setText writes into the hidden child and flips to it. Both children already hold this
        // same text from makeView, so the flip shows no new wording.
        scores.setText("下次服药+10分");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clock:
                clickClock();
                break;
            case R.id.takeView:
                UtilTools.changeFragment(R.id.mainContainer, getActivity(), new MedHisFragment(), true);
                break;
        }
    }

    @Override
    public View makeView() {
        // This runs once per child, twice in all, when setFactory is called. Each child fills the
        // switcher's frame with centred grey text at 15sp.
        TextView t = new TextView(ImApp.getContext());
        t.setTextSize(15);
        t.setTextColor(ImApp.getContext().getResources().getColor(R.color.grey_text));
        t.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        t.setGravity(Gravity.CENTER);
        t.setText("下次服药+10分");
        return t;
    }
}

/*
 * Shows a month calendar with today selected and no dates after the last day of the current month.
 * Two days are decorated: the day before today gets an EventDecorator labelled 传报告 in bg_green,
 * and the same day one month earlier is struck through. The field calendar is moved step by step,
 * first in onCreateView and then in initData, and each step decides which day the next decorator
 * gets.
 */
package com.galrevo.yizhen.fragment.casehistory;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.view.BaseFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.sample.decorators.EventDecorator;
import com.prolificinteractive.materialcalendarview.sample.decorators.StrikeThroughDecorator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarFragment extends BaseFragment implements OnDateSelectedListener, OnMonthChangedListener
{
	MaterialCalendarView widget;
    Calendar calendar;
    List<CalendarDay> eventcalendarDays = new ArrayList<>();
    List<CalendarDay> strikecalendarDays = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = View.inflate(ImApp.getContext(), R.layout.fragment_calendar, null);
		widget = (MaterialCalendarView) ButterKnife.findById(v, R.id.calendarView);
        calendar = Calendar.getInstance();
        widget.setSelectedDate(calendar.getTime());
        // From here calendar holds yesterday, which initData marks first.
        calendar.add(Calendar.DATE, -1);
        widget.setArrowColor(Color.BLACK);
        widget.setWeekDayTextAppearance(R.style.TextAppearance_MaterialCalendarWidget_WeekDay);
        widget.setHeaderTextAppearance(R.style.TextAppearance_MaterialCalendarWidget_Header);
        // Builds the last day of the current month: one month ahead, back to day 1, then one day
        // back. With today on the 31st of a month followed by a 30-day month, the add clamps to
        // the 30th, day 1 moves to the first of that next month, and one day back gives the 31st.
        Calendar temp = Calendar.getInstance();
        temp.add(Calendar.MONTH, 1);
        temp.set(Calendar.DAY_OF_MONTH, 1);
        temp.add(Calendar.DAY_OF_MONTH, -1);
        widget.state().edit().setMaximumDate(temp).commit();
        widget.setOnDateChangedListener(this);
        widget.setOnMonthChangedListener(this);
        initData();
		return v;
	}

    private void initData()
    {
        CalendarDay day =CalendarDay.from(calendar);
        eventcalendarDays.add(day);
        // calendar itself moves back a month, so the struck day is yesterday's date one month
        // earlier.
        calendar.add(Calendar.MONTH,-1);
        day =CalendarDay.from(calendar);
        strikecalendarDays.add(day);
        EventDecorator eventdec=new EventDecorator(ImApp.getContext().getResources().getColor(R.color.bg_green), eventcalendarDays, "传报告");
        StrikeThroughDecorator strikeThrdec=new StrikeThroughDecorator(strikecalendarDays);
        widget.addDecorators( eventdec, strikeThrdec);
    }

    @Override public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        if (eventcalendarDays.contains(date))
        {

        }

    }

    @Override public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

    }
}

/*
 * Small working replacement for the material-calendarview sample's StrikeThroughDecorator (the sample
 * app is not published to any registry), written against the real material-calendarview 1.4.3
 * DayViewDecorator: the given days are shown struck through.
 */
package com.prolificinteractive.materialcalendarview.sample.decorators;

import android.text.style.StrikethroughSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

public class StrikeThroughDecorator implements DayViewDecorator {

	private final HashSet<CalendarDay> dates;

	public StrikeThroughDecorator(Collection<CalendarDay> dates) {
		this.dates = new HashSet<CalendarDay>(dates);
	}

	@Override
	public boolean shouldDecorate(CalendarDay day) {
		return dates.contains(day);
	}

	@Override
	public void decorate(DayViewFacade view) {
		view.addSpan(new StrikethroughSpan());
	}
}

/*
 * Small working replacement for the material-calendarview sample's EventDecorator (the sample app is
 * not published to any registry), written against the real material-calendarview 1.4.3
 * DayViewDecorator: the given days get a coloured dot and a short label under the day number.
 */
package com.prolificinteractive.materialcalendarview.sample.decorators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

public class EventDecorator implements DayViewDecorator {

	private final int color;
	private final HashSet<CalendarDay> dates;
	private final String text;

	public EventDecorator(int color, Collection<CalendarDay> dates, String text) {
		this.color = color;
		this.dates = new HashSet<CalendarDay>(dates);
		this.text = text;
	}

	@Override
	public boolean shouldDecorate(CalendarDay day) {
		return dates.contains(day);
	}

	@Override
	public void decorate(DayViewFacade view) {
		view.addSpan(new LabelSpan(color, text));
	}

	/**
	 * Draws a dot under the day number and, below the dot, the label in a smaller size.
	 */
	static class LabelSpan implements LineBackgroundSpan {

		private static final float RADIUS = 4f;

		private final int color;
		private final String label;

		LabelSpan(int color, String label) {
			this.color = color;
			this.label = label;
		}

		@Override
		public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top,
				int baseline, int bottom, CharSequence text, int start, int end, int lineNumber) {
			int oldColor = paint.getColor();
			float oldSize = paint.getTextSize();
			Paint.Align oldAlign = paint.getTextAlign();
			float centerX = (left + right) / 2f;
			paint.setColor(color);
			canvas.drawCircle(centerX, bottom + RADIUS, RADIUS, paint);
			if (label != null && label.length() > 0) {
				paint.setTextSize(oldSize / 2f);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(label, centerX, bottom + RADIUS * 2 + paint.getTextSize(), paint);
			}
			paint.setColor(oldColor);
			paint.setTextSize(oldSize);
			paint.setTextAlign(oldAlign);
		}
	}
}

/*
 * Calendar decorator that marks a set of days. shouldDecorate checks the day against a HashSet
 * copy of the dates, and decorate puts a coloured circle behind the day and colours its number.
 */
package br.com.dalrevo.b2news.components.calendar;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ForegroundColorSpan;

import br.com.dalrevo.b2news.R;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * Marks the given days with a circle of one colour and the day's number in the other.
 */
public class DayViewEventIndicatorDecorator implements DayViewDecorator {

    private final GradientDrawable circle;
    private final int textColor;
    private HashSet<CalendarDay> dates;

    public DayViewEventIndicatorDecorator(Resources resources, Collection<CalendarDay> dates, int color, int textColor) {
        // mutated so the colour set here does not change other uses of shape_circle.
        this.circle = (GradientDrawable) resources.getDrawable(R.drawable.shape_circle).mutate();
        this.circle.setColor(color);
        this.textColor = textColor;
        // The HashSet copy decouples the decorator from later changes to the caller's collection,
        // collapses duplicates and gives constant-time lookups.
        this.dates = new HashSet<>(dates);
    }

    public void setDates(Collection<CalendarDay> dates) {
        // Replaces the set rather than merging into it, so days left out of the new collection
        // lose their mark.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Uses CalendarDay's equals and hashCode, so a day matches by its date, not by object
        // identity.
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(circle);
        // A new span on each call, so no span object is shared between day views.
        view.addSpan(new ForegroundColorSpan(textColor));
    }
}

/*
 * Calendar decorator that gives every day a selection drawable, which shows a circle of the given
 * colour while the day is checked.
 */
package br.com.dalrevo.b2news.components.calendar;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import br.com.dalrevo.b2news.R;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Draws the selected day (today) on a circle of the given colour.
 */
public class DayViewCustomDecorator implements DayViewDecorator {

    private final StateListDrawable selection = new StateListDrawable();

    public DayViewCustomDecorator(Resources resources, int color) {
        // mutate gives this drawable its own state, so setting the colour does not recolour other
        // users of shape_circle.
        GradientDrawable circle = (GradientDrawable) resources.getDrawable(R.drawable.shape_circle).mutate();
        circle.setColor(color);
        // Only the checked state has a drawable, so unchecked days show nothing from this list.
        selection.addState(new int[]{android.R.attr.state_checked}, circle);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Applies to every day, so whichever day gets selected shows the circle.
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(selection);
    }
}

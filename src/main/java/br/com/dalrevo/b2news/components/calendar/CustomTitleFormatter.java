/*
 * Formats the calendar's month title in Brazilian Portuguese with a capital first letter, and
 * tints the whole title with the company's main colour when an appearance is configured.
 */
package br.com.dalrevo.b2news.components.calendar;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import br.com.dalrevo.b2news.application.AppContext;
import br.com.dalrevo.b2news.rest.model.Appearance;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Month title such as "Março 2024", in the company's main colour when there is one.
 */
public class CustomTitleFormatter implements TitleFormatter {

    /**
     * SimpleDateFormat keeps state, so this instance is meant for one thread, such as the
     * calendar's UI thread.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", new Locale("pt", "BR"));

    @Override
    public CharSequence format(CalendarDay day) {
        String month = format.format(day.getDate());
        // The pt-BR month name comes out in lower case, so only the first character is
        // upper-cased. For example, "março 2024" becomes "Março 2024".
        SpannableString title = new SpannableString(month.substring(0, 1).toUpperCase() + month.substring(1));
        Appearance appearance = AppContext.getInstance().getCompanyConfig().getAppearance();
        if (appearance != null) {
            // colorMain must be a string Color.parseColor accepts, such as "#RRGGBB". Otherwise it
            // throws IllegalArgumentException.
            title.setSpan(new ForegroundColorSpan(Color.parseColor(appearance.getColorMain())), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return title;
    }
}

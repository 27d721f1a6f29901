/*
 * ConstraintLayout that acts as a checkable view: each click on itself flips the checked flag, and
 * the flag is exposed to drawables as android's state_checked so selectors can style it. Changes
 * from clicks and from code go through two parallel setters that differ only in the fromClick
 * value passed to the listener. In both, the listener fires only when the value actually changes.
 */
package br.com.dalrevo.b2news.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.constraintlayout.widget.ConstraintLayout;

public class CheckableConstraintLayout extends ConstraintLayout implements Checkable, View.OnClickListener {
    private static final String TAG = "CheckableConstraintLayo";
    private boolean checked = false;
    private OnCheckedChangeListener listener;

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public CheckableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself as the click listener, so setting another click listener replaces the
        // toggling.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setCheckedFromClick(!checked);
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            // Rebuilds the drawable state so onCreateDrawableState adds or drops state_checked.
            refreshDrawableState();
            if (listener != null) {
                listener.onCheckedChanged(checked, false);
            }
        }
    }

    public void setCheckedFromClick(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (listener != null) {
                listener.onCheckedChanged(checked, true);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so a toggle reports fromClick as false.
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, which mergeDrawableStates fills with state_checked when
        // checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setBackground(Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked, boolean fromClick);
    }
}

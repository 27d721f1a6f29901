/*
 * EditText that shows a fixed text prefix as its left compound drawable. setPrefix wraps the
 * string in an inner TextDrawable that measures and paints it with the field's own text paint. The
 * color comes from the prefix color list for the current drawable state.
 */
package br.com.dalrevo.b2news.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PrefixedEditText extends AppCompatEditText {

    private ColorStateList mPrefixTextColor;

    public PrefixedEditText(Context context) {
        this(context, null);
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PrefixedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Until a prefix color is set, the prefix uses the field's text colors.
        mPrefixTextColor = getTextColors();
    }

    private class TextDrawable extends Drawable {
        private String mText = "";
        TextDrawable(String text) {
            mText = text;
            // Width is the measured text truncated to int plus 2 pixels, and height is the text
            // size; a text measuring 30.4 gets width 32.
            setBounds(0, 0, (int) getPaint().measureText(mText) + 2, (int) getTextSize());
        }

        @Override
        public void draw(Canvas canvas) {
            Paint paint = getPaint();
            paint.setColor(mPrefixTextColor.getColorForState(getDrawableState(), 0));
            // getLineBounds returns the first line's baseline, so the prefix sits on the same
            // baseline as the typed text.
            int lineBounds = getLineBounds(0, null);
            float drawX = 0;
            canvas.drawText(mText, drawX, canvas.getClipBounds().top + lineBounds, paint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }

    public void setPrefix(String prefix) {
        setCompoundDrawables(new TextDrawable(prefix),null, null, null);
    }

    public void setPrefixTextColor(int color) {
        mPrefixTextColor = ColorStateList.valueOf(color);
    }

    public void setPrefixTextColor(ColorStateList colors){
        mPrefixTextColor = colors;
    }
}

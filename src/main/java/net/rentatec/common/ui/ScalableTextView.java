/*
 * Text view that sets its font size so the text's measured bounds fill mScale of the content area
 * in both directions. Resizing happens on size change and after each setText.
 */
package net.rentatec.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import net.rentatec.common.R;

public class ScalableTextView extends TextView {
    private float mScale = 1.0f;

    public ScalableTextView(Context context) {
        super(context);
        // Without font padding the measured glyph bounds match the drawn height more closely.
        setIncludeFontPadding(false);
    }

    public ScalableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
        parseScale(context, attrs);
    }

    public ScalableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIncludeFontPadding(false);
        parseScale(context, attrs);
    }

    private void adjustTextSize() {
        final int DEF_TEXT_SIZE = 20;
        String text = getText().toString();
        // Measures at a fixed 20px size, then scales that size by how far the bounds fall short of
        // or exceed the box.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DEF_TEXT_SIZE);
        Rect bounds = new Rect();
        getPaint().getTextBounds(text, 0, text.length(), bounds);

        double vw = (getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight()) * mScale;
        double vh = (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom()) * mScale;
        double xf = vw / bounds.width();
        double yf = vh / bounds.height();
        // Example: content 200 by 50 at scale 1 with bounds 100 by 10 at 20px gives xf 2 and yf 5;
        // the smaller, 2, makes the size 40px so the text fits both ways.
        double ratio = Math.min(xf, yf);
        // Text with no bounds, such as "", has nothing to fit and keeps the measuring size.
        if (!bounds.isEmpty())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(DEF_TEXT_SIZE * ratio));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustTextSize();
    }

    private void parseScale(Context context, AttributeSet attrs) {
        TypedArray style = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ScalableTextView,
                0, 0);

        try {
            mScale = style.getFloat(R.styleable.ScalableTextView_scale, mScale);
        } finally {
            style.recycle();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        adjustTextSize();
    }
}

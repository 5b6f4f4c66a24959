/*
 * Image view that draws its bitmap through a matrix, centered and with its aspect ratio kept,
 * inside a box covering mScale of each view dimension. The matrix is recomputed when the size
 * changes, when an image resource is set and when the scale changes.
 */
package net.rentatec.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.rentatec.common.R;

public class ScalableImageView extends ImageView {
    /**
     * Fraction of the view the image box spans; 1 uses the whole view. Read from the scale
     * attribute when inflated.
     */
    private float mScale = 1.0f;

    public ScalableImageView(Context context) {
        super(context);
        // MATRIX scale type is required for setImageMatrix to take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
        parseScale(context, attrs);
    }

    public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.MATRIX);
        parseScale(context, attrs);
    }

    private void calcMatrix() {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            // Before layout the size is 0; onSizeChanged recomputes once it is known.
            int vw = getWidth();
            int vh = getHeight();

            if (vw != 0 && vh != 0) {
                // Only bitmap drawables are handled; the cast fails for any other kind.
                BitmapDrawable bmpDrawable = (BitmapDrawable)drawable;
                Bitmap bmp = bmpDrawable.getBitmap();
                RectF src = new RectF(
                        0,
                        0,
                        bmp.getWidth(),
                        bmp.getHeight()
                );

                // Center the image in a box covering mScale of the view
                float offset = (1 - mScale) / 2;
                RectF dest = new RectF(
                        vw * offset,
                        vh * offset,
                        vw * (1 - offset),
                        vh * (1 - offset)
                );

                Matrix matrix = new Matrix();
                // CENTER keeps the aspect ratio, so the image touches the box on one axis only.
                matrix.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
                setImageMatrix(matrix);
            }
        }
    }

    public float getScale() {
        return mScale;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calcMatrix();
    }

    private void parseScale(Context context, AttributeSet attrs) {
        TypedArray style = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ScalableImageView,
                0, 0);

        try {
            // Keeps the current 1.0 when the attribute is absent.
            mScale = style.getFloat(R.styleable.ScalableImageView_scale, mScale);
        } finally {
            // The TypedArray must be recycled whether or not reading succeeds.
            style.recycle();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        calcMatrix();
    }

    public void setScale(float scale) {
        mScale = scale;
        calcMatrix();
    }
}

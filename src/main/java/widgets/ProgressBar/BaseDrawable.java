/*
 * Gives the progress-bar drawables their shared state and drawing frame. Alpha, colour filter and
 * tint are kept here, and each change calls invalidateSelf so the drawable redraws. draw skips
 * bounds with zero width or height, moves the canvas to the top-left corner of the bounds and
 * passes width and height to the subclass's onDraw, which therefore draws from 0,0.
 * getColorFilterForDrawing uses a filter set explicitly before the tint.
 */
package widgets.ProgressBar;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The base class for a drawable that draws within its bounds with an alpha and a colour filter:
 * the one set, or else the tint (setTint) applied in SRC_IN mode.
 */
abstract class BaseDrawable extends Drawable {

    protected int mAlpha = 0xFF;
    private ColorFilter mColorFilter;
    private PorterDuffColorFilter mTintFilter;

    @Override
    public void setAlpha(int alpha) {
        // Only a real change invalidates, so setting the same alpha again causes no redraw.
        if (mAlpha != alpha) {
            mAlpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mColorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public void setTintList(ColorStateList tint) {
        // A null list clears the tint. Otherwise the colour for the current state, or transparent
        // where the list has none, is painted in SRC_IN mode over what the subclass draws.
        mTintFilter = tint == null ? null : new PorterDuffColorFilter(
                tint.getColorForState(getState(), Color.TRANSPARENT), PorterDuff.Mode.SRC_IN);
        invalidateSelf();
    }

    protected ColorFilter getColorFilterForDrawing() {
        return mColorFilter != null ? mColorFilter : mTintFilter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.width() == 0 || bounds.height() == 0) return;

        int saveCount = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        onDraw(canvas, bounds.width(), bounds.height());
        canvas.restoreToCount(saveCount);
    }

    protected abstract void onDraw(Canvas canvas, int width, int height);
}

/*
 * Draws through a single lazily created, anti-aliased Paint that is handed to the subclass.
 */
package widgets.ProgressBar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The base class for a drawable that is drawn with a provided paint.
 */
abstract class BasePaintDrawable extends BaseDrawable {

    private Paint mPaint;

    @Override
    protected final void onDraw(Canvas canvas, int width, int height) {
        // onPreparePaint runs only once, on the first draw, so settings a subclass makes there
        // persist.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);
            onPreparePaint(mPaint);
        }

        // Alpha and the color filter are reapplied on every draw because they can change between
        // frames.
        mPaint.setAlpha(mAlpha);
        mPaint.setColorFilter(getColorFilterForDrawing());
        onDraw(canvas, width, height, mPaint);
    }

    protected abstract void onDraw(Canvas canvas, int width, int height, Paint paint);
    protected abstract void onPreparePaint(Paint paint);

}

/*
 * Provides a progress drawable for indeterminate bars that is driven by a set of animators
 * supplied by subclasses. It tints itself with the theme's activated control color, falling back
 * to black. start runs every animator unless one is already started, and stop ends them all. While
 * any animator is started, each draw requests another frame, which keeps the animation moving.
 */
package widgets.ProgressBar;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Animatable;

import com.soltador.theme.R;

import widgets.ProgressBar.internal.ThemeUtils;

/**
 * The base class for a progress drawable for an indeterminate progress bar.
 */
abstract class BaseIndeterminateProgressDrawable extends BaseProgressDrawable implements Animatable {

    /**
     * Must be assigned by the subclass before draw, start, stop or isRunning, since each of them
     * loops over it.
     */
    protected Animator[] mAnimators;

    @SuppressLint("NewApi")
    public BaseIndeterminateProgressDrawable(Context context) {
        super();

        setTint(ThemeUtils.getColorFromAttrRes(R.attr.colorControlActivated, Color.BLACK, context));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // keep redrawing while the animation runs
        if (isStarted()) invalidateSelf();
    }

    @Override
    public void start() {
        if(isStarted()) return;

        for (Animator anim : mAnimators) anim.start();
        invalidateSelf();
    }

    /**
     * Counts an animator still in its start delay as started, unlike isRunning.
     */
    private boolean isStarted() {
        for (Animator anim : mAnimators)
            if (anim.isStarted()) return true;

        return false;
    }

    @Override
    public void stop() {
        // end jumps each animator to its final values instead of leaving it mid-frame.
        for (Animator anim : mAnimators) anim.end();
    }

    @Override
    public boolean isRunning() {
        for (Animator anim : mAnimators)
            if (anim.isRunning()) return true;

        return false;
    }

}

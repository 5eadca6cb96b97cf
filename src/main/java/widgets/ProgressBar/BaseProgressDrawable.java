/*
 * Adds an intrinsic padding switch, on by default, to progress drawables.
 */
package widgets.ProgressBar;

/**
 * The base class for a drawable of a progress bar.
 */
abstract class BaseProgressDrawable extends BasePaintDrawable implements IntrinsicPaddingDrawable {

    protected boolean mUseIntrinsicPadding = true;

    @Override
    public boolean getUseIntrinsicPadding() {
        return mUseIntrinsicPadding;
    }

    @Override
    public void setUseIntrinsicPadding(boolean useIntrinsicPadding) {
        // Redraws only when the value actually changes.
        if(this.mUseIntrinsicPadding != useIntrinsicPadding) {
            this.mUseIntrinsicPadding = useIntrinsicPadding;
            invalidateSelf();
        }
    }

}

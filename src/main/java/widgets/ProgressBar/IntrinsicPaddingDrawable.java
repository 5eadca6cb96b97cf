package widgets.ProgressBar;

/**
 * A drawable that may draw with padding of its own around its content.
 */
public interface IntrinsicPaddingDrawable {

    boolean getUseIntrinsicPadding();

    void setUseIntrinsicPadding(boolean useIntrinsicPadding);
}

package widgets.EditText.Validation;

/**
 * Lets subclasses decide how the length of text is counted.
 */
public abstract class METLengthChecker {

    /**
     * Get the length of a CharSequence.
     *
     * @param cs A CharSequence to get the length of.
     * @return The length of the text in cs.
     */
    public abstract int getLength (CharSequence cs);
}

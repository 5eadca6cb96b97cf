package widgets.EditText.Validation;

import androidx.annotation.NonNull;

/**
 * Base class of the edit-text validators: holds the message to show for text that is not valid.
 */
public abstract class METValidator {

    protected String errorMessage;

    public METValidator (@NonNull String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Whether the text is valid; isEmpty tells whether the field is empty.
     */
    public abstract boolean isValid (@NonNull CharSequence text, boolean isEmpty);
}

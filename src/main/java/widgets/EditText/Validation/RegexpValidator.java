/*
 * Validates text by requiring the whole text to match a regular expression, not just a substring.
 * The pattern is compiled once, in the constructor, so a bad regex fails there rather than during
 * validation. The isEmpty flag is ignored, so empty text passes only if the pattern accepts an
 * empty string.
 */
package widgets.EditText.Validation;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

public class RegexpValidator extends METValidator {
    private Pattern pattern;

    public RegexpValidator (@NonNull String errorMessage,
                            @NonNull String regex) {
        super(errorMessage);
        this.pattern = Pattern.compile(regex);
    }

    public RegexpValidator (@NonNull String errorMessage,
                            @NonNull Pattern pattern) {
        super(errorMessage);
        this.pattern = pattern;
    }

    @Override
    public boolean isValid (@NonNull CharSequence text, boolean isEmpty) {
        return this.pattern.matcher(text).matches();
    }
}

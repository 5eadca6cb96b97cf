/*
 * Unit checks for the widget helpers and Utilities: RegexpValidator, Colors.isLight, recursive
 * clearing of text inputs, the blank-string and empty-list tests, vibration behind a static on/off
 * switch, and mod. Utilities.setEnabled is static state shared with later tests, so the test
 * leaves it switched on.
 */
package skf.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import widgets.EditText.Colors;
import widgets.EditText.Validation.METValidator;
import widgets.EditText.Validation.RegexpValidator;

/** Jobs 16 and 17: the widgets and the utilities. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void regexpValidatorAcceptsOnlyAWholeMatchAndColorsTellLightFromDark() {
        // Both constructors, one with a pattern string and one with a compiled Pattern, have to
        // give the same results.
        for (METValidator validator : new METValidator[]{new RegexpValidator("digits only", "\\d+"),
                new RegexpValidator("digits only", Pattern.compile("\\d+"))}) {
            assertTrue(validator.isValid("6205", false));
            // The input holds digits but still fails, so the validator requires the whole value to
            // match, not just part of it.
            assertFalse(validator.isValid("6205-2RS", false));
            assertFalse(validator.isValid("", true));
        }
        // The empty input passes here but fails above, so the outcome comes from the pattern and
        // not from the boolean argument.
        assertTrue(new RegexpValidator("anything", ".*").isValid("", true));

        assertTrue(Colors.isLight(Color.WHITE));
        // Yellow counts as light and pure red as dark, so the test goes beyond which channels are
        // set.
        assertTrue(Colors.isLight(Color.YELLOW));
        assertFalse(Colors.isLight(Color.BLACK));
        assertFalse(Colors.isLight(Color.RED));
    }

    @Test
    public void utilities() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        // The id passed to clearAllTextInput, which finds the root from the activity.
        root.setId(1);
        // a nested group without an id
        LinearLayout nested = new LinearLayout(activity);
        EditText outer = new EditText(activity);
        EditText inner = new EditText(activity);
        outer.setText("6205");
        inner.setText("2RS");
        nested.addView(inner);
        root.addView(outer);
        root.addView(nested);
        activity.setContentView(root);
        Utilities.clearAllTextInput(activity, 1);
        assertEquals("", outer.getText().toString());
        // The inner field is cleared even though its group has no id, so clearing reaches down
        // through nested groups.
        assertEquals("", inner.getText().toString());

        // Whitespace-only strings count as empty, while a string with one letter amid spaces does
        // not.
        assertTrue(Utilities.isEmpty(null) && Utilities.isEmpty("") && Utilities.isEmpty(" \t"));
        assertFalse(Utilities.isEmpty(" a "));
        assertTrue(Utilities.isEmptyArray(null) && Utilities.isEmptyArray(new ArrayList<>()));
        // A list whose only element is an empty string is not empty.
        assertFalse(Utilities.isEmptyArray(new ArrayList<>(List.of(""))));

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        Utilities.setEnabled(false);
        Utilities.vibrate(activity);
        // While disabled, vibrate does nothing.
        assertFalse(shadowOf(vibrator).isVibrating());
        Utilities.setEnabled(true);
        Utilities.vibrate(activity);
        assertTrue(shadowOf(vibrator).isVibrating());
        // One call vibrates for 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        // A positive and a negative dividend of the same size give 3 and 0, so this is not Java's
        // %, which gives 1.5 for 7.5 % 2.
        assertEquals(3, Utilities.mod(7.5, 2));
        assertEquals(0, Utilities.mod(-7.5, 2));
    }
}

/*
 * isLight weights squared RGB channels into perceived brightness; white scores 255 and is light,
 * while mid-gray 128 is not above 130.
 */
package widgets.EditText;

import android.graphics.Color;

public class Colors {

    public static boolean isLight (int color) {
        return Math.sqrt(
            Color.red(color) * Color.red(color) * .241 +
            Color.green(color) * Color.green(color) * .691 +
            Color.blue(color) * Color.blue(color) * .068) > 130;
    }
}

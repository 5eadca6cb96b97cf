/*
 * Reports each subclass screen to AppKit analytics on every resume, so subclasses need no tracking
 * code.
 */
package skf.catalogue;

import androidx.appcompat.app.AppCompatActivity;

import com.soltador.skfappkit.AppKit;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Only an exact GroupSearch adds its category identifier to the reported name.
        if (this.getClass() == GroupSearch.class) {
            GroupSearch groupSearch = (GroupSearch)this;
            AppKit.INSTANCE.reportViewLaunched(this.getClass().getSimpleName() + " - " + groupSearch.categoryIdentifier);
        }
        else {
            AppKit.INSTANCE.reportViewLaunched(this.getClass().getSimpleName());
        }
    }
}

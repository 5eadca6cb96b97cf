/*
 * Robolectric tests for the help and legal screens that Main's menu opens, for the kit's launch
 * counting and happiness dialog, and for the page views that each screen reports. The main field
 * is filled before every test, and legal() opens the legal screen and stores it in the legal
 * field. The helpers shown, menu, tap, back, title and markdownHtml all read that stored activity.
 * Each navigation helper runs the main looper and then returns the child page that is now on
 * screen, so a test can chain a step straight into an instanceof check.
 */
package skf.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static skf.catalogue.AnalyticsTest.events;
import static skf.catalogue.AnalyticsTest.stored;
import static skf.catalogue.CatalogueTest.idle;
import static skf.catalogue.CatalogueTest.open;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skfappkit.AcknowledgementsFragment;
import com.soltador.skfappkit.AppKit;
import com.soltador.skfappkit.DataPrivacyFragment;
import com.soltador.skfappkit.HelpAndPrivacyFragment;
import com.soltador.skfappkit.LegalActivity;
import com.soltador.skfappkit.LegalFragment;
import com.soltador.skfappkit.WebViewFragment;
import com.soltador.skfappkit.WhatWeCollectFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Jobs 11 and 12: the legal screens from Main's menu, and the app kit. */
@RunWith(RobolectricTestRunner.class)
public class LegalTest {

    /**
     * The Robolectric application. Its shadow records every activity started, which is how legal()
     * and the launch tests catch intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Main main;
    private LegalActivity legal;

    @Before
    public void openMain() throws Exception {
        // This runs before Main is opened, so Main's own launch and page view land in the
        // analytics that stored and events inspect later.
        AnalyticsTest.newAppCenter();
        main = open(Main.class, new Intent(app, Main.class).putExtra("languageChecked", false));
        // Discards whatever Main started on opening, so the next getNextStartedActivity call in
        // legal() returns the legal screen's intent and not an older one.
        shadowOf(app).getNextStartedActivity();
    }

    private LegalActivity legal() {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.legal_information));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LegalActivity.class.getName(), intent.getComponent().getClassName());
        // The assignment both stores the activity for the other helpers and returns it.
        return legal = open(LegalActivity.class, intent);
    }

    private Fragment shown() {
        // LegalFragment keeps its pages in its child fragment manager, and the page on screen is
        // the one in the holder container.
        LegalFragment fragment = (LegalFragment) legal.getSupportFragmentManager().findFragmentById(R.id.legal_fragment);
        return fragment.getChildFragmentManager().findFragmentById(R.id.legal_fragment_holder);
    }

    private List<String> menu() {
        // getChildCount counts only the rows that are laid out, which covers these short menus in
        // full.
        RecyclerView list = shown().requireView().findViewById(R.id.menuList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return titles;
    }

    private Fragment tap(String title) {
        RecyclerView list = shown().requireView().findViewById(R.id.menuList);
        // A title that isn't in the menu gives indexOf -1, so getChildAt returns null and the
        // click throws.
        list.getChildAt(menu().indexOf(title)).performClick();
        // Lets the fragment transaction started by the click commit before shown() looks up the
        // new page.
        idle();
        return shown();
    }

    private Fragment back() {
        legal.onBackPressed();
        idle();
        return shown();
    }

    private String title() {
        return legal.getSupportActionBar().getTitle().toString();
    }

    private String markdownHtml() {
        // Markdown pages are loaded as HTML data with a base URL, and the WebView shadow keeps the
        // last data passed in.
        return shadowOf((WebView) shown().requireView().findViewById(R.id.markdownView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void helpMenuWebPagesAndBack() {
        legal();
        assertTrue(shown() instanceof HelpAndPrivacyFragment);
        assertEquals("Help", title());
        assertEquals(List.of("Terms and conditions", "Acknowledgements", "Data privacy", "Knowledge base"), menu());
        assertEquals("App version: 2.1.1", ((TextView) legal.findViewById(R.id.textViewAppVersion)).getText().toString());

        Fragment web = tap("Terms and conditions");
        assertTrue(web instanceof WebViewFragment);
        assertEquals("Terms and conditions", title());
        WebView page = web.requireView().findViewById(R.id.webView);
        assertEquals(app.getString(R.string.terms_conditions_url), shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, web.requireView().findViewById(R.id.noConnectionView).getVisibility());
        // An error on a request that isn't for the main frame is expected to leave the page
        // showing.
        shadowOf(page).getWebViewClient().onReceivedError(page, new FailedImage(), null);
        assertEquals(View.VISIBLE, page.getVisibility());
        // A null request is treated as a failure of the page itself: the WebView is hidden and the
        // no-connection view shows instead.
        shadowOf(page).getWebViewClient().onReceivedError(page, null, null);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, web.requireView().findViewById(R.id.noConnectionView).getVisibility());

        assertTrue(back() instanceof HelpAndPrivacyFragment);
        assertEquals("Help", title());
        web = tap("Knowledge base");
        assertEquals(app.getString(R.string.support_knowledge_base_url),
                shadowOf((WebView) web.requireView().findViewById(R.id.webView)).getLastLoadedUrl());
        // The first back returns to the help menu. The second has no page to pop, so the activity
        // finishes.
        back();
        legal.onBackPressed();
        assertTrue(legal.isFinishing());
    }

    /** A page's image that failed to load. */
    private static class FailedImage implements WebResourceRequest {
        public Uri getUrl() {
            return Uri.parse("https://example.com/logo.png");
        }

        public boolean isForMainFrame() {
            return false;
        }

        public boolean isRedirect() {
            return false;
        }

        public boolean hasGesture() {
            return false;
        }

        public String getMethod() {
            return "GET";
        }

        public Map<String, String> getRequestHeaders() {
            return Map.of();
        }
    }

    @Test
    public void aRecreatedLegalScreenKeepsOneWorkingMenu() {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.legal_information));
        // A controller is built by hand, rather than through open(), so the same activity can be
        // recreated later in the test.
        ActivityController<LegalActivity> controller = Robolectric.buildActivity(LegalActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        legal = controller.get();
        tap("Data privacy");
        // Recreation restores the Data privacy page, which is why "What we collect" can be tapped
        // next without tapping Data privacy again.
        legal = controller.recreate().get();
        idle();
        // Exactly one child fragment after recreation means the restored page wasn't stacked under
        // a freshly added menu.
        assertEquals(1, ((LegalFragment) legal.getSupportFragmentManager().findFragmentById(R.id.legal_fragment)).getChildFragmentManager().getFragments().size());
        assertTrue(tap("What we collect") instanceof WhatWeCollectFragment);
        back();
        assertTrue(back() instanceof HelpAndPrivacyFragment);
        assertTrue(tap("Acknowledgements") instanceof AcknowledgementsFragment);
    }

    @Test
    public void markdownPagesAndTheDataPrivacySubmenu() {
        // Both texts must be set before the screen opens, because the markdown pages are built
        // from them.
        AppKit.INSTANCE.setAcknowledgements(app, "Built with **care**.");
        AppKit.INSTANCE.setWhatWeCollect(app, "Nothing *else*.");
        legal();
        assertTrue(tap("Acknowledgements") instanceof AcknowledgementsFragment);
        assertEquals("Acknowledgements", title());
        String html = markdownHtml();
        assertTrue(html, html.contains("<h1>Acknowledgements</h1>") && html.contains("<strong>OpenPDF</strong>"));
        // The kit's own credits must come before the app's added text.
        assertTrue(html, html.indexOf("<strong>OpenPDF</strong>") < html.indexOf("Built with <strong>care</strong>."));
        assertTrue(html.contains("href=\"file:///android_asset/SKFstyle.css\""));
        back();

        assertTrue(tap("Data privacy") instanceof DataPrivacyFragment);
        assertEquals("Data privacy", title());
        assertEquals(List.of("Privacy policy", "What we collect"), menu());
        assertTrue(tap("What we collect") instanceof WhatWeCollectFragment);
        assertEquals("What we collect", title());
        html = markdownHtml();
        assertTrue(html, html.contains("<h1>What we collect</h1>") && html.contains("Nothing <em>else</em>."));

        assertTrue(back() instanceof DataPrivacyFragment);
        Fragment web = tap("Privacy policy");
        assertEquals(app.getString(R.string.data_privacy_url), shadowOf((WebView) web.requireView().findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(back() instanceof DataPrivacyFragment);
        assertTrue(back() instanceof HelpAndPrivacyFragment);
        // Back from a submenu page only pops the page. The activity finishes only on the back
        // pressed at the top menu.
        assertFalse(legal.isFinishing());
        legal.onBackPressed();
        assertTrue(legal.isFinishing());
    }

    @Test
    public void launchesAreCountedAndTheTenthShowsTheHappinessDialogOnce() throws Exception {
        // Main's own launch was the first of this version
        stored("InstalledSdkVersions {AnalyticsKit=1.1.3, AppKit=0.3.5, ThemeKit=1.0.7}");
        // The launch count is kept per app version in the kit's preferences, and Main's launch has
        // already made it 1.
        assertEquals(1, app.getSharedPreferences("SKFAppKit", 0).getInt("2.1.1", 0));
        // Eight more launches bring the count to 9, which is still below the dialog's threshold.
        for (int launch = 2; launch <= 9; launch++) AppKit.INSTANCE.reportAppLaunched(app, main, "APPKIT_APP_ID");
        assertNull(ShadowDialog.getLatestDialog());
        // The tenth launch is the one that shows the dialog.
        AppKit.INSTANCE.reportAppLaunched(app, main, "APPKIT_APP_ID");
        Dialog happiness = ShadowDialog.getLatestDialog();
        assertTrue(happiness.isShowing());
        AppKit.INSTANCE.reportAppLaunched(app, main, "APPKIT_APP_ID");
        // An eleventh launch adds no second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The installed-kit event is sent once, though the app has launched eleven times.
        assertEquals(1, Collections.frequency(events(), "InstalledSdkVersions {AnalyticsKit=1.1.3, AppKit=0.3.5, ThemeKit=1.0.7}"));

        // Each face closes the dialog and stores a rating: happy 5, sad 1, neutral 3, and close
        // stores a declined answer instead.
        happiness.findViewById(R.id.imageViewHappy).performClick();
        assertFalse(happiness.isShowing());
        stored("UserHappiness {Rating=5}");
        int[] faces = {R.id.imageViewSad, R.id.imageViewNeutral, R.id.imageViewClose};
        for (int face : faces) {
            // Each call builds a new dialog, so each face is clicked on a fresh one.
            Dialog dialog = AppKit.INSTANCE.userHappiness(main);
            dialog.findViewById(face).performClick();
            assertFalse(dialog.isShowing());
        }
        stored("UserHappiness {Rating=1}");
        stored("UserHappiness {Rating=3}");
        stored("UserHappinessDeclinedAnswer {}");
    }

    @Test
    public void everyScreensResumeReportsItsPageView() throws Exception {
        stored("PageView {View=Main}");
        open(GroupSearch.class, CatalogueTest.category(1, "Kugellager", "Ball bearings", "ballbearings"));
        // A group search adds its category's English name to the view name.
        stored("PageView {View=GroupSearch - Ball bearings}");
        open(FreeSearch.class, new Intent(app, FreeSearch.class).putExtra("designation", "6205"));
        stored("PageView {View=FreeSearch}");
        legal();
        tap("Data privacy");
        // A submenu page reports its fragment's class name, while a web page reports "Legal-"
        // followed by its title.
        stored("PageView {View=DataPrivacyFragment}");
        tap("Privacy policy");
        stored("PageView {View=Legal-Privacy policy}");
    }
}

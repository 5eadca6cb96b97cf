/*
 * Drives ProductDetails' options menu under Robolectric and checks what each menu item leaves
 * behind: the intents it starts, the dialogs it shows, and the PDF at droidText1/sample.pdf in
 * external storage. The PDF's text is read with PdfTextExtractor, while its image count and font
 * names come from scanning its raw bytes. Every test goes through select, which opens the activity
 * on a product built with the CatalogueTest helpers and taps one menu item. The setup method must
 * run before select so that storage access is granted and FileProvider holds no roots from an
 * earlier test's storage folder.
 */
package skf.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static skf.catalogue.CatalogueTest.open;
import static skf.catalogue.CatalogueTest.product;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.garvonex.Database.DatabaseHelper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Job 7: the product sheet PDF from ProductDetails' menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductSheetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The PDF, send and save actions all write to this one path, and every check reads it, so a
     * test that wants to prove no sheet was written deletes the file first.
     */
    private final File sheet = new File(Environment.getExternalStorageDirectory(), "droidText1/sample.pdf");

    @Before
    public void grantStorageAndForgetEarlierStorageFolders() throws Exception {
        // Granted before any activity opens, because every sheet these tests inspect is written to
        // external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps its roots in a static map, while each test here has its own storage folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is not public, so reflection has to lift the access check; get(null) works
        // because the field is static.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Opens ProductDetails on product productId with a fixed designation, name and category, then
     * fires the menu item as a tap would; callers then read what the activity started, showed or
     * wrote.
     */
    private ProductDetails select(int productId, int item) {
        ProductDetails details = open(ProductDetails.class, product(productId, "6205-2RS", "Deep groove ball bearing", "Ball bearings"));
        details.onOptionsItemSelected(new RoboMenuItem(item));
        return details;
    }

    private String text() throws Exception {
        // Only page 1 is extracted, so every text check assumes the whole sheet fits on the first
        // page.
        return new PdfTextExtractor(new PdfReader(sheet.getPath())).getTextFromPage(1);
    }

    /** How many images the sheet holds. */
    private int images() throws Exception {
        // ISO_8859_1 maps each byte to one char, so binary streams survive intact, and the limit
        // -1 keeps trailing empty pieces, so the piece count minus one always equals the number of
        // markers: "a/Subtype/Imageb/Subtype/Image" splits into 3 pieces, giving 2.
        return new String(Files.readAllBytes(sheet.toPath()), StandardCharsets.ISO_8859_1).split("/Subtype/Image", -1).length - 1;
    }

    private static String message(android.app.Dialog dialog) {
        // Reads the standard message view of the dialog; a dialog without one makes this throw a
        // NullPointerException.
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pdfWritesTheSheetAndOpensItInAViewer() throws Exception {
        // A viewer must be registered for ACTION_VIEW with application/pdf, or the activity finds
        // no handler and shows the no-viewer dialog instead, as the next test expects.
        ComponentName viewer = new ComponentName("pdf.viewer", "pdf.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        select(1, R.id.pdf);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Expected FileProvider URI: the authority, then the root name external_files, then the
        // sheet's path relative to external storage.
        assertEquals(Uri.parse("content://skf.catalogue.skf.catalogue.provider/external_files/droidText1/sample.pdf"), view.getData());
        // Without this flag the viewer could not read the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        String text = text();
        // Category, name, designation, a property label with its value, a seal type, the mass and
        // the disclaimer's opening all have to appear on page 1.
        for (String shown : new String[]{"Ball bearings", "Deep groove ball bearing", "6205-2RS", "Bore d mm", "25.0",
                "Seal", "2RS", "Mass kg", "0.12", "The content of this selection tool is a compilation"}) {
            assertTrue(shown, text.contains(shown));
        }
        // banner, logo, drawing and picture
        assertEquals(4, images());
        // Checked on the raw bytes because the font name is found there and not in the extracted
        // text; the Chinese test below checks that this name is missing.
        assertTrue(new String(Files.readAllBytes(sheet.toPath()), StandardCharsets.ISO_8859_1).contains("DejaVuSans"));
    }

    @Test
    public void withoutViewerTheDialogShowsAndWithoutDrawingTheCellStaysEmpty() throws Exception {
        select(4, R.id.pdf);
        // No viewer is registered in this test, so nothing can be started.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_pdf_message), message(ShadowDialog.getLatestDialog()));
        // One image fewer than the 4 in the first test, because product 4 has no drawing.
        assertEquals(3, images());
        assertTrue(text().contains("6207") || text().contains("Material"));
    }

    @Test
    public void chineseUsesTheCjkFont() throws Exception {
        // commit writes synchronously, so the language value is stored before select opens the
        // activity.
        app.getSharedPreferences("Language", 0).edit().putInt("lng", 22).commit();
        select(1, R.id.pdf);
        String raw = new String(Files.readAllBytes(sheet.toPath()), StandardCharsets.ISO_8859_1);
        // The CJK font replaces the usual font rather than joining it, as the next assertion
        // shows.
        assertTrue(raw.contains("STSong-Light"));
        assertFalse(raw.contains("DejaVuSans"));
    }

    @Test
    public void sendEmailSharesTheSheetOnlineOnly() {
        select(1, R.id.send_email);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes through a chooser, so the ACTION_SEND intent arrives inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals("content://skf.catalogue.skf.catalogue.provider/external_files/droidText1/sample.pdf",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Sharing also writes the sheet to the shared path.
        assertTrue(sheet.exists());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the mobile and the Wi-Fi network info are cleared, so the activity sees no
        // connection at all.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // Deleted so that its absence afterwards proves the offline send wrote nothing.
        sheet.delete();
        select(1, R.id.send_email);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Compared with a literal, not a string resource.
        assertEquals("No Internet Connection", message(ShadowDialog.getLatestDialog()));
        assertFalse(sheet.exists());
    }

    @Test
    public void aSheetThatFailsIsNeitherSentNorSaved() {
        // Product 9's row names a drawing file that does not exist, so building its sheet fails.
        ContentValues missingDrawing = new ContentValues();
        missingDrawing.put("ProductId", 9);
        missingDrawing.put("OnlineLayoutGroupId", 1);
        missingDrawing.put("Pictures", "dgbb.png");
        missingDrawing.put("Drawings", "missing.png");
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        db.insert("OnlineProduct", null, missingDrawing);
        db.close();
        // Product 1 is shared first so that a valid sheet for another product is left at the
        // shared path.
        select(1, R.id.send_email);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        // the earlier product's sheet is still there, but it is not this product's
        select(9, R.id.send_email);
        assertNull(shadowOf(app).getNextStartedActivity());
        select(9, R.id.save_pdf);
        // A null here also shows that the failed send for product 9 raised no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void savePdfCopiesTheSheetUnderTheGivenName() throws Exception {
        // the device's /sdcard folder, which this host plays
        File saved = new File("/sdcard/sheet-test.pdf");
        // mkdirs lets the test run on a host without /sdcard, and delete clears a copy left by an
        // earlier run.
        saved.getParentFile().mkdirs();
        saved.delete();
        select(1, R.id.save_pdf);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_file)).setText("sheet-test");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the file is checked.
        CatalogueTest.idle();
        assertTrue(saved.exists());
        // Equal lengths show the sheet was copied as it is.
        assertEquals(sheet.length(), saved.length());
        saved.delete();

        // Counts the entries so that the blank name below can be shown to add no file.
        int before = new File("/sdcard").list().length;
        select(1, R.id.save_pdf);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_file)).setText("  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CatalogueTest.idle();
        assertEquals(before, new File("/sdcard").list().length);
    }
}

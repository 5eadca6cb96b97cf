/*
 * Runs the catalogue screens end to end under Robolectric against the app's product database. Each
 * test opens activities through open, which parcels the intent as Android does, clicks views, and
 * follows the next started intent to the screen it names. Results are read as the designations a
 * list adapter holds, the label and input rows of a filter table, or the extras of the started
 * intent. idle drains the main looper after clicks and spinner selections so that posted work has
 * run before the assertions.
 */
package skf.catalogue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garvonex.Database.DatabaseHelper;
import com.garvonex.Model.ProductResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

/** Jobs 2 to 6 and 8: home, free search, group search and its results, product details, language. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Spinner selection listeners run only once the looper runs, so tests call this after
     * setSelection.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity created from the intent, which is parcelled on its way as Android does. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A round trip through a Parcel makes extras that cannot be parcelled fail here as on a
        // device, and hands the activity a copy instead of the test's own intent.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Parcelable extras of the app's own classes need the activity's class loader to be
        // rebuilt when read.
        delivered.setExtrasClassLoader(type.getClassLoader());
        // setup takes the activity through create, start and resume and makes it visible; idle
        // then runs what those steps posted.
        T activity = Robolectric.buildActivity(type, delivered).setup().get();
        idle();
        return activity;
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The restart after a language choice carries languageChecked true; plain starts here pass
     * false.
     */
    private Main main(boolean languageChecked) {
        return open(Main.class, new Intent(app, Main.class).putExtra("languageChecked", languageChecked));
    }

    /**
     * The display name and the identifier are separate extras: a German tile sends Kugellager as
     * name but Ball bearings as identifier.
     */
    static Intent category(int id, String name, String identifier, String image) {
        return new Intent(RuntimeEnvironment.getApplication(), GroupSearch.class).putExtra("categoryId", id)
                .putExtra(GroupSearch.CATEGORY_NAME_KEY, name).putExtra(GroupSearch.CATEGORY_IDENTIFIER_KEY, identifier).putExtra("image", image);
    }

    /** The designations that a list of results shows. */
    static List<String> shown(AdapterView<?> list) {
        List<String> designations = new ArrayList<>();
        // A list without an adapter yet counts as empty rather than failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            designations.add(((ProductResultModel) list.getAdapter().getItem(i)).getDesignation());
        }
        return designations;
    }

    private FreeSearch freeSearch(String text) {
        // Types into the home search box and follows the intent it starts, so FreeSearch gets the
        // text the way the app passes it.
        Main main = main(false);
        ((EditText) main.findViewById(R.id.editDSGN)).setText(text);
        main.findViewById(R.id.btnSearch).performClick();
        return open(FreeSearch.class, started());
    }

    private void search(FreeSearch search, String text) {
        search.editText.setText(text);
        search.findViewById(R.id.btnSearch).performClick();
    }

    @Test
    public void tileOpensGroupSearchWithItsCategory() {
        Main main = main(false);
        // Drops any activity Main started while opening, so the next started() returns the tile's
        // intent.
        started();
        // The fifth tile gives categoryId 5, Seals as both name and identifier, and the seals
        // image.
        main.findViewById(R.id.img5).performClick();
        Intent intent = started();
        assertEquals(GroupSearch.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("categoryId", 0));
        assertEquals("Seals", intent.getStringExtra(GroupSearch.CATEGORY_NAME_KEY));
        assertEquals("Seals", intent.getStringExtra(GroupSearch.CATEGORY_IDENTIFIER_KEY));
        assertEquals("seals", intent.getStringExtra("image"));
    }

    @Test
    public void freeSearchFindsDesignationsWhateverTheirSeparators() {
        // Matching ignores case and separators: w-6206 2z finds W 6206/2Z, 6207.c3 finds 6207.C3,
        // and nu/205.ecp finds NU 205 ECP.
        FreeSearch search = freeSearch("w-6206 2z");
        assertEquals(List.of("W 6206/2Z"), shown(search.listView));
        search(search, "6207.c3");
        assertEquals(List.of("6207.C3"), shown(search.listView));
        search(search, "nu/205.ecp");
        assertEquals(List.of("NU 205 ECP"), shown(search.listView));
        assertEquals(View.GONE, search.noData.getVisibility());

        // Clicking the first result opens its details with its id, designation, description and
        // category.
        search.listView.performItemClick(null, 0, 0);
        Intent details = started();
        assertEquals(ProductDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(5, details.getIntExtra("productId", 0));
        assertEquals("NU 205 ECP", details.getStringExtra("dsgn"));
        assertEquals("Cylindrical roller bearing", details.getStringExtra("description"));
        assertEquals("Roller bearings", details.getStringExtra("category"));
    }

    @Test
    public void resultsOfALaterSearchOpenTheirDetails() {
        // A search with no matches followed by one with a match must refresh the list, so the
        // click opens product 2.
        FreeSearch search = freeSearch("no such bearing");
        assertEquals(View.VISIBLE, search.noData.getVisibility());
        search(search, "6205-2z");
        search.listView.performItemClick(null, 0, 0);
        Intent details = started();
        assertEquals(ProductDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("productId", 0));
    }

    /** Open handles on this test's catalogue database file. */
    private long openHandles() throws Exception {
        // The canonical path is used so it compares equal to the resolved paths that the
        // /proc/self/fd links point to.
        String database = app.getDatabasePath("skf_ptp.sqlite").getCanonicalPath();
        try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
            // Counts this process's file descriptors that point at the database file; queries that
            // close their connections leave none.
            return handles.filter(fd -> database.equals(target(fd))).count();
        }
    }

    private static String target(Path fd) {
        try {
            // A descriptor can close between listing and reading; it then matches nothing.
            return Files.readSymbolicLink(fd).toString();
        } catch (Exception gone) {
            return "";
        }
    }

    @Test
    public void queriesCloseTheConnectionsTheyOpen() throws Exception {
        // Each helper query runs once, and any connection left open would show up as a descriptor
        // on the file.
        DatabaseHelper helper = new DatabaseHelper(app);
        helper.getListOfProducts("6205", 0, 1);
        helper.GetFiltersForType(10, 1, 1);
        helper.GetTypeRemarks(50, 1);
        helper.GetFilterRemarks(10, 1, 1);
        assertEquals(0, openHandles());
    }

    @Test
    public void categorySpinnerNarrowsTheNextSearch() {
        // Empty text and no category chosen return all eight products.
        FreeSearch search = freeSearch("");
        assertEquals(8, shown(search.listView).size());
        Spinner categories = search.findViewById(R.id.categories);
        // The spinner holds seven categories. Position 5 limits later searches to the two HMS
        // seals, so 6205 then finds nothing and shows the no-match text.
        assertEquals(7, categories.getCount());
        categories.setSelection(5);
        idle();
        search(search, "");
        assertEquals(List.of("HMS5 25x52x7", "HMSA10 30x62x10"), shown(search.listView));
        search(search, "6205");
        assertEquals(View.VISIBLE, search.noData.getVisibility());
        assertEquals("There are no products that match your search criteria", search.noData.getText().toString());

        // The home item returns to Main in a new task that clears the back stack.
        assertTrue(search.onOptionsItemSelected(new RoboMenuItem(R.id.home)));
        Intent home = started();
        assertEquals(Main.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void exactly300ResultsShowTheDialog() {
        // Adds 300 products, ids 100 to 399, each named X-n with search form Xn and put in layout
        // group 1, so that a search for x returns exactly 300.
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        for (int i = 100; i < 400; i++) {
            ContentValues product = new ContentValues();
            product.put("ProductId", i);
            product.put("Designation", "X-" + i);
            product.put("DesignationSearch", "X" + i);
            product.put("ProductCategoryId", 1);
            db.insert("Product", null, product);
            ContentValues online = new ContentValues();
            online.put("ProductId", i);
            online.put("OnlineLayoutGroupId", 1);
            db.insert("OnlineProduct", null, online);
        }
        // Closes the writable handle before the screens query the same file.
        db.close();
        FreeSearch search = freeSearch("x");
        assertEquals(300, shown(search.listView).size());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.message), message.getText().toString());
    }

    /**
     * Each filter takes two table rows, a label row and an input row, so a filter's input is at an
     * odd row index.
     */
    private static View cell(TableLayout tl, int row, int column) {
        return ((TableRow) tl.getChildAt(row)).getChildAt(column);
    }

    private static void choose(TableLayout tl, int row, int position) {
        ((Spinner) cell(tl, row, 0)).setSelection(position);
        idle();
    }

    /**
     * Presses search, opens the result list it starts and returns its designations.
     */
    private List<String> results(GroupSearch search) {
        search.btnSearch.performClick();
        GroupSearchList list = open(GroupSearchList.class, started());
        return shown(list.getListView());
    }

    @Test
    public void groupSearchWithoutTypeListsByDesignationAndCategory() {
        GroupSearch search = open(GroupSearch.class, category(2, "Roller bearings", "Roller bearings", "rollerbearings"));
        assertEquals("Roller bearings", search.getSupportActionBar().getTitle());
        assertNotNull(search.categoryImage.getDrawable());
        // Without a type, the text is matched within the category: nj finds NJ 206-ECJ, product 6.
        search.et.setText("nj");
        search.btnSearch.performClick();
        GroupSearchList list = open(GroupSearchList.class, started());
        assertEquals(List.of("NJ 206-ECJ"), shown(list.getListView()));
        list.getListView().performItemClick(null, 0, 0);
        Intent details = started();
        assertEquals(ProductDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(6, details.getIntExtra("productId", 0));
        assertEquals("Roller bearings", details.getStringExtra("category"));
    }

    @Test
    public void groupSearchFiltersNarrowTheResults() {
        GroupSearch search = open(GroupSearch.class, category(1, "Ball bearings", "Ball bearings", "ballbearings"));
        // Three type entries. Choosing entry 1 builds the filter table.
        assertEquals(3, search.type.getCount());
        search.type.setSelection(1);
        idle();
        TableLayout tl = search.tl;
        // label and input row for: bore range, outside diameter, optional seal, fixed-list material
        assertEquals(8, tl.getChildCount());
        assertEquals("Bore diameter (mm)", ((TextView) cell(tl, 0, 0)).getText().toString());
        assertEquals("Seal ", ((TextView) cell(tl, 4, 0)).getText().toString());
        // A first entry of ... on the seal spinner adds no condition.
        assertEquals("...", ((com.garvonex.Model.CriteriaValues) ((Spinner) cell(tl, 5, 0)).getItemAtPosition(0)).getText());
        // first outside diameter (52) and first material (Steel) chosen; "..." seal adds nothing
        assertEquals(List.of("6205-2RS", "6205-2Z"), results(search));
        // Seal entry 2 keeps only 6205-2Z. The seal then goes back to ..., and 20 typed into row
        // 1, column 3 leaves no result before the field is cleared again.
        choose(tl, 5, 2);
        assertEquals(List.of("6205-2Z"), results(search));
        choose(tl, 5, 0);
        ((EditText) cell(tl, 1, 3)).setText("20");
        assertEquals(List.of(), results(search));
        ((EditText) cell(tl, 1, 3)).setText("");

        // Stainless steel leads to configuration 2, which adds the temperature filter
        choose(tl, 3, 1);
        // Both choices together give two more rows, ten in all.
        choose(tl, 7, 1);
        assertEquals(10, tl.getChildCount());
        assertEquals("Max. temperature (°C)", ((TextView) cell(tl, 8, 0)).getText().toString());
        assertEquals(List.of("W 6206/2Z"), results(search));
        ((EditText) cell(tl, 1, 1)).setText("31");
        // Typing 31 into row 1, column 1 excludes W 6206/2Z.
        assertEquals(List.of(), results(search));

        // Reset empties the table and puts the type spinner back at position 0.
        search.btnReset.performClick();
        idle();
        assertEquals(0, tl.getChildCount());
        assertEquals(0, search.type.getSelectedItemPosition());
    }

    @Test
    public void categoryFiveShowsTypeAndFilterRemarks() {
        // Choosing a type shows its remark. Position 2 in the filter in row 1 replaces it with the
        // filter's remark and adds a second filter's two rows.
        GroupSearch search = open(GroupSearch.class, category(5, "Seals", "Seals", "seals"));
        search.type.setSelection(1);
        idle();
        assertEquals(View.VISIBLE, search.tvRemarks.getVisibility());
        assertEquals("Choose the seal by shaft diameter first.", search.tvRemarks.getText().toString());
        assertEquals(2, search.tl.getChildCount());
        choose(search.tl, 1, 2);
        assertEquals("Double lip seals keep out dirt.", search.tvRemarks.getText().toString());
        assertEquals(4, search.tl.getChildCount());
        assertEquals(List.of("HMSA10 30x62x10"), results(search));
    }

    /**
     * Each row of the details table as label=value.
     */
    private static String[] table(ProductDetails details) {
        TableLayout tl = details.findViewById(R.id.tl);
        String[] rows = new String[tl.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) cell(tl, i, 0)).getText() + "=" + ((TextView) cell(tl, i, 1)).getText();
        }
        return rows;
    }

    static Intent product(int id, String designation, String description, String category) {
        return new Intent(RuntimeEnvironment.getApplication(), ProductDetails.class).putExtra("productId", id)
                .putExtra("dsgn", designation).putExtra("description", description).putExtra("category", category);
    }

    @Test
    public void productDetailsShowPicturesAndPropertiesAndOpenTheDrawing() {
        // Product 1 has a picture, a drawing and six properties; units are appended, and text
        // values such as Seal end in a space.
        ProductDetails details = open(ProductDetails.class, product(1, "6205-2RS", "Deep groove ball bearing", "Ball bearings"));
        assertEquals("Ball bearings", details.getSupportActionBar().getTitle());
        assertEquals("6205-2RS", details.designation.getText().toString());
        assertNotNull(((ImageView) details.findViewById(R.id.picture)).getDrawable());
        ImageView drawing = details.findViewById(R.id.drw);
        assertNotNull(drawing.getDrawable());
        assertArrayEquals(new String[]{"Bore d=25.0 mm", "Outside D=52.0 mm", "Seal=2RS ", "Material=Steel ",
                "Max. temperature=110.0 °C", "Mass=0.12 kg"}, table(details));

        // Clicking the drawing opens DrawingView with the drawing's file name as the drw extra.
        drawing.performClick();
        DrawingView view = open(DrawingView.class, started());
        assertEquals("dgbb.png", view.getIntent().getStringExtra("drw"));
        assertNotNull(((ImageView) view.findViewById(R.id.drw)).getDrawable());

        // Product 4 has no drawing, so its view is gone, and its missing mass shows as -.
        ProductDetails noDrawing = open(ProductDetails.class, product(4, "6207.C3", "Deep groove ball bearing", "Ball bearings"));
        assertEquals(View.GONE, noDrawing.findViewById(R.id.drw).getVisibility());
        assertEquals("Mass=-", table(noDrawing)[5]);
    }

    @Test
    public void aRegionalLanguageSetsItsRegion() {
        Main main = main(false);
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        // Item 20 gives Spanish for Mexico; the saved code is the position plus one, so 21.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(20);
        assertEquals(new Locale("es", "MX"), main.getResources().getConfiguration().locale);
        assertEquals(21, app.getSharedPreferences("Language", 0).getInt("lng", 1));
    }

    @Test
    public void germanComesToEveryScreen() {
        Main main = main(false);
        started();
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView languages = dialog.getListView();
        // Twenty-three languages, the first checked when nothing was saved, and Deutsch at
        // position 1, saved as 2.
        assertEquals(23, languages.getCount());
        assertEquals(0, languages.getCheckedItemPosition());
        assertEquals("Deutsch", languages.getItemAtPosition(1));
        shadowOf(dialog).clickOnItem(1);
        assertEquals(2, app.getSharedPreferences("Language", 0).getInt("lng", 1));
        // Choosing a language restarts Main with languageChecked true.
        Intent restart = started();
        assertTrue(restart.getBooleanExtra("languageChecked", false));

        Main german = open(Main.class, restart);
        // The restarted Main starts PTPService.
        assertEquals(PTPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Kugellager", ((Button) german.findViewById(R.id.btn1)).getText().toString());
        german.findViewById(R.id.btn1).performClick();
        Intent tile = started();
        // Tiles show the German name but keep the English identifier that queries use.
        assertEquals("Kugellager", tile.getStringExtra(GroupSearch.CATEGORY_NAME_KEY));
        assertEquals("Ball bearings", tile.getStringExtra(GroupSearch.CATEGORY_IDENTIFIER_KEY));

        GroupSearch search = open(GroupSearch.class, tile);
        // Type names and filter labels come back in German, but the results are the same as in
        // English.
        assertEquals("Rillenkugellager", ((com.garvonex.Model.ProductTypeModel) search.type.getItemAtPosition(1)).getName());
        search.type.setSelection(1);
        idle();
        assertEquals("Bohrungsdurchmesser (mm)", ((TextView) cell(search.tl, 0, 0)).getText().toString());
        assertEquals(List.of("6205-2RS", "6205-2Z"), results(search));

        // FreeSearch can also be opened directly with a designation extra; its results carry
        // German description and category names.
        FreeSearch free = open(FreeSearch.class, new Intent(app, FreeSearch.class).putExtra("designation", "6205-2RS"));
        assertEquals("Rillenkugellager", ((ProductResultModel) free.listView.getAdapter().getItem(0)).getDescription());
        assertEquals("Kugellager", free.productsList.get(0).getCategoryName());
        ProductDetails details = open(ProductDetails.class, product(1, "6205-2RS", "Rillenkugellager", "Kugellager"));
        // each property gets its own translated layout-group name
        assertEquals(6, table(details).length);
        assertEquals("Bohrung d=25.0 mm", table(details)[0]);
        assertEquals("Außen D=52.0 mm", table(details)[1]);
    }
}

/*
 * Gives read-only query access to a product catalogue that ships as a SQLite file in the app's
 * assets. On construction the file is copied into the databases folder if none is there yet. Each
 * public query method gets a connection through getDb, runs raw SQL, maps the cursor rows onto
 * model objects and then calls close(), so the next query reopens the connection. Language id 1
 * reads the base tables' Name columns, and any other id joins the translation tables filtered by
 * LanguageId. GetProductTypes and GetFiltersForType build the choices whose SearchModel selections
 * GetFilteredListOfProducts turns into intersect subqueries.
 */
package com.garvonex.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.soltador.analytics.SKFAnalytics;
import com.garvonex.Model.CriteriaFilters;
import com.garvonex.Model.CriteriaValues;
import com.garvonex.Model.LanguageModel;
import com.garvonex.Model.ProductCategoryModel;
import com.garvonex.Model.ProductDetailsModel;
import com.garvonex.Model.ProductPropertyModel;
import com.garvonex.Model.ProductResultModel;
import com.garvonex.Model.ProductTypeModel;
import com.garvonex.Model.SearchModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The class is used to wrap the access to database
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Log tag used by getListOfProducts when it reports whether the connection is open.
     */
    private String tag = "DatabaseHelper";

    //Name of target database
    private static String DB_NAME = "skf_ptp.sqlite";

    //Context for database
    private final Context context;

    //Read-only connection that the queries share
    private SQLiteDatabase db;

    /**
     * Initialize the DatabaseHelper and find database
     * @param context
     */
    public DatabaseHelper(Context context) {
        // Version 1 is fixed and onCreate and onUpgrade are empty, so the helper never builds or
        // migrates the schema itself; all tables come from the copied asset.
        super(context, DB_NAME, null, 1);
        this.context = context;
        // Only the file's presence is checked. A file already in place is kept as is and is never
        // replaced by the asset again.
        if (checkDataBase()) {
            //database exists
        } else {
            // The copy runs only when no file exists, so it happens once per install unless the
            // file is removed.
            createDb();
        }
    }

    /**
     * The method tests if the database file exists
     * @return
     */
    private boolean checkDataBase() {
        // Starts false, so a missing file makes the constructor run createDb.
        boolean databaseExists = false;
        // getDatabasePath resolves the same file that copyDataBase writes, so this check and the
        // copy agree on the location.
        File databaseFile = context.getDatabasePath(DB_NAME);
        if (databaseFile.exists()) {
            databaseExists = true;
        }
        return databaseExists;
    }

    /**
     * The method returns a reference to a read-only database
     * @return
     */
    private SQLiteDatabase getDb() {
        // The open connection is reused until close() closes it
        if (db != null && db.isOpen())
            return db;
        // make sure the databases directory exists
        super.getReadableDatabase();
        // Builds the folder by hand from dataDir; the file opened below is expected to be the one
        // getDatabasePath pointed copyDataBase to, under the databases folder.
        String path = context.getApplicationInfo().dataDir + "/databases/";
        // A read-only connection on the copied file, separate from the helper's own connection;
        // any write through it throws.
        db = SQLiteDatabase.openDatabase(path + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        // The connection stays cached in the field, so the several getDb calls within one query
        // method share it until close() runs.
        return db;
    }

    /**
     * The method creates the database from the bundled asset if it doesn't exist
     */
    private void createDb() {
        try {
            // The helper call creates the databases folder and an empty version-1 file. Without
            // it, FileOutputStream could fail because the folder does not exist yet; the copy then
            // overwrites that empty file.
            super.getReadableDatabase();
            copyDataBase();
        } catch (IOException e) {
            // A missing asset or a failed write is reported and swallowed, so construction still
            // succeeds. Later queries then run against whatever file is present, and a query on a
            // missing table throws at rawQuery.
            SKFAnalytics.Service.INSTANCE.trackHandledError(e);
        }
    }

    /**
     * Method for copying the database file from assets to databases folder
     * @throws IOException
     */
    private void copyDataBase() throws IOException {
        // Streams the bundled asset of the same name byte for byte; the copy must be complete
        // before any query opens the file.
        InputStream externalDbStream = context.getAssets().open(DB_NAME);
        File databaseFile = context.getDatabasePath(DB_NAME);
        OutputStream localDbStream = new FileOutputStream(databaseFile);
        // Copies in 1024-byte chunks; for a 3000-byte asset the loop writes 1024, 1024 and 952
        // bytes.
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at the end of the stream, which ends the loop; only the counted bytes of
        // each chunk are written.
        while ((read = externalDbStream.read(buffer)) > 0) {
            localDbStream.write(buffer, 0, read);
        }
        // Flushes before closing so all buffered bytes reach the file before the helper opens it.
        localDbStream.flush();
        localDbStream.close();
        externalDbStream.close();
    }

    /**
     * The method overrides close time method to make correct close in database class
     */
    @Override
    public synchronized void close() {
        // The separate read-only connection is closed first, then the helper's own. The field
        // keeps the closed object, and getDb reopens because isOpen is then false.
        if (db != null)
            db.close();
        super.close();
    }

    /**
     * Left empty: the schema and data come from the copied asset, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * With the version fixed at 1 this is not reached through a version change, and nothing
     * migrates the copied file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The method creates the list of languages available in database
     * @return
     */
    public ArrayList<LanguageModel> GetListOfLanguages() {
        // Lists every row of Language; id 1 is the value the other methods treat as the base
        // language.
        ArrayList<LanguageModel> languages = new ArrayList<LanguageModel>();
        SQLiteDatabase db = getDb();
        Cursor c = db.rawQuery("select LanguageId, Name from Language", null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned; every loop below behaves the same way.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            LanguageModel language = new LanguageModel();
            language.setLanguageId(c.getInt(0));
            language.setName(c.getString(1));
            languages.add(language);
            c.moveToNext();
        }
        c.close();
        // Closes the shared connection, so each public method is self-contained and the next call
        // opens a fresh one.
        close();
        return languages;
    }

    /**
     * The method returns the list of product category
     * @param language
     * @return
     */
    public ArrayList<ProductCategoryModel> GetProductCategoryMain(int language) {
        ArrayList<ProductCategoryModel> categories = new ArrayList<ProductCategoryModel>();
        SQLiteDatabase db = getDb();
        Cursor c;
        // Language 1 takes the name from ProductCategory.Name; other languages take Text from the
        // translation table, and the inner join drops categories that have no translation for that
        // language.
        if(language == 1)
        {
            c = db.rawQuery("select ProductCategoryId, Name, CategoryPicture from ProductCategory", null);
        }
        else
        {
            c = db.rawQuery("select pc.ProductCategoryId, pct.Text, pc.CategoryPicture from ProductCategory as pc inner join ProductCategoryTranslation as pct on pc.ProductCategoryId = pct.ProductCategoryId where pct.LanguageId = " + language, null);
        }
        c.moveToFirst();
        while(!c.isAfterLast()) {
            ProductCategoryModel model = new ProductCategoryModel();
            model.setProductCategoryId(c.getInt(0));
            model.setProductName(c.getString(1));
            // Requires a non-null CategoryPicture, since trim on null throws NullPointerException;
            // trim strips surrounding whitespace from the stored picture name.
            model.setCategoryImage(c.getString(2).trim());
            categories.add(model);
            c.moveToNext();
        }
        c.close();
        close();
        return categories;
    }

    /**
     * The method returns the full list of product categories
     * @param langId
     * @return
     */
    public ArrayList<ProductCategoryModel> getProductCategory(int langId) {
        ArrayList<ProductCategoryModel> categories = new ArrayList<ProductCategoryModel>();
        // A placeholder with id 0 and the text "..." is always put first, with no picture set.
        // Passing id 0 on to getListOfProducts selects its branch that does not filter by
        // category.
        ProductCategoryModel firstCategoryModel = new ProductCategoryModel();
        firstCategoryModel.setProductCategoryId(0);
        firstCategoryModel.setProductName("...");
        categories.add(firstCategoryModel);
        SQLiteDatabase db = getDb();
        Cursor c;
        if(langId == 1)
        {
            c = db.rawQuery("select ProductCategoryId, Name, CategoryPicture from ProductCategory", null);
        }
        else
        {
            // Same translation rule as GetProductCategoryMain: categories without a translation
            // row for langId are left out.
            c = db.rawQuery("select pct.ProductCategoryId, pct.Text, pc.CategoryPicture from ProductCategoryTranslation as pct inner join ProductCategory as pc on pct.ProductCategoryId = pc.ProductCategoryId where LanguageId="+langId, null);
        }
        c.moveToFirst();
        while(!c.isAfterLast())
        {
            ProductCategoryModel model = new ProductCategoryModel();
            model.setProductCategoryId(c.getInt(0));
            model.setProductName(c.getString(1));
            model.setCategoryImage(c.getString(2).trim());
            categories.add(model);
            c.moveToNext();
        }
        c.close();
        close();
        return categories;
    }

    /**
     * The pattern that every search matches against DesignationSearch: the text is uppercased,
     * and spaces, hyphens, slashes and dots are removed before it is wrapped in "%" for a
     * substring match. For example, "6205-2rs.c3" becomes "%62052RSC3%". The dot uses replace
     * rather than replaceAll because, as a regular expression, "." matches every character and
     * would empty the string.
     */
    private static String designationPattern(String searchString) {
        return "%" + searchString.toUpperCase().replaceAll(" ", "").replaceAll("-", "").replaceAll("/", "").replace(".", "") + "%";
    }

    /**
     * The method returns the list of products based on search string and language
     * @param searchString
     * @param category
     * @param lang
     * @return
     */
    public ArrayList<ProductResultModel> getListOfProducts(String searchString, int category, int lang) {
        ArrayList<ProductResultModel> productList = new ArrayList<ProductResultModel>();
        Cursor cursor;
        // This check already opens the connection through getDb; it only logs and does not change
        // which query runs.
        if(getDb().isOpen())
            Log.d(tag, "database is open");
        else
            Log.d(tag, "database is closed");

        // Category 0, the id of the "..." placeholder, searches all categories; any other value
        // adds an equality on ProductcategoryId.
        if (category == 0) {
            if (lang == 1) {
                String temp = "select p.ProductId, p.Designation," +
                        "olg.Description, c.Name from OnlineLayoutGroup as olg inner join OnlineProduct as op on olg.OnlineLayoutGroupId = op.OnlineLayoutGroupId \r\n" +
                        "inner join Product as p on p.ProductId = op.ProductId inner join ProductCategory as c on\r\n" +
                        "p.ProductcategoryId = c.ProductCategoryId where p.DesignationSearch like ? limit 300";
                // The search text goes in as a bound argument, never into the SQL text, and limit
                // 300 caps how many rows are returned.
                cursor = getDb().rawQuery(temp, new String[]{designationPattern(searchString)});
            } else {
                String temp = "select p.ProductId, p.Designation," +
                        "olg.Description,c.Text from OnlineLayoutGroupTranslation as olg inner join OnlineProduct as op on olg.OnlineLayoutGroupId = op.OnlineLayoutGroupId \r\n" +
                        "inner join Product as p on p.ProductId = op.ProductId inner join ProductCategoryTranslation as c on\r\n" +
                        "p.ProductcategoryId = c.ProductCategoryId  where p.DesignationSearch like ? and olg.LanguageId = " + lang + " and c.LanguageId = " + lang + " limit 300";
                cursor = getDb().rawQuery(temp, new String[]{designationPattern(searchString)});
            }
        } else {
            if (lang == 1) {
                String temp = "select p.ProductId, p.Designation," +
                        "olg.Description,c.Name from OnlineLayoutGroup as olg inner join OnlineProduct as op on olg.OnlineLayoutGroupId = op.OnlineLayoutGroupId \r\n" +
                        "inner join Product as p on p.ProductId = op.ProductId inner join ProductCategory as c on\r\n" +
                        "p.ProductcategoryId = c.ProductCategoryId  where p.DesignationSearch like ? and p.ProductcategoryId = " + category + " limit 300";
                cursor = getDb().rawQuery(temp, new String[]{designationPattern(searchString)});
            } else {
                String temp = "select p.ProductId, p.Designation," +
                        "olg.Description,c.Text from OnlineLayoutGroupTranslation as olg inner join OnlineProduct as op on olg.OnlineLayoutGroupId = op.OnlineLayoutGroupId \r\n" +
                        "inner join Product as p on p.ProductId = op.ProductId inner join ProductCategoryTranslation as c on\r\n" +
                        "p.ProductcategoryId = c.ProductCategoryId where p.DesignationSearch like ? and p.ProductcategoryId = " + category + " and olg.LanguageId = " + lang + " and c.LanguageId = " + lang + " limit 300";
                cursor = getDb().rawQuery(temp, new String[]{designationPattern(searchString)});
            }
        }
        // All four branches select the same four columns in the same order, so one mapping serves
        // them: id, designation, layout group description, category name.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductResultModel model = new ProductResultModel();
            model.setProductId(cursor.getInt(0));
            model.setDesignation(cursor.getString(1));
            model.setDescription(cursor.getString(2));
            model.setCategoryName(cursor.getString(3));
            productList.add(model);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return productList;
    }

    /**
     * The method returns list of products filter criterias from user, category and product type, and language
     * @param searchString
     * @param category
     * @param productType
     * @param searchModelList
     * @param lang
     * @return
     */
    public ArrayList<ProductResultModel> GetFilteredListOfProducts(String searchString, int category, int productType, ArrayList<SearchModel> searchModelList, int lang) {
        ArrayList<ProductResultModel> productList = new ArrayList<ProductResultModel>();
        ArrayList<Integer> productIds = new ArrayList<Integer>();
        // First phase: collect the ids of the product type matching the designation pattern, then
        // narrow them with one intersect subquery per criterion. For a pattern of "%6205%" and one
        // range criterion, the query becomes this select followed by "intersect select ProductId
        // from ProductPropertyFloat where ...".
        String query = "select p.ProductId from Product as p inner join OnlineProduct as op on p.ProductId = op.ProductId where op.OnlineProductTypeId = " + productType + " and p.DesignationSearch like ? ";
        ArrayList<String> queryArgs = new ArrayList<String>();
        // The bound arguments must follow the order of the "?" marks: the pattern comes first,
        // then one string value for each type-3 criterion, in list order.
        queryArgs.add(designationPattern(searchString));
        for (int i = 0; i < searchModelList.size(); i++) {
            // View type 1 is a min/max range, where 0 means that bound is not set; any other view
            // type is treated as a single selected value.
            if (searchModelList.get(i).getViewType() == 1) {
                if (searchModelList.get(i).getMin() != 0 || searchModelList.get(i).getMax() != 0) {
                    // With min 10 and max 20 three clauses are added: the combined range, >= 10
                    // and <= 20, which together still keep values from 10 to 20. With min 20 and
                    // max 10 the combined clause is skipped, but >= 20 and <= 10 are both added,
                    // so no product matches.
                    if (searchModelList.get(i).getMin() != 0 && searchModelList.get(i).getMax() != 0) {
                        if (searchModelList.get(i).getMin() < searchModelList.get(i).getMax()) {
                            query += "intersect select ProductId from ProductPropertyFloat where PropertyId= " + searchModelList.get(i).getPropertyId() + " and Value >= " + searchModelList.get(i).getMin() + " and Value <= " + searchModelList.get(i).getMax() + " ";
                        }
                    }
                    if(searchModelList.get(i).getMin() != 0)
                    {
                        query += "intersect select ProductId from ProductPropertyFloat where PropertyId= " + searchModelList.get(i).getPropertyId() + " and Value >= " + searchModelList.get(i).getMin() + " ";
                    }
                    if(searchModelList.get(i).getMax() != 0)
                    {
                        query += "intersect select ProductId from ProductPropertyFloat where PropertyId= " + searchModelList.get(i).getPropertyId() + " and Value <= " + searchModelList.get(i).getMax() + " ";
                    }
                }
            } else {
                // Property type 2 is numeric and 3 is text. "..." is the placeholder
                // GetFiltersForType adds to optional criteria and means no value was chosen, so no
                // clause is added.
                if (searchModelList.get(i).getPropertyTypeId() == 2) {
                    if (!searchModelList.get(i).getSelectedValue().equals("...")) {
                        // The selected value must parse as a number; values built by
                        // GetFiltersForType come from Double.toString. A non-numeric string throws
                        // NumberFormatException.
                        double num = new Double(searchModelList.get(i).getSelectedValue());
                        // The parsed number is written into the SQL as Double's text form, such as
                        // 12.5, and compared with equality against the stored float value.
                        query += "intersect select ProductId from ProductPropertyFloat where PropertyId= " + searchModelList.get(i).getPropertyId() + " and Value = " + num + " ";
                    }
                }
                if (searchModelList.get(i).getPropertyTypeId() == 3) {
                    if (!searchModelList.get(i).getSelectedValue().equals("...")) {
                        // The text value is bound to a like without any "%", so it must match the
                        // whole stored value; SQLite's like ignores ASCII case only.
                        query += "intersect select ProductId from ProductPropertyString where PropertyId = " + searchModelList.get(i).getPropertyId() + " and Value like ? ";
                        queryArgs.add(searchModelList.get(i).getSelectedValue());
                    }
                }
            }
        }
        // The argument list is converted to an array whose length equals the number of "?" marks
        // built above.
        Cursor cursor = getDb().rawQuery(query, queryArgs.toArray(new String[0]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            productIds.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        // Joins the ids with ", ", so ids 12, 47 and 103 give "12, 47, 103" for the in-list below;
        // with no ids the list is empty.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < productIds.size(); i++) {
            builder.append(productIds.get(i));
            if (i != productIds.size() - 1) {
                builder.append(", ");
            }
        }
        // Second phase: the ids are reloaded with their display columns. The pattern, category and
        // type conditions are applied again, and category is always compared by equality here,
        // with no branch for 0 as in getListOfProducts.
        if (lang == 1) {
            query = "select p.ProductId, p.Designation," +
                    "olg.Description,c.Name from OnlineLayoutGroup as olg inner join OnlineProduct as op on olg.OnlineLayoutGroupId = op.OnlineLayoutGroupId \r\n" +
                    "inner join Product as p on p.ProductId = op.ProductId inner join ProductCategory as c on\r\n" +
                    "p.ProductcategoryId = c.ProductCategoryId  where p.DesignationSearch like ? and p.ProductcategoryId = " + category
                    + " and op.OnlineProductTypeId = " + productType + " and p.ProductId in (" + builder.toString() + ") limit 300";
            cursor = getDb().rawQuery(query, new String[]{designationPattern(searchString)});
        } else {
            // A non-base language reads the translated layout group description, but the category
            // name still comes from the base ProductCategory.Name.
            query = "select p.ProductId, p.Designation," +
                    "olg.Description, c.Name from OnlineLayoutGroupTranslation as olg inner join OnlineProduct as op on olg.OnlineLayoutGroupId = op.OnlineLayoutGroupId \r\n" +
                    "inner join Product as p on p.ProductId = op.ProductId inner join ProductCategory as c on\r\n" +
                    "p.ProductcategoryId = c.ProductCategoryId  where p.DesignationSearch like ? and olg.LanguageId = " + lang +
                    " and p.ProductcategoryId = " + category + " and op.OnlineProductTypeId = " + productType + " and p.ProductId in (" + builder.toString() + ") limit 300";
            cursor = getDb().rawQuery(query, new String[]{designationPattern(searchString)});
        }
        // The same four-column mapping as in getListOfProducts, capped at 300 rows by the query.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductResultModel model = new ProductResultModel();
            model.setProductId(cursor.getInt(0));
            model.setDesignation(cursor.getString(1));
            model.setDescription(cursor.getString(2));
            model.setCategoryName(cursor.getString(3));
            productList.add(model);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return productList;
    }

    /**
     * The method returns specific product details
     * @param productId
     * @param lang
     * @return
     */
    public ProductDetailsModel GetProductDetails(int productId, int lang) {
        ProductDetailsModel model = new ProductDetailsModel();
        ArrayList<ProductPropertyModel> properties = new ArrayList<ProductPropertyModel>();
        // Requires an OnlineProduct row for productId: on an empty cursor the getString calls
        // after moveToFirst throw CursorIndexOutOfBoundsException.
        Cursor cursor = getDb().rawQuery("select Pictures, Drawings from OnlineProduct where ProductId = " + productId, null);
        cursor.moveToFirst();
        model.setPicture(cursor.getString(0));
        model.setDrawing(cursor.getString(1));
        cursor.close();
        // Lists the layout group properties of the product in olgp.Ord order. The left outer joins
        // keep a property even without a value or translation, so those columns come back null. A
        // name on the layout group property overrides the property's own name in both name
        // columns.
        String query = "SELECT \r\n" +
                "\t\t\t\t\tCASE WHEN olgp.Name IS NOT NULL THEN olgp.Name ELSE prop.Name END AS EngName,\r\n" +
                "\t\t\t\t\tCASE WHEN olgp.Name IS NOT NULL THEN olgpt.Name ELSE pt.Name END as TranName,\r\n" +
                "\t\t\t\t\t  prop.PropertyTypeId, \r\n" +
                "\t\t\t\t\t  prop.Unit,\r\n" +
                "\t\t\t\t\t  ppf.Value AS floatValue, \r\n" +
                "                      pps.Value AS stringValue,\r\n" +
                "                      ppst.Value AS stringValueTrans,\r\n" +
                "                      olgp.Ord\r\n" +
                "FROM           OnlineProduct AS op INNER JOIN\r\n" +
                "                      OnlineLayoutGroupProperty AS olgp ON olgp.OnlineLayoutGroupId = op.OnlineLayoutGroupId LEFT OUTER JOIN\r\n" +
                "                      OnlineLayoutGroupPropertyTranslation as olgpt on olgpt.OnlineLayoutGroupId = olgp.OnlineLayoutGroupid and \r\n" +
                "                      olgpt.PropertyId = olgp.PropertyId and olgpt.LanguageId = " + lang + " INNER JOIN\r\n" +
                "                      Property AS prop ON prop.PropertyId = olgp.PropertyId LEFT OUTER JOIN\r\n" +
                "                      PropertyTranslation as pt ON pt.PropertyId = prop.PropertyId and pt.LanguageId = " + lang + "  LEFT OUTER JOIN\r\n" +
                "                      ProductPropertyFloat AS ppf ON ppf.PropertyId = olgp.PropertyId AND ppf.ProductId = op.ProductId LEFT OUTER JOIN\r\n" +
                "                      ProductPropertyString AS pps ON pps.PropertyId = olgp.PropertyId AND pps.ProductId = op.ProductId LEFT OUTER JOIN\r\n" +
                "                      ProductPropertyStringTranslation AS ppst ON ppst.PropertyId = pps.PropertyID and ppst.LanguageId = " + lang + " and ppst.ProductId = pps.ProductId\r\n" +
                "WHERE\r\n" +
                "\top.ProductId = " + productId + " " +
                "ORDER BY olgp.Ord";
        cursor = getDb().rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductPropertyModel property = new ProductPropertyModel();
            // Uses the translated name (column 1) and falls back to the base name (column 0) when
            // no translation matched.
            property.setPropertyName(cursor.getString(1) == null ? cursor.getString(0) : cursor.getString(1));
            // Without a numeric value the string value is shown, translated (column 6) when a
            // translation exists, else from column 5. A numeric value is formatted with
            // Float.toString, so 25 becomes "25.0".
            property.setPropertyValue(cursor.isNull(4) ? (cursor.getString(6) == null ? cursor.getString(5) : cursor.getString(6)) : Float.toString(cursor.getFloat(4)));
            // A property without a unit gets an empty string, never null.
            property.setUnit(cursor.getString(3) == null ? "" : cursor.getString(3));
            properties.add(property);
            cursor.moveToNext();
        }
        model.setProperties(properties);
        cursor.close();
        close();
        return model;
    }

    /**
     * The method returns the product types available on specific language and category
     * @param category
     * @param lang
     * @return
     */
    public ArrayList<ProductTypeModel> GetProductTypes(int category, int lang) {
        ArrayList<ProductTypeModel> productTypes = new ArrayList<ProductTypeModel>();
        // A "..." placeholder with id 0 is always the first entry, ahead of the types of the given
        // category.
        ProductTypeModel firstModel = new ProductTypeModel();
        firstModel.setProductTypeId(0);
        firstModel.setName("...");
        productTypes.add(firstModel);
        Cursor cursor;
        if (lang == 1) {
            // Language 1 reads OnlineProductType.Name; other languages read the translated name,
            // and types without a translation in that language are left out.
            cursor = getDb().rawQuery("select OnlineProductTypeId, Name from OnlineProductType where ProductCategoryId =" + category, null);
        } else {
            cursor = getDb().rawQuery("select optt.OnlineProductTypeId, optt.Name from OnlineProductTypeTranslation as optt inner join OnlineProductType as opt on optt.OnlineProductTypeId = opt.OnlineProductTypeId  where ProductCategoryId =" + category + " and optt.LanguageId=" + lang, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductTypeModel typeModel = new ProductTypeModel();
            typeModel.setProductTypeId(cursor.getInt(0));
            typeModel.setName(cursor.getString(1));
            productTypes.add(typeModel);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return productTypes;
    }

    /**
     * The method returns the filter criterias for user
     * @param productType
     * @param configurationId
     * @param lang
     * @return
     */
    public ArrayList<CriteriaFilters> GetFiltersForType(int productType, int configurationId, int lang) {
        ArrayList<CriteriaFilters> filters = new ArrayList<CriteriaFilters>();
        // Loads the criteria of the given type and search configuration in CriteriaOrd order; that
        // order is the order of the returned list.
        Cursor cursor = getDb().rawQuery("SELECT oc.OnlineCriteriaTypeId, oc.PropertyId, oc.Optional, oc.CustomName, oc.OnlineCriteriaId from OnlineSearchConfigurationCriteria as osc inner join OnlineCriteria as oc on osc.OnlineCriteriaId = oc.OnlineCriteriaId where osc.OnlineProductTypeId = " + productType + " and osc.OnlineSearchConfigurationId = " + configurationId + " order by osc.CriteriaOrd", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CriteriaFilters filter = new CriteriaFilters();
            filter.setCriteriaTypeId(cursor.getInt(0));
            filter.setPropertyId(cursor.getInt(1));
            filter.setOptional(cursor.getInt(2));
            filter.setCriteriaId(cursor.getInt(4));
            filters.add(filter);
            cursor.moveToNext();
        }
        cursor.close();
        StringBuilder builder = new StringBuilder();
        // Builds a comma-separated id list of all products of this type, used below to limit the
        // distinct values offered to values these products actually have.
        cursor = getDb().rawQuery("select ProductId from OnlineProduct where OnlineProductTypeId = " + productType, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            builder.append(cursor.getInt(0));
            // isLast suppresses the separator after the final id, so three ids give "5, 8, 13" and
            // no trailing comma.
            if (!cursor.isLast()) {
                builder.append(", ");
            }
            cursor.moveToNext();
        }
        cursor.close();
        // For each criterion, first load the property's type, unit and name, then fill its value
        // list according to the criteria type.
        for (int i = 0; i < filters.size(); i++) {
            ArrayList<CriteriaValues> filterValues = new ArrayList<CriteriaValues>();
            if(lang == 1)
            {
                cursor = getDb().rawQuery("select PropertyTypeId, Unit, Name from Property where PropertyId = " + filters.get(i).getPropertyId(), null);
            }
            else {
                cursor = getDb().rawQuery("select p.PropertyTypeId, p.Unit, pt.Name from Property as p inner join PropertyTranslation as pt on p.PropertyId = pt.PropertyId where pt.PropertyId= " + filters.get(i).getPropertyId() + " and pt.LanguageId = " + lang, null);
            }
            cursor.moveToFirst();
            // If the property has no row (for a non-base language, no translation), the filter
            // keeps its default type, unit and name. If several rows match, the last one wins.
            while (!cursor.isAfterLast()) {
                filters.get(i).setPropertyTypeId(cursor.getInt(0));
                filters.get(i).setUnit(cursor.getString(1) == null ? "" : cursor.getString(1));
                filters.get(i).setName(cursor.getString(2));
                cursor.moveToNext();
            }
            cursor.close();
            // Criteria type 2 takes its choices from the product data itself: distinct float
            // values for property type 2 and distinct strings for property type 3.
            if (filters.get(i).getCriteriaTypeId() == 2) {
                if (filters.get(i).getPropertyTypeId() == 2) {
                    // Optional criteria get a "..." entry first, which GetFilteredListOfProducts
                    // treats as no selection.
                    if (filters.get(i).getOptional() == 1) {
                        CriteriaValues firstValue = new CriteriaValues();
                        firstValue.setValue("...");
                        firstValue.setText("...");
                        filterValues.add(firstValue);
                    }
                    cursor = getDb().rawQuery("select distinct Value from ProductPropertyFloat where PropertyId=" + filters.get(i).getPropertyId() + " and ProductId in (" + builder.toString() + ") order by Value", null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        CriteriaValues value = new CriteriaValues();
                        // Double.toString keeps the stored value exactly, so the value that
                        // GetFilteredListOfProducts parses back with new Double matches it.
                        value.setValue(Double.toString(cursor.getDouble(0)));
                        // The shown text uses Float.toString, so a stored 25 shows as "25.0" while
                        // the value keeps the double form.
                        value.setText(Float.toString(cursor.getFloat(0)));
                        filterValues.add(value);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    filters.get(i).setValues(filterValues);
                }
                if (filters.get(i).getPropertyTypeId() == 3) {
                    if (filters.get(i).getOptional() == 1) {
                        CriteriaValues firstValue = new CriteriaValues();
                        firstValue.setValue("...");
                        firstValue.setText("...");
                        filterValues.add(firstValue);
                    }
                    // Distinct text values of this property among the type's products, sorted;
                    // value and text are both set to the stored string.
                    cursor = getDb().rawQuery("select distinct Value from ProductPropertyString where PropertyId = " + filters.get(i).getPropertyId() + " and ProductId in (" + builder.toString() + ") order by Value", null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        CriteriaValues value = new CriteriaValues();
                        value.setValue(cursor.getString(0));
                        value.setText(cursor.getString(0));
                        filterValues.add(value);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    filters.get(i).setValues(filterValues);
                }
            }
            // Criteria type 3 takes its choices from the OnlineCriteriaValue list in ValueOrd
            // order, and each choice carries a target product type id and a target configuration
            // id copied from its row.
            if (filters.get(i).getCriteriaTypeId() == 3) {
                if (filters.get(i).getOptional() == 1) {
                    CriteriaValues firstValue = new CriteriaValues();
                    firstValue.setValue("...");
                    firstValue.setText("...");
                    filterValues.add(firstValue);
                }
                cursor = getDb().rawQuery("select Value, Text, OnlineProductTypeId, OnlineSearchConfigurationId from OnlineCriteriaValue where OnlineCriteriaId = " + filters.get(i).getCriteriaId() + " order by ValueOrd", null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CriteriaValues value = new CriteriaValues();
                    value.setValue(cursor.getString(0));
                    value.setText(cursor.getString(1));
                    value.setTargetProductTypeId(cursor.getInt(2));
                    value.setTargetConfigurationId(cursor.getInt(3));
                    filterValues.add(value);
                    // Sets the same list object on each pass; the call after the loop also covers
                    // a criterion with no value rows, which then holds only the "..." entry or an
                    // empty list.
                    filters.get(i).setValues(filterValues);
                    cursor.moveToNext();
                }
                cursor.close();
                filters.get(i).setValues(filterValues);
            }
        }
        // Criteria of other types get no value list set by this method.
        close();
        return filters;
    }

    /**
     * The method returns information or comment to display for user about specific product type
     * @param productType
     * @param lang
     * @return
     */
    public String GetTypeRemarks(int productType, int lang) {
        // Returns an empty string when the product type has no remark in the requested language.
        String returnString = "";
        Cursor cursor;
        if (lang == 1) {
            // Language 1 reads Remarks.Text; other languages read RemarksTranslation.Text for that
            // LanguageId.
            cursor = getDb().rawQuery("select r.Text from Remarks as r inner join ProductTypeRemarks as ptr on r.RemarksId = ptr.RemarksId where ptr.ProductTypeId = " + productType, null);
        } else {
            cursor = getDb().rawQuery("select r.Text from RemarksTranslation as r inner join ProductTypeRemarks as ptr on r.RemarksId = ptr.RemarksId where ptr.ProductTypeId = " + productType + " and r.LanguageId=" + lang, null);
        }
        cursor.moveToFirst();
        // Each row overwrites the result, so if several remarks match only the last row read is
        // returned.
        while (!cursor.isAfterLast()) {
            returnString = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return returnString;
    }

    /**
     * The method returns information or comment to display for user about specific filter
     * @param criteriaId
     * @param valueOrd
     * @param lang
     * @return
     */
    public String GetFilterRemarks(int criteriaId, int valueOrd, int lang) {
        // Returns an empty string when no remark matches the criterion, value position and
        // language.
        String returnString = "";
        Cursor cursor;
        if (lang == 1) {
            // valueOrd picks one value of the criterion by its ValueOrd, the same column
            // GetFiltersForType sorts the type-3 values by.
            cursor = getDb().rawQuery("select r.Text from Remarks as r inner join OnlineCriteriaValueRemarks as ocvr on r.RemarksId = ocvr.RemarksId where ocvr.OnlineCriteriaId = " + criteriaId + " and ocvr.ValueOrd = " + valueOrd, null);
        } else {
            cursor = getDb().rawQuery("select r.Text from RemarksTranslation as r inner join OnlineCriteriaValueRemarks as ocvr on r.RemarksId = ocvr.RemarksId where ocvr.OnlineCriteriaId = " + criteriaId + " and ocvr.ValueOrd = " + valueOrd + " and r.LanguageId=" + lang, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // As in GetTypeRemarks, the last matching row wins when several match.
            returnString = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return returnString;
    }
}

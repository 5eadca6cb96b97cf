package skf.catalogue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.garvonex.Adapters.FiltersArrayAdapter;
import com.garvonex.Adapters.ProductTypeArrayAdapter;
import com.garvonex.Database.DatabaseHelper;
import com.garvonex.Model.CriteriaFilters;
import com.garvonex.Model.CriteriaValues;
import com.garvonex.Model.ProductTypeModel;
import com.garvonex.Model.SearchModel;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Class for group search types e.g; taper roller, deep-groove ball, etc.
 */

public class GroupSearch extends BaseActivity {

    private DatabaseHelper databaseHelper;

    public Spinner type;
    /**
     * One SearchModel per filter, in the same order as propertyIds. Row view ids equal property
     * ids, and lookups depend on that pairing.
     */
    public ArrayList<SearchModel> searchList = new ArrayList<>();
    public ArrayList<ProductTypeModel> types;
    public int screenWidth;
    public int categoryId;
    public ArrayList<CriteriaFilters> filters;
    public SharedPreferences settings;
    public EditText et;
    public TextView tv;
    public TextView tvRemarks;
    public TableLayout tl;
    public Button btnSearch;
    public Button btnReset;
    public ImageView categoryImage;
    public ArrayList<Integer> propertyIds = new ArrayList<>();
    public String categoryName;
    /**
     * BaseActivity.onResume reads this for the analytics label, so it must be set in onCreate.
     */
    public String categoryIdentifier;
    
    @Override /* When the activity starts. */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_search);
        
        databaseHelper = new DatabaseHelper(this.getApplicationContext());
        settings = this.getSharedPreferences("Language", MODE_PRIVATE);
        
        et = (EditText)findViewById(R.id.etDsgn);
        type = (Spinner)findViewById(R.id.type);
        tl = (TableLayout)findViewById(R.id.tl);
        btnSearch = (Button)findViewById(R.id.btnSearch);
        tvRemarks = (TextView)findViewById(R.id.tvRemarks);
        tv = (TextView)findViewById(R.id.text);
        btnReset = (Button)findViewById(R.id.btnReset);
        categoryImage = (ImageView)findViewById(R.id.categoryImage);

        tv.setVisibility(View.GONE);
        tvRemarks.setVisibility(View.GONE);
        
        // Extras are required. A missing "categoryId" gives 0.
        categoryId = Objects.requireNonNull(getIntent().getExtras()).getInt("categoryId");
        categoryName = getIntent().getExtras().getString(CATEGORY_NAME_KEY);
        categoryIdentifier = getIntent().getExtras().getString(CATEGORY_IDENTIFIER_KEY);
        String categoryImageName = getIntent().getExtras().getString("image");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getIntent().getExtras().getString(CATEGORY_NAME_KEY));
        }

        //Get the resource id for the images.
        int image = this.getResources().getIdentifier(categoryImageName, "drawable", this.getPackageName());

        categoryImage.setImageResource(image);

        //Populate the product types list.
        types = databaseHelper.GetProductTypes(getIntent().getExtras().getInt("categoryId"), settings.getInt("lng", 1));

        //Initialise the Product Type ArrayAdapter using a specific custom row layout.
        ProductTypeArrayAdapter productTypeArrayAdapter = new ProductTypeArrayAdapter(getApplicationContext(), R.layout.product_type_row, types);

        //Attach the product type adapter to the type spinner.
        type.setAdapter(productTypeArrayAdapter);

        //Add a handler to the type spinner for when a valid product type has been selected.
        type.setOnItemSelectedListener(new OnTypeSelected());
        
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

        //Event handler for the Search button.
        btnSearch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Only range filters (view type 1) are read here. Dropdown filters already hold
                // their choice from OnFilterSelected. An empty field is stored as 0.
                for (int i = 0; i < searchList.size(); i++){
                    //If the role of the view on the searchList is a EditText View for the range of values e.g, 40-90.
                    if (searchList.get(i).getViewType() == 1) {
                        //Get the two EditText objects for Max and Min range of values.
                        EditText etMin = (EditText)searchList.get(i).getViews().get(0);
                        //Check if the EditText field has data in it.
                        if (!etMin.getText().toString().isEmpty()){
                            searchList.get(i).setMin(Double.parseDouble(etMin.getText().toString()));
                        }
                        else {searchList.get(i).setMin(0);}

                        // Index 0 is Min and index 1 is Max, matching the order CreateFilters adds
                        // them.
                        EditText etMax = (EditText)searchList.get(i).getViews().get(1);
                        if (!etMax.getText().toString().isEmpty()){
                            searchList.get(i).setMax(Double.parseDouble(etMax.getText().toString()));
                        }
                        else{searchList.get(i).setMax(0);}
                    }
                }


                // No type chosen and no filter rows: search by designation and category only.
                if (tl.getChildCount() == 0 && type.getSelectedItemPosition() == 0) {
                	
                	Intent intent = new Intent(GroupSearch.this, GroupSearchList.class);
                	intent.putExtra("dsgn", et.getText().toString());
                	intent.putExtra("categoryId", categoryId);
                    startActivity(intent);
                }

                // Type chosen with filter rows: also send the type id and the whole searchList.
                // Any other state starts nothing.
                if (tl.getChildCount() > 0 && type.getSelectedItemPosition() != 0) {
                	Intent intent = new Intent(GroupSearch.this, GroupSearchList.class);
                	intent.putExtra("dsgn", et.getText().toString());
                	intent.putExtra("categoryId", categoryId);
                	intent.putExtra("productTypeId", types.get(type.getSelectedItemPosition()).getProductTypeId());
                	intent.putParcelableArrayListExtra("filters", searchList);
                    startActivity(intent);
                }
            }
        });
        
        btnReset.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                tl.removeAllViewsInLayout();
                // If this changes the selection, OnTypeSelected then clears propertyIds and
                // searchList.
                type.setSelection(0);
                tv.setText("");
            }
        });
       
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }
    
    //Method to add filter parameters to the search panel based on the product type chosen by the user.
    public void CreateFilters(CriteriaFilters f){

        //Declare a search object.
        SearchModel s = new SearchModel();
        // View id and property id are the same value, so the label row and the input row of one
        // filter share an id.
        s.setPropertyId(f.getPropertyId());
        s.setViewType(f.getCriteriaTypeId());
        s.setViewId(f.getPropertyId());
        s.setPropertyTypeId(f.getPropertyTypeId());
        // Appended in step with searchList.add at the end, so both lists keep the same order.
        propertyIds.add(f.getPropertyId());

            TableRow tr = new TableRow(this);
            TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
            tableRowLayoutParams.span = 4;
            tr.setLayoutParams(tableRowLayoutParams);
            tr.setId(f.getPropertyId());

            //Add the label TextView
            TextView tv = new TextView(this);
            tv.setLayoutParams(tableRowLayoutParams);
            tv.setTextColor(getResources().getColor(R.color.skf_stone));
            //If no units are associated with the property.
            if (f.getUnit().equals("")) {
                tv.setText(String.format("%s %s", f.getName(), f.getUnit()));
            }
            else { tv.setText(String.format("%s (%s)", f.getName(), f.getUnit())); }

            tr.addView(tv);
            tl.addView(tr);

            // Check that the property type id is a range of values which have a Min and Max.
            if (f.getCriteriaTypeId() == 1) {

                ArrayList<View> properties = new ArrayList<>();

                tr = new TableRow(this);
                tableRowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
                tr.setId(f.getPropertyId());

                TextView tvMin = new TextView(this);
                tvMin.setText("Min");
                tr.addView(tvMin);

                EditText etMin = new EditText(this);
                properties.add(etMin);
                etMin.setText("");
                // Digits only, with no sign or decimal flag, so the text parsed on search is a
                // whole number.
                etMin.setInputType(InputType.TYPE_CLASS_NUMBER);
                etMin.setLayoutParams(tableRowLayoutParams);
                tr.addView(etMin);

                TextView tvMax = new TextView(this);
                tvMax.setText("Max");
                tr.addView(tvMax);

                EditText etMax = new EditText(this);
                properties.add(etMax);
                etMax.setText("");
                etMax.setInputType(InputType.TYPE_CLASS_NUMBER);
                etMax.setLayoutParams(tableRowLayoutParams);

                tr.addView(etMax);
                tl.addView(tr);
                s.setViews(properties);

            }

            // Types 2 and 3 are built the same way: a dropdown whose choice OnFilterSelected
            // writes into s.
            if (f.getCriteriaTypeId() == 2) {
                tr = new TableRow(this);

                tableRowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1f);
                //Only make the table row span the whole screen if there are more filter parameters in the list. Otherwise this looks weird.
                if (!(filters.size() == 1)) {
                    tableRowLayoutParams.span = 4;
                }

                tr.setLayoutParams(tableRowLayoutParams);
                tr.setId(f.getPropertyId());

                Spinner dropdown = new Spinner(this);
                dropdown.setLayoutParams(tableRowLayoutParams);
                FiltersArrayAdapter filtersArrayAdapter = new FiltersArrayAdapter(getApplicationContext(), R.layout.product_type_row, f.getValues());
                //Attach the product type adapter to the dropdown spinner.
                dropdown.setAdapter(filtersArrayAdapter);
                dropdown.setOnItemSelectedListener(new OnFilterSelected(f.getValues(),f.getPropertyId(), s));
                tr.addView(dropdown);
                tl.addView(tr);

            }

            if (f.getCriteriaTypeId() == 3) {
                tr = new TableRow(this);

                tableRowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1f);
                //Only make the table row span the whole screen if there are more filter parameters in the list. Otherwise this looks weird.
                if (!(filters.size() == 1)) {
                    tableRowLayoutParams.span = 4;
                }

                tr.setLayoutParams(tableRowLayoutParams);
                tr.setId(f.getPropertyId());

                Spinner dropdown = new Spinner(this);
                dropdown.setLayoutParams(tableRowLayoutParams);
                FiltersArrayAdapter filtersArrayAdapter = new FiltersArrayAdapter(getApplicationContext(), R.layout.product_type_row, f.getValues());
                //Attach the product type adapter to the dropdown spinner.
                dropdown.setAdapter(filtersArrayAdapter);
                dropdown.setOnItemSelectedListener(new OnFilterSelected(f.getValues(),f.getPropertyId(), s));
                tr.addView(dropdown);
                tl.addView(tr);

            }

            // Added after its rows, keeping searchList order equal to the row order in tl.
            searchList.add(s);

    }

    /**
     * Holds the option list, property id and SearchModel for one dropdown filter.
     */
    class OnFilterSelected implements  OnItemSelectedListener /* For when a product filter has been selected */{

        int propertyId;
        public SearchModel s;
        ArrayList<CriteriaValues> values;

        OnFilterSelected(ArrayList<CriteriaValues> col, int id, SearchModel m){
            values = col;
            propertyId = id;
            s = m;
        }
        public void onItemSelected(AdapterView<?> _adapter, View v, int posn, long id) {

            // Position 0 is the prompt. Its value is still stored, but nothing is rebuilt.
            if(posn != 0){

               //Set the SearchModel selectedValue to the user's choice.
                s.setSelectedValue(values.get(posn).getValue());

               //Find the index of the current property id
                int index = propertyIds.indexOf(propertyId);

                //Get the TargetConfigurationId and the TargetProductTypeId.
                Integer targetConfigurationId = values.get(posn).getTargetConfigurationId();
                Integer targetProductTypeId = values.get(posn).getTargetProductTypeId();
                
                //If the filter option the user selected contains the Target Configuration Id and Target Product Type Id.
                //I.e, more filter options for the selected product is required on the UI so remove them and repopulate.
                if (targetConfigurationId != null && targetProductTypeId != null){
                	
                    ArrayList<Integer> viewsToRemove = new ArrayList<>();

                    //Remove all the filter parameters for this selected product.
                    for (int i = index; i < searchList.size() - 1; i++) {
                        TableRow tr = (TableRow)findViewById(propertyIds.get(i + 1));
                        tl.removeView(tr);

                        tr = (TableRow)findViewById(propertyIds.get(i + 1));
                        tl.removeView(tr);

                        viewsToRemove.add(propertyIds.get(i + 1));

                    }

                    // Drops the removed filters from both parallel lists so they stay aligned.
                    for (int i = 0; i < searchList.size(); i++ ){
                        for (int j = 0; j < viewsToRemove.size(); j++){
                            if (searchList.get(i).getPropertyId() == viewsToRemove.get(j)){
                                searchList.remove(searchList.get(i));
                                propertyIds.remove(viewsToRemove.get(j));
                            }
                        }
                    }

                 //Fetch filters for more granular filtering for the user's choice.

                 filters = databaseHelper.GetFiltersForType(values.get(posn).getTargetProductTypeId(),values.get(posn).getTargetConfigurationId(), settings.getInt("lng", 1));

                 //If category is 5 and the first filter has criteria type 3.
                 if ((categoryId == 5 &&(filters.get(0).getCriteriaTypeId() == 3))){
                     // The selected option index is passed to the remarks lookup.
                     String remarksString = databaseHelper.GetFilterRemarks(filters.get(0).getCriteriaId(), posn, settings.getInt("lng", 1));
                     tvRemarks.setText(Html.fromHtml(remarksString));
                     tvRemarks.setVisibility(View.VISIBLE);
                 }
                                                          
                    // Rebuilds only the entries after this filter's position. For example, with
                    // index 1, filters[2] onward are created, so the new list must start with the
                    // same leading filters.
                    for (int i = index; i < filters.size() - 1; i++) { CreateFilters(filters.get(i + 1)); } }
                }
                else {
                	//If the default prompt is selected.
                    s.setSelectedValue(values.get(posn).getValue());
                }

        }

        public void onNothingSelected(AdapterView<?> parent) { }

    }

    class OnTypeSelected implements OnItemSelectedListener /* For when a Product Type has been selected by the user */{
        public void onItemSelected(AdapterView<?> parent, View v, int posn, long id) { 

            // Cleared on every selection, including the prompt, before any rows are rebuilt.
            propertyIds.clear();
        	
        	//If the default prompt is not selected.
            if(posn != 0){

            	tvRemarks.setText("");

                tl.removeAllViewsInLayout();
                searchList.clear();
                tv.setVisibility(View.VISIBLE);

                // A type's initial filters always come from configuration 1.
                filters = databaseHelper.GetFiltersForType(types.get(posn).getProductTypeId(), 1, settings.getInt("lng", 1));

                for (int i = 0; i < filters.size(); i++) { CreateFilters(filters.get(i)); }

                // Remarks apply only to category 5 and are shown only when non-empty.
                if (categoryId == 5) {
                    String remarksString = databaseHelper.GetTypeRemarks(types.get(posn).getProductTypeId(), settings.getInt("lng", 1));
                    if (!remarksString.equals("")) {
                        tvRemarks.setText(Html.fromHtml(remarksString));
                        tvRemarks.setVisibility(View.VISIBLE);
                    }
                }

            }
            else {
                //The default prompt was selected.
                //Remove any curent views so the UI if set to it's default state.
                tl.removeAllViewsInLayout();
                searchList.clear();
            }

        }

        public void onNothingSelected(AdapterView<?> parent) {   }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home) {
            Intent intent = new Intent(getApplicationContext(), Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("showMenuClick", false);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keys for the intent extras read in onCreate.
     */
    public static String CATEGORY_NAME_KEY = "name";
    public static String CATEGORY_IDENTIFIER_KEY = "identifier";
    
}

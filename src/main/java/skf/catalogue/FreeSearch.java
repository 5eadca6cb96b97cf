/*
 * Searches products by designation text and optional category, lists the matches and opens a
 * detail screen for the tapped one. onCreate runs a first search with the designation passed in
 * the intent. The search button then reruns it with the edited text and the category chosen in the
 * spinner. Both searches use the same DatabaseHelper query with the stored language, and both
 * replace productsList and productsAdapter, which the item click handler reads. An empty result
 * shows a message instead of the list.
 */
package skf.catalogue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvonex.Adapters.CategoryArrayAdapter;
import com.garvonex.Adapters.ProductsArrayAdapter;
import com.garvonex.Database.DatabaseHelper;
import com.garvonex.Model.ProductCategoryModel;
import com.garvonex.Model.ProductResultModel;

import java.util.ArrayList;
import java.util.Objects;

public class FreeSearch extends BaseActivity {

	private DatabaseHelper databaseHelper;
	public SharedPreferences settings;
	public EditText editText;
	public ListView listView;
	public ProductsArrayAdapter productsAdapter;
	public TextView noData;
	public ArrayList<ProductCategoryModel> categoryList;
	/**
	 * Current result set; each search replaces it, and a tap indexes it by list position.
	 */
	public ArrayList<ProductResultModel> productsList;
	/**
	 * Category chosen in the spinner; it stays 0, the value the first search uses, until the
	 * spinner reports a selection.
	 */
	public int CategoryId;
	public String designation;
	
	@Override // When the activity starts.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_search);
		databaseHelper = new DatabaseHelper(this.getApplicationContext());
        // The language number is read as "lng" on each query and defaults to 1 when it was never
        // stored.
        settings = this.getSharedPreferences("Language", MODE_PRIVATE);

		// The category list comes from the database in the stored language, and spinner positions
		// index categoryList in the selection handler.
		Spinner categories = (Spinner)findViewById(R.id.categories);
		editText = (EditText)findViewById(R.id.et1);
		listView = (ListView)findViewById(R.id.listview);
		Button search = (Button)findViewById(R.id.btnSearch);
		noData = (TextView)findViewById(R.id.noData);
		noData.setVisibility(View.GONE);
		
		//Get the list of product categories
        categoryList = databaseHelper.getProductCategory(settings.getInt("lng", 1));
        
        //Set the category list adapter.
		CategoryArrayAdapter categoriesAdapter = new CategoryArrayAdapter(getApplicationContext(), R.layout.category_row, categoryList);
		categories.setAdapter(categoriesAdapter);
		
		//Get the designation that was passed with the intent.
		Bundle extras = getIntent().getExtras();
		// Throws if the activity was started without extras; the designation seeds both the edit
		// box and the first search.
		designation = Objects.requireNonNull(extras).getString("designation");
		editText.setText(designation);

		//Get initial results with category id 0.
		productsList = databaseHelper.getListOfProducts(designation, 0, settings.getInt("lng", 1));

        //If the result set contains at least one product.
		if (productsList.size() > 0) {
			noData.setVisibility(View.GONE);
			//Instantiate the product list adapter and pass the result set to it.
			productsAdapter = new ProductsArrayAdapter(getApplicationContext(), R.layout.product_list_row, productsList);
			//Attach the adapter to the ListView.
            listView.setAdapter(productsAdapter);
			//If the result set contains too many products.
			if (productsList.size() == 300){
				// Only a count of exactly 300 triggers this notice; the OK handler does nothing
				// beyond letting the dialog close.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("").setMessage(R.string.message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
			}
		}
        else {
			noData.setText("There are no products that match your search criteria");
			noData.setVisibility(View.VISIBLE);
		}

		//When a list item is clicked.
		listView.setOnItemClickListener(new OnItemClickListener() {
			// Reads productsList at tap time, so after a new search the position maps into the
			// latest results shown by the adapter.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//Specify the activity to invoke.
				Intent intent = new Intent(getApplicationContext(), ProductDetails.class);
				//Pass the selected item's id to the new activity.
				intent.putExtra("productId", productsList.get(position).getProductId());
				intent.putExtra("dsgn", productsList.get(position).getDesignation());
				intent.putExtra("description", productsList.get(position).getDescription());
				intent.putExtra("category", productsList.get(position).getCategoryName());
				startActivity(intent);
			}
		});

		categories.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CategoryId = categoryList.get(position).getProductCategoryId();
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});

		//Handler for the search button click.
		search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// productsAdapter is still null when the first search found nothing; otherwise its
				// rows are emptied so a search with no results leaves no stale rows visible.
				if (productsAdapter != null){
					productsAdapter.clear();
				}
				// Uses the current edit text rather than the original designation, plus the
				// spinner's category.
				productsList = databaseHelper.getListOfProducts(editText.getText().toString(), CategoryId, settings.getInt("lng", 1));

                if (productsList.size() > 0){
                    if (productsList.size() == 300){
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(FreeSearch.this);
                			alertDialog.setTitle("").setMessage(R.string.message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                				public void onClick(DialogInterface dialog, int which) {}
                			}).show();
                	}
                    
                    noData.setVisibility(View.GONE);
                    productsAdapter = new ProductsArrayAdapter(getApplicationContext(), R.layout.product_list_row, productsList);
                    listView.setAdapter(productsAdapter);
                }
                else {
                	noData.setText("There are no products that match your search criteria");
        			noData.setVisibility(View.VISIBLE);
                }
			}
		});
		
		// Keeps the soft keyboard hidden when the screen opens, even though the edit box already
		// holds text.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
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
		// Home restarts Main in a fresh task, which clears this search screen from the back stack,
		// and passes showMenuClick false to Main.
		if (id == R.id.home) {
			Intent intent = new Intent(getApplicationContext(), Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("showMenuClick", false);
			startActivity(intent);
			return true;
		}
		// Other items fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}
	
}

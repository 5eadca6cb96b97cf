/*
 * Shows a product list for a designation and category, read from the local database in the
 * language stored under "lng" in the "Language" preferences (1 when unset). The incoming intent
 * chooses between an unfiltered query and a filtered one. The resulting list backs both the row
 * adapter and the click handler, so a tapped row position maps straight to its product. An empty
 * result shows a message instead of rows, and the options menu returns to Main with the task
 * cleared.
 */
package skf.catalogue;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvonex.Adapters.ProductsArrayAdapter;
import com.garvonex.Database.DatabaseHelper;
import com.garvonex.Model.ProductResultModel;

import java.util.ArrayList;

public class GroupSearchList extends ListActivity {
	private DatabaseHelper databaseHelper;
	public ArrayList<ProductResultModel> list;
	public ProductsArrayAdapter productsAdapter;
	public SharedPreferences settings;
	public TextView noData;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list);
        databaseHelper=new DatabaseHelper(getApplicationContext());
        noData=(TextView)findViewById(R.id.noData);
        noData.setVisibility(View.GONE);
        settings=getSharedPreferences("Language",MODE_PRIVATE);
        String designation=getIntent().getExtras().getString("dsgn");
        int categoryId=getIntent().getExtras().getInt("categoryId");
        int productTypeId=getIntent().getExtras().getInt("productTypeId");
        ArrayList filters=getIntent().getExtras().getParcelableArrayList("filters");
        // A productTypeId of 0, which is also what getInt returns when the extra is absent,
        // selects the plain designation and category query. Any other value selects the filtered
        // query, which also receives the parcelable filters list.
        if(productTypeId==0){
    	    list=databaseHelper.getListOfProducts(designation, categoryId,settings.getInt("lng",1));
        }
    	if(productTypeId!=0){
            list=databaseHelper.GetFilteredListOfProducts(designation, categoryId, productTypeId, filters, settings.getInt("lng",1));  
    	}
	
        if(list.size()>0){
        	// When exactly 300 products come back, a notice from R.string.message is shown over
        	// the list. Its OK button only dismisses the notice, and the list is still filled
        	// below it.
        	if(list.size()==300){
                new AlertDialog.Builder(this)
        	    .setTitle("")
        	    .setMessage(R.string.message)  
        	    .setPositiveButton("OK", new DialogInterface.OnClickListener() { 
        	        public void onClick(DialogInterface dialog, int which) { 
        		
        	        }
        	    })
        	    .show();
        	}
        	
            productsAdapter = new ProductsArrayAdapter(getApplicationContext(), R.layout.product_list_row, list);
    	    setListAdapter(productsAdapter);
            ListView options = getListView();
            options.setOnItemClickListener(new OptionClickedListener());
    	}
    	else{
    		
			noData.setText("There are no products that match your search criteria");
    		noData.setVisibility(View.VISIBLE);
    		
    	}
	}
		
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.search_menu, menu);
	        return true;
	    }	
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()){
		 
		 // Relaunches Main as the root of a fresh task, removing this screen and the rest of the
		 // back stack; showMenuClick is passed as false.
		 case R.id.home:
			    Intent i = new Intent(getApplicationContext(),Main.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        i.putExtra("showMenuClick",false);
	            startActivity(i);
			return true;	
			
		 default:
		        return super.onOptionsItemSelected(item);
		 
		 }
		 
		 
	 }
	 
	    /**
	     * Reads from the same list handed to the adapter, so position indexes the tapped row's
	     * product, whose id, designation, description and category name go to ProductDetails.
	     */
	    private class OptionClickedListener implements AdapterView.OnItemClickListener {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	          Intent i= new Intent(getApplicationContext(), ProductDetails.class);
	          i.putExtra("productId", list.get(position).getProductId());
              i.putExtra("dsgn",list.get(position).getDesignation());
              i.putExtra("description",list.get(position).getDescription());
              i.putExtra("category",list.get(position).getCategoryName());
              startActivity(i);
	        }
	    }


}

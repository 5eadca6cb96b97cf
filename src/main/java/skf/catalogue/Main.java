/*
 * Runs the home screen: it reports the launch to analytics, shows the version label, prepares the
 * database helper and binds up to six category tiles, each an image and a button, from the local
 * database. Categories are read twice, once in the language stored under "lng" and once in
 * language 1. Both lists are matched by index, so a tile's text and image come from the first
 * while its identifier comes from the second. Tapping a tile opens GroupSearch for that category,
 * the search button opens FreeSearch with the typed designation, and the options menu offers
 * settings and legal information.
 */
package skf.catalogue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.analytics.SKFAnalytics;
import com.soltador.skfappkit.AppKit;
import com.soltador.skfappkit.LegalActivity;
import com.garvonex.Database.DatabaseHelper;
import com.garvonex.Model.ProductCategoryModel;

import java.util.ArrayList;
import java.util.Objects;

public class Main extends BaseActivity {

    DatabaseHelper databaseHelper;
    SharedPreferences settings;
    SharedPreferences languageSettings;
    public static final String MY_FIRST_TIME_KEY="my_first_time";


    private EditText designation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        AppKit.INSTANCE.reportAppLaunched(getApplication(),this,"APPKIT_APP_ID");
        SKFAnalytics.Service.INSTANCE.trackFirstLaunch(this, "PTP Catalogue");
        SKFAnalytics.Service.INSTANCE.trackNetwork(Main.this);

        TextView tv = findViewById(R.id.appVersion);
        final String appVersion = "2.1.1";

        tv.setText(String.format(getString(R.string.labelVersion), appVersion));


        ImageView img1 = findViewById(R.id.img1);
        ImageView img2 = findViewById(R.id.img2);
        ImageView img3 = findViewById(R.id.img3);
        ImageView img4 = findViewById(R.id.img4);
        ImageView img5 = findViewById(R.id.img5);
        ImageView img6 = findViewById(R.id.img6);


        Button button1 = findViewById(R.id.btn1);
        Button button2 = findViewById(R.id.btn2);
        Button button3 = findViewById(R.id.btn3);
        Button button4 = findViewById(R.id.btn4);
        Button button5 = findViewById(R.id.btn5);
        Button button6 = findViewById(R.id.btn6);

        final ArrayList<ImageView> images = new ArrayList<>();
        images.add(img1);
        images.add(img2);
        images.add(img3);
        images.add(img4);
        images.add(img5);
        images.add(img6);

        final ArrayList<Button> buttons = new ArrayList<>();
        buttons.add(button1);
        buttons.add(button2);
        buttons.add(button3);
        buttons.add(button4);
        buttons.add(button5);
        buttons.add(button6);


        designation = findViewById(R.id.editDSGN);

        Button search = findViewById(R.id.btnSearch);
    
        settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        languageSettings = getSharedPreferences("Language",MODE_PRIVATE);
    
        // Must run before the category queries below, since it is where databaseHelper gets
        // assigned. On the first launch recorded in MyPrefsFile it also starts PTPService.
        mayBootstrapDatabase();
    
        // Main must be started with extras, or requireNonNull throws. A missing languageChecked
        // key reads as false and skips starting the service.
        Bundle extras = Objects.requireNonNull(getIntent().getExtras());
        boolean languageChecked=extras.getBoolean("languageChecked");
        if(languageChecked){
            Intent intent = new Intent(this, PTPService.class);
	        startService(intent);
	        }
    
        // The images and buttons lists hold six entries each, so this loop and the ones below need
        // the category list to have at most six entries.
        final ArrayList<ProductCategoryModel> currentArrayList=databaseHelper.GetProductCategoryMain(languageSettings.getInt("lng",1));
        int currentArrayListCount=currentArrayList.size();
        for(int i=0;i<currentArrayListCount;i++){
            // The drawable name comes from the category's image file name: for example "Bearing
            // Units.png" becomes "bearing units.png", then "bearing units", then "bearingunits",
            // which is looked up among this package's drawables.
            images.get(i).setImageResource(getResources().getIdentifier(currentArrayList.get(i).getCategoryImage().toLowerCase().replace(".png","").replace(" ", ""), "drawable", getPackageName()));
            buttons.get(i).setText(currentArrayList.get(i).getProductName());
        }

        /**
         * Category list in the default language; its names are passed
         * as category identifiers when a category is clicked.
         */
        final ArrayList<ProductCategoryModel> defaultLanguageArrayList=databaseHelper.GetProductCategoryMain(1);
        int defaultLanguageArrayListCount=currentArrayList.size();
        for(int i=0;i<defaultLanguageArrayListCount;i++){
            images.get(i).setImageResource(getResources().getIdentifier(currentArrayList.get(i).getCategoryImage().toLowerCase().replace(".png","").replace(" ", ""), "drawable", getPackageName()));
            buttons.get(i).setText(currentArrayList.get(i).getProductName());
        }
      

        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), FreeSearch.class);
                i.putExtra("designation", designation.getText().toString());
                startActivity(i);
            }
        });



        // Pairs each category with the default-language entry at the same index, so
        // defaultLanguageArrayList must be at least as long as currentArrayList. The image and the
        // button get separate listeners carrying the same id, localized name, drawable name and
        // identifier.
        int currentArrayListForLoopCount=currentArrayList.size();
        for(int i=0;i<currentArrayListForLoopCount;i++){

            ProductCategoryModel model=currentArrayList.get(i);
            ProductCategoryModel defaultModel=defaultLanguageArrayList.get(i);
            images.get(i).setOnClickListener(new ImageClickListener(model.getProductCategoryId(),model.getProductName(),model.getCategoryImage().toLowerCase().replace(".png","").replace(" ", ""),defaultModel.getProductName()));
            buttons.get(i).setOnClickListener(new ImageClickListener(model.getProductCategoryId(),model.getProductName(),model.getCategoryImage().toLowerCase().replace(".png","").replace(" ", ""),defaultModel.getProductName()));

        }
            
        // Keeps the soft keyboard hidden when the screen opens, even though the designation field
        // can take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void mayBootstrapDatabase() {
        
        // The flag defaults to true, so a missing key counts as a first launch. It is written as
        // false before the service starts, so later launches take the else branch.
        boolean firstTime = settings.getBoolean(MY_FIRST_TIME_KEY, true);
        if (firstTime) {
            //the app is being launched for first time
            settings.edit().putBoolean(MY_FIRST_TIME_KEY, false).apply();

            databaseHelper = new DatabaseHelper(getApplicationContext());

            startService(new Intent(getApplicationContext(), PTPService.class));
            
        }else{
            databaseHelper = new DatabaseHelper(getApplicationContext());
        }
    }

    /**
     * Carries one category's data from the loop in onCreate to GroupSearch; the constructor takes
     * the identifier last, after the image name.
     */
    class ImageClickListener implements View.OnClickListener {
        int categoryId;
        String categoryName;
        String categoryIdentifier;
        String image;

	ImageClickListener(int i, String name, String img,String identifier) {
            categoryId=i;
            categoryName=name;
            categoryIdentifier=identifier;
            image=img;
        }
	
        public void onClick(View v) {
            Intent i = new Intent(getApplicationContext(), GroupSearch.class);
            i.putExtra(GroupSearch.CATEGORY_NAME_KEY, categoryName);
            i.putExtra(GroupSearch.CATEGORY_IDENTIFIER_KEY, categoryIdentifier);
            i.putExtra("categoryId",categoryId);
            i.putExtra("image",image);
            startActivity(i);
        }

    }
	
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Settings opens the ShowMenu popup and reports the item handled. Legal information
            // starts LegalActivity and then falls through to the superclass result.
            case R.id.action_settings:
                ShowMenu menu = new ShowMenu(this);
                menu.showPopup();
                return true;

            case R.id.legal_information:
                Intent intent = new Intent(this, LegalActivity.class);
                startActivity(intent);
                break;
            default:
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Load time is tracked after resume has fully completed, once the tiles and listeners set
        // up in onCreate are in place.
        SKFAnalytics.Service.INSTANCE.trackLoadTime();
    }
}

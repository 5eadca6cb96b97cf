/*
 * Shows a splash screen that loads one randomly chosen, currently valid local HTML message for the
 * saved language, then opens Main. onCreate locks the screen to portrait, hides the status bar,
 * and starts a five-second timer thread that opens Main and finishes this screen. It then applies
 * the saved language to the application resources. If this is the first launch, or no message is
 * valid, Main opens at once; otherwise the message is shown with a skip button. The timer thread,
 * the skip handler and the direct paths share mainStarted so that Main is opened only once.
 */
package skf.catalogue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.soltador.analytics.SKFAnalytics;
import com.garvonex.Database.DatabaseHelper;
import com.garvonex.Model.LanguageModel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Splash extends BaseActivity {

    /**
     * Each path that opens Main itself sets this to true first, so the timer's finally block only
     * finishes this screen.
     */
    Boolean mainStarted=false;

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(R.layout.splash);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);        /* Hide the status bar on this screen. */

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);


        /* Wait some time, launch the Main activity and finish this one. */
        WebView view = (WebView) findViewById(R.id.splash);
        Button btnSkip = (Button)findViewById(R.id.btnSkip);


        // Holds the first-launch flag that is read below.
        final SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        // Timer waits about 5000 ms in 100 ms steps. The finally block runs even if the sleep is
        // interrupted, so this screen always finishes and Main starts unless it was already
        // started or this screen was finished meanwhile.
        Thread t = new Thread() {
            // Counts elapsed milliseconds, so the loop runs 50 sleeps of 100 ms.
            int wait=0;
            @Override
            public void run() {
                try {
                    super.run();

                    while (wait<5000) {
                        sleep(100);
                        wait+=100;
                    }
                } catch (Exception ex){
                    System.out.println("EXc="+ex);
                    SKFAnalytics.Service.INSTANCE.trackHandledError(ex);
                }

                finally {
                    // A screen already finished, e.g. by onStop when the user left, starts nothing
                    if (mainStarted==false && !isFinishing()){
                        goToMain();
                    }
                    // Runs whether or not this thread started Main, so the splash never outlives
                    // the timer.
                    finish();
                }
            }
        };
        t.start();


        SharedPreferences langPrefs = Splash.this.getSharedPreferences(
                "Language", Context.MODE_PRIVATE);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();


        // Reads the same "Language" file as langPrefs, with 1 as the default when no language is
        // saved. Updating the application resources means resources loaded after this point
        // resolve in that locale.
        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("Language", MODE_PRIVATE);
        String languageToLoad  = LanguageModel.convertLang(sharedPrefs.getInt("lng",1));
        Configuration config = getApplicationContext().getResources().getConfiguration();
        config.locale = new Locale(languageToLoad);
        getApplicationContext().getResources().updateConfiguration(config,
                getApplicationContext().getResources().getDisplayMetrics());

        // The default is true, so a missing flag counts as a first launch and skips the message
        // lookup.
        if (settings.getBoolean(Main.MY_FIRST_TIME_KEY, true)){
            // the app is being launched for the first time
            mainStarted= true;
            goToMain();
        }
        else {
            DatabaseHelper myDB = new DatabaseHelper(getApplicationContext());
            SQLiteDatabase db = myDB.getReadableDatabase();

            ArrayList<String> recordId = new ArrayList<String>();
            Date today=new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date startDate, endDate;
            int messageLanguageId=0;

            int idx;
            // Column indexes used below: 0 is RecordId, 1 is LngId, 2 is StartDate and 3 is
            // EndDate, filtered to the saved language.
            Cursor cur = db.query("Language_Message",
                        new String[]{"RecordId","LngId","StartDate","EndDate"}, "LngId="+langPrefs.getInt("lng", 1), null, null, null, null);
            // On an empty result, isAfterLast is already true, so the loop is skipped, recordId
            // stays empty and Main opens.
            cur.moveToFirst();

            while (cur.isAfterLast() == false) {

                idx = cur.getInt(0);
                try {
                    // check if start date and end date is available
                    if (cur.getString(2)!=null && cur.getString(3)!=null){
                        startDate=sdf.parse(cur.getString(2));
                        endDate= sdf.parse(cur.getString(3));
                        if (today.after(startDate) && today.before(endDate)){
                            recordId.add(Integer.toString(idx));
                        }
                    }
                    else {
                        // if only start date available
                        if (cur.getString(2)!=null){
                            if (today.after(sdf.parse(cur.getString(2)))){
                                recordId.add(Integer.toString(idx));
                            }
                        }
                        // if only end date available
                        if (cur.getString(3)!=null){
                            if (today.before(sdf.parse(cur.getString(3)))){
                                recordId.add(Integer.toString(idx));
                            }
                        }
                        // if both start date and end date is not available
                        if (cur.getString(2)==null && cur.getString(3)==null){
                            recordId.add(Integer.toString(idx));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    SKFAnalytics.Service.INSTANCE.trackHandledError(e);
                }
                // Overwritten on every row, so after the loop it holds the language of the last
                // row read.
                messageLanguageId = cur.getInt(1); // language id of the message
                cur.moveToNext();
            }
            cur.close();
            myDB.close();

            if (recordId.size()!=0) {
                Random random = new Random();

                File filesDir = getFilesDir();
                if (messageLanguageId == langPrefs.getInt("lng", 1)) {
                    // Copies the ids into an array so that random.nextInt(length) can pick one,
                    // each with equal chance. For three ids the index is 0, 1 or 2.
                    String[] array = new String[recordId.size()];
                    int index = 0;
                    for (String val :
                            recordId) {
                        array[index] = val;
                        index++;
                    }

                    // Each message lives in a folder named by its record id under the app files
                    // directory. For id 12 this is filesDir/12/home.html.
                    String url = "file://" + filesDir + "/" + array[random.nextInt(array.length)] + "/home.html";

                    // The page is laid out for a 640 px width, so the wide viewport is enabled
                    // only on wider screens.
                    if (display.getWidth() > 640)
                        view.getSettings().setUseWideViewPort(true);
                    view.setInitialScale(getScale(640, display));

                    view.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                    view.loadUrl(url);

                    btnSkip.setVisibility(View.VISIBLE);
                    // Sets mainStarted before opening Main so the timer does not open a second
                    // Main; onStop then finishes this screen.
                    btnSkip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mainStarted=true;
                            goToMain();
                        }
                    });
                } else {
                    mainStarted=true;
                    goToMain();
                }
            }else{
                mainStarted=true;
                goToMain();
            }
        }
    }
    /**
     * Opens Main without finishing this screen; onStop or the timer thread does that.
     */
    private void goToMain() {
        Intent intent = new Intent(Splash.this, Main.class);
        intent.putExtra("languageChecked", false);
        startActivity(intent);
    }


    /**
     * Returns the display width as a percentage of imageWidth, truncated. For example, 1080 px
     * over 640 gives 168.75, returned as 168.
     */
    private int getScale(int imageWidth, Display display){
        int x,y = 0;
        double val;

        //Get Display Width
        x = display.getWidth();

        //Get ImageView Width
        y = imageWidth;

        val = x / (double) y * 100;

        return (int) val;
    }

    /**
     * Once Main covers this screen or the user leaves, the splash finishes, and the timer then
     * sees isFinishing and starts nothing.
     */
    @Override
    protected void onStop(){
       super.onStop();
       finish();
    }

    // Override Hardware Back Button and do nothing
    @Override
    public void onBackPressed(){
    }
}

/*
 * Shows a single-choice dialog of the languages stored in the database; on a pick, it switches the
 * app's locale, stores the choice and restarts Main. List position and the stored "lng" id are
 * tied together: position i is saved as id i + 1, and id n preselects position n - 1. The database
 * list order must therefore match both the ids and the locale codes in the switch.
 */
package skf.catalogue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.garvonex.Database.DatabaseHelper;
import com.garvonex.Model.LanguageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ShowMenu 
{
    private Context context;
    /**
     * The last popup shown. A later popup replaces the one stored here.
     */
    private static AlertDialog alert;
    private DatabaseHelper databaseHelper;

    /**
     * The context is kept for resources, preferences and starting Main, and also backs this
     * instance's own DatabaseHelper.
     */
    ShowMenu(Context context)
    {
        this.context = context;
        databaseHelper = new DatabaseHelper(this.context);
    }

    void showPopup()
    {            
        ArrayList<LanguageModel> ar = databaseHelper.GetListOfLanguages();

        List<String> itemList = new ArrayList<>();
        
        for (int i = 0; i < ar.size(); i++)
        {			
            itemList.add(ar.get(i).getName());
        }
        //Language names as dialog items
        @SuppressWarnings("SuspiciousToArrayCall")
        CharSequence[] cs = itemList.toArray(new CharSequence[itemList.size()]);
        
        SharedPreferences settings = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
        // The default id 1 preselects the first entry; a stored 22 checks position 21.
        int lng = settings.getInt("lng", 1);
        //show alert dialog with different language options
        AlertDialog.Builder builder = new AlertDialog.Builder(context);          
        builder.setSingleChoiceItems(cs, lng - 1, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int item) 
            {
                Configuration config = context.getResources().getConfiguration();                  	    
                String code = "";
                // Position plus one is the language id, so position 0 becomes id 1 and tag "en",
                // and position 21 becomes id 22 and tag "zh".
                switch(item + 1)
                {
                    case 1: code = "en"; //English
                        break;
                    case 2: code = "de"; //German
                        break;
                    case 3: code = "cs"; //Czech 
                        break;
                    case 4: code = "sk"; //Slovak
                        break;
                    case 5: code = "hu"; //Hungarian 
                        break;
                    case 6: code = "pl"; //Polish
                        break;
                    case 7: code = "ru"; //Russian
                        break;
                    case 8: code = "ro"; //Romanian
                        break;
                    case 9: code = "tr"; //Turkish
                        break;
                    case 10: code = "fr"; //French
                        break;
                    case 11: code = "es"; //Spanish
                        break;
                    case 12: code = "pt"; //Portuguese
                        break;
                    case 13: code = "sr"; //Serbian
                        break;
                    case 14: code = "sv"; //Swedish
                        break;
                    case 15: code = "no"; //Norwegian
                        break;
                    case 16: code = "da"; //Danish
                        break;
                    case 17: code = "it"; //Italian
                        break;
                    case 18: code = "nl"; //Dutch
                        break;
                    case 19: code = "su";
                        break;
                    case 20: code = "hr"; //Croatian
                        break;
                    // Locale.forLanguageTag reads "es-mx" as language es with region MX.
                    case 21: code = "es-mx"; //Spanish Mexico
                        break;
                    case 22: code = "zh"; //Chinese
                        break;
                    case 23: code = "pt-br"; //Portuguese Brazil
                        break;
                }
                
                config.locale = Locale.forLanguageTag(code);
                // updateConfiguration changes this context's resources at once, so resources
                // loaded afterwards resolve in the chosen locale.
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                
                SharedPreferences settings = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
            	SharedPreferences.Editor edit = settings.edit();
            	edit.putInt("lng", item + 1);
            	// apply updates the in-memory preferences immediately and writes to disk in the
            	// background, so reads of "lng" right after already see the new id.
            	edit.apply();

                Intent refresh = new Intent(context, Main.class);
                refresh.putExtra("languageChecked", true);
                refresh.putExtra("showMenuClick", true);
                // If Main is already in the task, the activities above it are closed rather than a
                // new Main being stacked on top.
                refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(refresh);                   					

                // Closes the dialog that was clicked, even when a later popup has replaced the one
                // in the static field.
                dialog.dismiss();
            }
        });

        // The new dialog replaces the reference in the static field; an earlier dialog is not
        // dismissed here.
        alert = builder.create();
        alert.show();
    }    
    
}

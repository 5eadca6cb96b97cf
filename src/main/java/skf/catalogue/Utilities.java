/*
 * Static helpers for clearing text fields, checking for empty strings and lists, gating vibration
 * behind a process-wide switch, and a floored division.
 */
package skf.catalogue;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

public class Utilities {
    private static long VIBRATION_PERIOD = 100;

    private static boolean enabled = true;

    //CLEAR TEXT INPUT
    public static void clearAllTextInput (Activity activity, int viewGroupId) {
        // A null root returns quietly. Otherwise groups are visited in list order, so the view
        // tree is cleared level by level without recursion.
        ViewGroup root = (ViewGroup)activity.findViewById(viewGroupId);

        if (root == null)
            return;

        // Nested groups join this list and are walked here too, whatever their ids.
        ArrayList<ViewGroup> groups = new ArrayList<>();
        groups.add(root);
        for (int g = 0; g < groups.size(); g++) {
            root = groups.get(g);
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                if (child instanceof EditText) {
                    ((EditText)child).setText("");
                }
                if (child instanceof ViewGroup) {
                    groups.add((ViewGroup) child);
                }
            }
        }
    }


    // Validation *************************************************************//
    public static boolean isEmpty(String str){
        // Whitespace-only text also counts as empty, so " " returns true.
        return str == null || str.trim().length() == 0 || str.equals("");
    }

    public static boolean isEmptyArray(ArrayList<String> str){
        return str == null || str.isEmpty();
    }

    //VIBRATIONS************************************************************//
    public static void vibrate(Context ctx){
        // The switch is a static field, so setEnabled affects every caller in the process until it
        // is changed again.
        if(isEnabled()){
            Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(VIBRATION_PERIOD);
        }
    }

    public static void setEnabled(boolean isEnabled){
        enabled = isEnabled;
    }


    public static boolean isEnabled(){
        return enabled;
    }

    //END VIBRATIONS************************************************************//

    public static int mod(Double x,int y){
        // Returns floor(x / y) when the quotient is positive, otherwise 0. For x = 7.5 and y = 2,
        // 3.75 gives 3; for x = -3.0 it gives 0.
        Integer result=0;

        if( x / y > 0 ){
            result=(int) Math.floor(x/y);
        }else{
            result=0;
        }
        return result;
    }
}

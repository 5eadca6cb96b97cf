/*
 * Shows the launch screen full-screen in portrait for about two seconds, then opens Splash and
 * finishes itself, with Back ignored meanwhile.
 */
package skf.catalogue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.soltador.analytics.SKFAnalytics;

public class Intro extends BaseActivity {
	
	private String tag="Intro";
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_launch);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        int uiOptions= View.SYSTEM_UI_FLAG_FULLSCREEN;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
		Thread timer = new Thread(){
			public void run(){
				try{
					super.run();
					int wait=0;
					// Sleeps in 100 ms steps until 2000 ms have passed, twenty sleeps in all. The
					// finally block opens Splash and finishes even if the wait is interrupted and
					// the error is logged and tracked.
					while(wait <2000){
						sleep(100);
						wait=wait+100;
					}
				}catch(Exception e){
					Log.d(tag, "EXc="+e);
					SKFAnalytics.Service.INSTANCE.trackHandledError(e);
				}finally{
					Intent intent = new Intent(Intro.this,Splash.class);
					startActivity(intent);
					finish();

				}
			}
		};
		
		timer.start();
	}

   public void onBackPressed() {
   //Do Nothing
   }
	

}

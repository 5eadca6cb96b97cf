package skf.catalogue;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.soltador.analytics.SKFAnalytics;

import java.io.IOException;
import java.io.InputStream;

//View a drawing using this activity.
public class DrawingView extends BaseActivity {
	
	//When the activity starts.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawing_view);

		//Get the drawing filename from the calling activity.
		Bundle extras = getIntent().getExtras();
		
		//UI references.
		ImageView image = (ImageView) findViewById(R.id.drw);

		//Set the picture using a bitmap and the full path & filename.
		AssetManager manager = this.getAssets();
		// A missing asset is logged and reported, and the activity stays open without an image.
		// Reads the file name from the "drw" extra under the drawings asset folder; the stream is
		// closed once decoded. A file that cannot be decoded yields a null bitmap and leaves the
		// view blank.
		try (InputStream drawing = manager.open("drawings/" + extras.getString("drw"))) {
			image.setImageBitmap(BitmapFactory.decodeStream(drawing));
		} catch (IOException ex) { ex.printStackTrace(); SKFAnalytics.Service.INSTANCE.trackHandledError(ex); }

	}
	
}

/*
 * Shows one catalogue product on screen and builds a one-page PDF sheet from it, which can then be
 * opened, emailed or saved under a chosen name. onCreate loads the product model from the database
 * using the productId extra and the language id stored under "lng". It fills the text views from
 * the intent extras, loads the picture and drawing from the assets, and builds one table row per
 * property. Every PDF menu action first calls createPDF, which writes the sheet to
 * droidText1/sample.pdf in external storage; the action then hands that file out through a
 * FileProvider URI or copies it. createPDF reads the model, category, description and designation
 * fields set by onCreate, so it depends on onCreate having run.
 */
package skf.catalogue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.soltador.analytics.SKFAnalytics;
import com.garvonex.Database.DatabaseHelper;
import com.garvonex.Model.ProductDetailsModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * Layout for rendering all information of one product. 
 * 
 * Picture and drawing are loaded from the assets, category, designation and description from the intent extras.
 * One drawing is not necessarily present. 
 * 
 * @see DrawingView
 * 
 */
public class ProductDetails extends BaseActivity
{
	/**
	 * Holds the "Language" preferences, where key "lng" is the language id with default 1; it is
	 * read in onCreate and again on each createPDF call.
	 */
	public SharedPreferences settings;	
	
    private static final int REQUEST_EXTERNAL_STORAGE = 1;    
    /**
     * Both storage permissions are requested together whenever write permission is missing, under
     * request code REQUEST_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.product_details);
        
        settings = getSharedPreferences("Language", MODE_PRIVATE);
        
        databaseHelper = new DatabaseHelper(this.getApplicationContext());
        
        ImageView image = (ImageView)findViewById(R.id.picture);
        ImageView drawing = (ImageView)findViewById(R.id.drw);
        description = (TextView)findViewById(R.id.desc);
        designation = (TextView)findViewById(R.id.dsgn);
                
		TableLayout tl = (TableLayout)findViewById(R.id.tl);	
				        
		// requireNonNull throws at once when the activity was started without extras, so the later
		// getExtras calls never see null.
		int productId = Objects.requireNonNull(getIntent().getExtras()).getInt("productId");
		
		int languageId = settings.getInt("lng", 1);
		// The model holds the picture and drawing asset names and the property list; it is kept in
		// a field because the drawing click handler and createPDF use it later.
		model = databaseHelper.GetProductDetails(productId, languageId);
		
				
		designation.setText(getIntent().getExtras().getString("dsgn"));
		description.setText(getIntent().getExtras().getString("description"));		        
        // The category becomes the action bar title and is printed again at the top right of the
        // PDF.
        category = getIntent().getExtras().getString("category");
        		
		ActionBar ab = getSupportActionBar();
		if(ab != null)
		{
			ab.setTitle(category);
		}
		
		AssetManager mngr = getAssets();
		InputStream istr;
		Bitmap bitmap;
		try 
		{
			// Pictures live under pictures/ in the assets; if the file is missing, the IOException
			// is logged and reported to the analytics service, and the image view stays empty.
			istr = mngr.open("pictures/" + model.getPicture());	        																			
			bitmap = BitmapFactory.decodeStream(istr);						
			istr.close();
			image.setImageBitmap(bitmap);								
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			SKFAnalytics.Service.INSTANCE.trackHandledError(e);
		}
		
		// A product without a drawing hides the drawing view; GONE removes it from the layout, so
		// it also cannot receive the click set below.
		if(model.getDrawing() != null)
		{
			try 
			{
				istr = mngr.open("drawings/" + model.getDrawing());          
				bitmap = BitmapFactory.decodeStream(istr);
				istr.close();
				drawing.setImageBitmap(bitmap);			
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				SKFAnalytics.Service.INSTANCE.trackHandledError(e);
			}
		}
		else
		{
			drawing.setVisibility(View.GONE);
		}		
								
		// Row shading alternates starting with light grey: rows 1, 3, 5 get #f3f3f3 and rows 2, 4
		// get white.
		boolean dark = true;
		for (int i = 0; i < model.getProperties().size(); i++) 
		{
			final TableRow row = new TableRow(this); 
			if(dark)
			{
				row.setBackgroundColor(Color.parseColor("#f3f3f3"));
				dark = false;
			} 
			else 
			{
				row.setBackgroundColor(Color.WHITE);
				dark = true;
			}			
			
			TextView t1 = new TextView(this);		
			TextView t2 = new TextView(this);											

			
			// Property names may contain HTML, so they are parsed and reduced to plain text, e.g.
			// "d<sub>1</sub>" becomes "d1".
			Spanned name = Html.fromHtml(model.getProperties().get(i).getPropertyName());
			createView(row, t1, name.toString(), true);
			
			// A value is shown with its unit, e.g. value "25" and unit "mm" give "25 mm"; a null
			// value shows "-" and no unit.
			String propertyValue = (model.getProperties().get(i).getPropertyValue() != null) ? model.getProperties().get(i).getPropertyValue() + " " + model.getProperties().get(i).getUnit() : "-";
			createView(row, t2, propertyValue, false);				
			
			tl.addView(row);
		}
			
		// Opens the full drawing by passing its asset name to DrawingView under the key "drw".
		drawing.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(ProductDetails.this, DrawingView.class); 
				
				Bundle myKoll = new Bundle();
				myKoll.putString("drw", model.getDrawing());
				intent.putExtras(myKoll);
				
				ProductDetails.this.startActivity(intent);
			}
		});
	}	
	
	/**
	 * Both cells of a row get the same fixed width; identity true marks the name cell with
	 * skf_blue text, false the value cell with skf_stone text.
	 */
	public void createView(TableRow row, TextView t1, String text, Boolean identity)
	{
		t1.setText(text);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// DEFAULT_DENSITY of 160 is the Android baseline dpi, so density times 160 converts 160 dp
		// to pixels: a density 2.0 screen gives 320 px, and 1.5 gives 240.
		float fpixels = metrics.density * DEFAULT_DENSITY; 
		int pixels = Math.round(fpixels); 
		
		if(!identity)
		{
			t1.setLayoutParams(new TableRow.LayoutParams(pixels ,TableRow.LayoutParams.WRAP_CONTENT));
			t1.setTextColor(getResources().getColor(R.color.skf_stone));
		}
		else
		{
			t1.setLayoutParams(new TableRow.LayoutParams(pixels ,TableRow.LayoutParams.WRAP_CONTENT));	
			t1.setTextColor(getResources().getColor(R.color.skf_blue));
		}
		
		t1.setPadding(10, 0, 0, 0);
		// Padding is in raw pixels; the row padding is set again for each of its two cells, with
		// the same values.
		row.setPadding(0, 10, 0, 10);	
		row.addView(t1);
	}
	
	// Create Menu Option
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.details_menu, menu);
		return true;
	}
	
	// Handle Selected item for menu option
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		int id = item.getItemId();
		// Home restarts Main as the root of a new task, clearing this activity and everything
		// under it from the back stack, and returns true without passing the item to the base
		// class.
		if(id == R.id.home)
		{
			Intent i = new Intent(getApplicationContext(), Main.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.putExtra("showMenuClick", false);
			startActivity(i);
			return true;
		}	
		
		if(id == R.id.pdf)
		{
			// The sheet is rebuilt each time this item is chosen, overwriting sample.pdf, so it
			// matches the product shown.
			boolean created = createPDF();
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +	"/droidText1/sample.pdf");			
			// The viewer is only started when the sheet was created and the file exists. This is
			// because FileProvider can only build a URI for an existing path.
			if(created && file.exists())
			{
				// The authority is the package name plus ".skf.catalogue.provider"; getUriForFile
				// throws unless it matches a declared FileProvider, and the email branch uses the
				// same string.
				Uri path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".skf.catalogue.provider", file);
				Intent intent = new Intent(Intent.ACTION_VIEW);	        
		        intent.setDataAndType(path, "application/pdf");
		        
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        // The grant lets the chosen viewer read the content URI, which it otherwise could
		        // not open.
		        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        
		        // resolveActivity returns null when no installed app handles application/pdf;
		        // startActivity would then throw, so a dialog is shown instead.
		        if (intent.resolveActivity(getPackageManager()) != null) 
		        {
		        	startActivity(intent);
		        } 
                else 
		        {
		        	// No app can show the PDF, tell the user
		        	AlertDialog.Builder builder2 = new AlertDialog.Builder(this);						
					builder2.setTitle(R.string.no_pdf_title)
					.setMessage(R.string.no_pdf_message)
					.setPositiveButton(getString(R.string.OK), null)
					.show();
                }
			}
		}
		
		if(id == R.id.send_email)
		{
			// Email is offered only when mobile data or Wi-Fi reports connected; otherwise a
			// dialog whose OK button does nothing beyond closing it appears.
			if(isNetworkOnline())
			{
				// Nothing is attached when the sheet could not be created.
				if(!createPDF()) return super.onOptionsItemSelected(item);
				
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				
				// Set type to PDF
				emailIntent.setType("application/pdf");		
				
				File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/droidText1/sample.pdf");
				Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".skf.catalogue.provider", path);
				
				// the attachment
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				
				// The chooser lists any app that accepts a PDF through ACTION_SEND, not only email
				// clients.
				startActivity(Intent.createChooser(emailIntent , "Email:"));
			}
			else
			{
				new AlertDialog.Builder(this)
				.setTitle("Message")
				.setMessage("No Internet Connection")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
				    public void onClick(DialogInterface dialog, int which) 
				    { 
				    }
				})
				.show();
			}
		}
		
		if(id == R.id.save_pdf)
		{
			// The sheet is created before the name is asked for, so the copy in the dialog has a
			// source file.
			if(!createPDF()) return super.onOptionsItemSelected(item);
			
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.save_file ,null);
			tbSaveFile = (EditText) view.findViewById(R.id.edit_file);
			
			new AlertDialog.Builder(this)
			.setView(view)
			.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)	
					{														
						// An empty name copies nothing and the dialog just closes; otherwise the
						// sheet is copied to /sdcard/<name>.pdf, e.g. "bearing" gives
						// /sdcard/bearing.pdf, overwriting any file of that name.
						if(!Utilities.isEmpty(tbSaveFile.getText().toString()))
						{
							try 
							{								
								File source = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/droidText1/sample.pdf");
								File destination = new File("/sdcard/" + tbSaveFile.getText().toString() + ".pdf");
								copy(source,destination);
							} 
							catch (IOException e) 
							{
								// Copy failures are only logged and reported; the user sees no
								// message.
								e.printStackTrace();
								SKFAnalytics.Service.INSTANCE.trackHandledError(e);
							}								
						}
						
					}
				}).show();
		}				
		
		// The pdf, email and save branches return only through this call, so these items also
		// reach the base class.
		return super.onOptionsItemSelected(item);
	}	
	
	/**
	 * Creates the product sheet as droidText1/sample.pdf in external storage.
	 */
	public boolean createPDF()
	{
		// Request permission and check if writable
		verifyStoragePermissions(this);
		
		// This check only logs and does not stop the method, so writing is attempted in every
		// state; a file that cannot be opened surfaces as the IOException handled below.
		if(!isExternalStorageWritable())
		{
			Log.d("FEL", "kan inte skriva");
		}
		
		// Document() uses the library's default A4 page of 595 by 842 points; all positions below
		// are in points from the bottom-left corner.
		Document doc = new Document(); 
		try 
		{ 
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() +	"/droidText1"; 
			
			File dir = new File(path); 
			// mkdirs also creates missing parent directories; its result is not checked, so a
			// failure shows only when the file is opened.
			if(!dir.exists())
				dir.mkdirs(); 
			
			Log.d("PDFCreator", "PDF Path: " + path); 
			
			File file = new File(dir, "sample.pdf"); 
			// The writer must be attached before open so the document's content is written to
			// sample.pdf; an existing file is overwritten.
			PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file)); 
			
			BaseFont baseFont;
			// Language id 22, which ShowMenu maps to "zh", uses the CID font STSong-Light with
			// horizontal UCS-2 encoding, not embedded, since Verdana's WinAnsi encoding covers
			// only Western characters; every other id uses embedded Verdana.
			if(settings.getInt("lng", 1) == 22)
			{				
				baseFont = BaseFont.createFont("STSong-Light","UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
			}
			else
			{
				baseFont = BaseFont.createFont(VERDANA,BaseFont.WINANSI, BaseFont.EMBEDDED);				
			}
			
			String desc = "";
			if(settings.getInt("lng", 1) == 22)
			{
				desc = "该选择工具的内容包括一系列由 SKF 发布的信息。我方已采取一切必要措施来确保信息的准确性，但是，对于使用此处所含信息而引起的任何直接、间接或\n从属的损失或损害，我方不承担任何责任。";
			}
			else
			{
				desc = "The content of this selection tool is a compilation of information published by SKF. Every care has been taken to ensure the accuracy of the compilation, but no liability can be accepted for any loss or damage whether direct, indirect or consequential arising out of the use of information contained herein.";
			}
			
			// Html.fromHtml turns any entities or tags in the disclaimer into plain text before it
			// becomes an 8-point footer chunk.
			Chunk text1 = new Chunk(Html.fromHtml(desc).toString(), new Font(baseFont,8));
			
			// false means the footer carries no page number.
			HeaderFooter text = new HeaderFooter(new Phrase(text1),false);
			text.setAlignment(Element.ALIGN_LEFT);
			text.setBorder(Rectangle.NO_BORDER);	
			
			// The footer is set before open so it is printed on the first page too; a footer set
			// after open takes effect only from the next page.
			doc.setFooter(text);
			doc.open();

			// Bitmap – top logo
			ByteArrayOutputStream streamHeader = new ByteArrayOutputStream();
			BitmapFactory.decodeResource(getResources(), R.drawable.supergraphic).compress(Bitmap.CompressFormat.PNG, 100, streamHeader);
			Image headerImage = Image.getInstance(streamHeader.toByteArray());
			// With the A4 height of 842, the 107-point banner is placed at y = 735, so it fills
			// the top 107 points across the full page width.
			headerImage.setAbsolutePosition(0, doc.getPageSize().getHeight() - 107f);
			headerImage.scaleAbsoluteWidth(doc.getPageSize().getWidth());
			headerImage.scaleAbsoluteHeight(107f);
			headerImage.setAlignment(Image.MIDDLE);			
			doc.add(headerImage);

			// Bitmap – bottom logo
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			BitmapFactory.decodeResource(getResources(), R.drawable.logo_blue).compress(Bitmap.CompressFormat.PNG, 100, stream);
			Image logoImage = Image.getInstance(stream.toByteArray());
			// Placed at x = 470, y = 20 and scaled to 81 by 20 points, the logo sits in the
			// bottom-right corner, with its right edge at 551.
			logoImage.setAbsolutePosition(470,20); 
			logoImage.scaleAbsoluteWidth(81);
			logoImage.scaleAbsoluteHeight(20);
			logoImage.setAlignment(Image.RIGHT);
			doc.add(logoImage);
			
			// Category			
			PdfContentByte cb = writer.getDirectContent();
			cb.setFontAndSize(baseFont, 13);
			cb.beginText();
			// Right-aligned at x = 558.5, so the text ends there and grows leftwards; the category
			// sits at y = 800 and the description 15 points lower at 785.
			cb.showTextAligned(Element.ALIGN_RIGHT, category, 558.5f, 800, 0);
			cb.endText();
			
			// Description
			cb.beginText();
			cb.setFontAndSize(baseFont, 9);
			cb.showTextAligned(Element.ALIGN_RIGHT, description.getText().toString(), 558.5f, 785, 0);
			cb.endText();
						
			// Designation			
			cb.beginText();
			cb.setFontAndSize(baseFont, 36);
			// The blue fill is set after category and description were drawn, so only the 36-point
			// designation, left-aligned at x = 38, y = 660, uses it.
			cb.setColorFill(new harmony.java.awt.Color(22, 104, 177));
			cb.showTextAligned(Element.ALIGN_LEFT, designation.getText().toString(), 38, 660, 0);
			cb.endText();
			
			// Linebreak			
			Paragraph preface = new Paragraph(); 
			// Thirteen blank paragraphs push the flowing content down so the image table starts
			// below the banner and the texts placed at absolute positions.
			addEmptyLine(preface, 13); 
			doc.add(preface);
		
			// Layout of drawing and picture
			PdfPTable table;			
			int cols = 2;
			table = new PdfPTable(cols);
			// Widths are relative: at 100 percent width the drawing column gets 396/596, about two
			// thirds, and the picture column the rest.
			float[] columnWidths = new float[]{396, 200};
			table.setWidthPercentage(100);
			table.setWidths(columnWidths);			

			PdfPCell drawingCell = new PdfPCell(new Phrase());
			PdfPCell picturecell = new PdfPCell(new Phrase());						
    		// White borders make the cell outlines invisible on the white page.
    		drawingCell.setBorderColor(new harmony.java.awt.Color(255, 255, 255));  		
    		picturecell.setBorderColor(new harmony.java.awt.Color(255, 255, 255));
			
			AssetManager mngr = getAssets();
			InputStream istr;
			Bitmap bitmap;
			// Unlike onCreate, a missing asset file here throws IOException, which ends the sheet
			// and makes createPDF return false; a null name just leaves the cell empty.
			if(model.getDrawing() != null)
			{
				istr = mngr.open("drawings/" + model.getDrawing());  
				bitmap = BitmapFactory.decodeStream(istr);
				istr.close();
				
				ByteArrayOutputStream streamDrawing = new ByteArrayOutputStream();
				// The decoded bitmap is re-encoded as PNG in memory so Image.getInstance gets a
				// byte array; PNG ignores the quality value.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, streamDrawing);
				Image jpgDraw = Image.getInstance(streamDrawing.toByteArray());
				// scaleToFit keeps the aspect ratio, e.g. a 650 by 200 image becomes 325 by 100,
				// since 0.5 is the smaller of 325/650 and 165/200.
				jpgDraw.scaleToFit(325, 165);
				jpgDraw.setAlignment(Image.MIDDLE);			
				drawingCell.addElement(jpgDraw);
			}
			if(model.getPicture() != null)
			{
				InputStream fis = getAssets().open("pictures/" + model.getPicture());         																			
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
				
				ByteArrayOutputStream streamPicture = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, streamPicture);
				Image jpgPicture = Image.getInstance(streamPicture.toByteArray());				
				jpgPicture.scaleToFit(325, 165);
				jpgPicture.setAlignment(Image.MIDDLE);			
				picturecell.addElement(jpgPicture);
			}
																							
			// Both cells are always added, so this two-column table has exactly one row even when
			// an image is missing.
			table.addCell(drawingCell);
			table.addCell(picturecell);
			
			doc.add(table);    			                 			
			
			// Linebreak			
			Paragraph preface2 = new Paragraph(); 
			addEmptyLine(preface2, 1); 
			doc.add(preface2);
			
			// Properties Table
			float[] columnWidths2 = new float[]{220, 375};								
			// The property table splits 220 to 375, giving the name column about 37 percent of the
			// width.
			table = new PdfPTable(2);
			table.setWidthPercentage(100);
			table.setWidths(columnWidths2);
			
			Font font;
			// A fresh base font is created under the same language rule as the footer font above.
			if(settings.getInt("lng", 1) == 22)
			{				
				font = new Font(BaseFont.createFont("STSong-Light","UniGB-UCS2-H", BaseFont.NOT_EMBEDDED));
			}
			else
			{
				font = new Font(BaseFont.createFont(VERDANA,BaseFont.WINANSI, BaseFont.EMBEDDED));
			}
			
			font.setColor(new harmony.java.awt.Color(33, 33, 37));    			
			font.setSize(8);				
    		
			// Shading starts with grey here: row 1 is grey (224, 224, 224), row 2 white, and so
			// on; borders match each background so no grid lines show.
			boolean dark = false;
			for (int i = 0; i < model.getProperties().size(); i++) 
			{    
				
				// Unlike the screen rows, the unit follows the name here, e.g. "Width mm", and the
				// value cell holds the value alone.
				PdfPCell c1 = new PdfPCell(new Paragraph(model.getProperties().get(i).getPropertyName() + " " + model.getProperties().get(i).getUnit(), font));    			
				PdfPCell c2 = new PdfPCell(new Paragraph(model.getProperties().get(i).getPropertyValue(), font)); 

				c1.setHorizontalAlignment(Element.ALIGN_LEFT); 
				c2.setHorizontalAlignment(Element.ALIGN_LEFT); 
				if(dark)    				
				{
					c1.setBackgroundColor(harmony.java.awt.Color.WHITE);
					c2.setBackgroundColor(harmony.java.awt.Color.WHITE);
					c1.setBorderColor(harmony.java.awt.Color.WHITE);
					c2.setBorderColor(harmony.java.awt.Color.WHITE);
					
					dark = false;
				}
				else
				{	
					c1.setBackgroundColor(new harmony.java.awt.Color(224,224,224));
					c2.setBackgroundColor(new harmony.java.awt.Color(224,224,224));
					c1.setBorderColor(new harmony.java.awt.Color(224,224,224));
					c2.setBorderColor(new harmony.java.awt.Color(224,224,224));
					
					dark = true;    					
				}    				

				table.addCell(c1);
				table.addCell(c2);
			}   
			
			doc.add(table);
			
		}
		catch (DocumentException e) 
		{ 
			// Errors are logged and reported to the caller, which then shows, sends or saves
			// nothing.
			Log.e("PDFCreator", "DocumentException:" + e); 
			return false;
		}
		catch (IOException e) 
		{
			Log.e("PDFCreator", "ioException:" + e);
			SKFAnalytics.Service.INSTANCE.trackHandledError(e);
			return false;
		} finally {
            // close runs on every path and finishes the PDF, so sample.pdf is complete only after
            // it; on the error paths it closes the partly written document before false is
            // returned.
            doc.close();
        }
		return true;
	}
	
	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() 
	{
	    String state = Environment.getExternalStorageState();
	    // MEDIA_MOUNTED is the only state counted as writable; read-only media report
	    // MEDIA_MOUNTED_READ_ONLY and give false.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}	
	
	/*
	 Checks if the app has permission to write to device storage.
	 If the app does not has permission then the user will be prompted to grant permissions.
	 @param activity
	*/
	public static void verifyStoragePermissions(Activity activity) 
	{
		// Check if we have write permission
	    int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

	    // requestPermissions shows the system dialog and returns at once; the user's answer
	    // arrives later through the activity's permission callback, so callers go on without it.
	    if (permission != PackageManager.PERMISSION_GRANTED) 
	    {
	        // We don't have permission so prompt the user
	        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
	    }
	}
	
	/**
	 * Adds number single-space paragraphs; zero or a negative count adds nothing.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) 
	{
		for (int i = 0; i < number; i++) 
		{
			paragraph.add(new Paragraph(" "));
		}
	}
    
	/* 
	 * Function to copy file on SDCard 
	*/
    public void copy(File src, File dst) throws IOException 
    {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(dst);        

        // Transfer bytes from in to out
        byte[] buf = new byte[1024]; 
        int len;
        // read returns -1 at end of file, which ends the loop; each pass writes only the len bytes
        // actually read, so the last partial block is not padded.
        while ((len = in.read(buf)) > 0)
        {
            out.write(buf, 0, len);
        }
        
        in.close();
        out.close();
    }
    
    
    
    /**
	 * Method to check network connection.
	 * 
	 * @return true if the mobile or the wifi network is connected
	 */
	public boolean isNetworkOnline() 
	{
		boolean status = false;
		try 
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);
			// Wi-Fi is only checked when mobile is not connected.
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) 
			{
				status = true;
			} 
			else 
			{
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
					status = true;
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			SKFAnalytics.Service.INSTANCE.trackHandledError(e);
			// Any exception while querying, for instance a missing connectivity service, counts as
			// offline.
			return false;
		}
		return status;
	}
    
    /****************************** PROPERTIES ************************************************************************************/
	
	private static final int DEFAULT_DENSITY = 160;	
	/**
	 * Filled from the extras in onCreate and read back by createPDF for the texts at the top of
	 * the sheet.
	 */
	public TextView description;    
	public TextView designation;	    
	public String category;    
	private DatabaseHelper databaseHelper;	    
	/**
	 * Set each time the save dialog is built; the dialog's OK handler reads the file name from it.
	 */
	private EditText tbSaveFile;	
	/**
	 * Path passed to BaseFont.createFont for every language id other than 22.
	 */
	public static String VERDANA = "assets/fonts/verdana.ttf";		
	public ProductDetailsModel model;   
}

/*
 * Shows a dialog with a read-only preview of one SVG picture, named by the "path" argument, with
 * Share, Save and Cancel buttons. onCreateView wires the buttons and starts LoadTouchImage. That
 * task parses the SVG into the shared ParserHelper on a background thread, gets or creates the
 * picture's SvgData through App, and then hands both to the viewer. Share and Save both render a
 * bitmap from the same helper and show "Wait to load anime" while it returns null. Share writes a
 * PNG into the app cache and sends it through a FileProvider URI. Save checks the external storage
 * write permission, writes into a "CuteColor" folder, and then asks the media scanner to index the
 * file.
 */
package a.d.p.a;

import a.d.p.App;
import a.d.p.MainActivity;
import a.d.r.o.ParserHelper;
import a.d.r.o.SvgData;
import a.d.r.o.SvgViewer;

import android.Manifest;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import xDev.design.AnimeMangaPlus.R;

public class BaseDialog extends DialogFragment implements View.OnClickListener {	
	
	private SvgViewer touchImageView;
	private String svgname = "";
	private int pos = 0;
	private LibraryAdapter adapterCallback;
	/**
	 * Shared between the background task, which fills it, and the click handlers, which render
	 * bitmaps from it.
	 */
	ParserHelper helper = new ParserHelper();
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
	    Bundle bundle = this.getArguments();
	    if(bundle != null){
	    	// Missing arguments fall back to an empty path and position 0.
	    	svgname = bundle.getString("path", "");
	    	pos = bundle.getInt("pos", 0);
	    }
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// "#66000000" is black at alpha 0x66, giving a see-through dark backdrop behind the
		// dialog.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
		View root = inflater.inflate(R.layout.popup, container, false);
		View btShare = root.findViewById(R.id.btShare);
		btShare.setOnClickListener(this);
		
		View btSave = root.findViewById(R.id.btSave);
		btSave.setOnClickListener(this);
		
		View btCancle = root.findViewById(R.id.btCancle);
		btCancle.setOnClickListener(this);
		
		touchImageView = root.findViewById(R.id.imageView2);
		// The task gets the root view so that onPostExecute can find the viewer again after
		// onDismiss has cleared the field.
		new LoadTouchImage(root).execute();
		return root;		
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(touchImageView != null){
			// Dropping the reference on dismiss is why onPostExecute looks the viewer up again
			// when the field is null.
			touchImageView = null;
		}
	}

	private void shareImageUri(){		
			Bitmap bitmap = helper.parseSVGToBitmap();
			if(bitmap != null){
				Uri uri = saveImage(bitmap);
				// saveImage returns null when writing the file or building the content URI fails.
				if (uri == null) { Toast.makeText(MainActivity.mainActivity, "Can not share anime!!!", Toast.LENGTH_SHORT).show(); return; }
				 Intent share = new Intent();
		          share.setAction(Intent.ACTION_SEND);
		          share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.paintbynumbers");
		          share.putExtra(Intent.EXTRA_STREAM, uri);
		          share.setType("image/png"); // may be image/*
		          // Lets the app chosen in the chooser read the content URI, which it could not
		          // open otherwise.
		          share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		          startActivity(Intent.createChooser(share, "I'm playing awesome coloring image"));
			}else{
				Toast.makeText(MainActivity.mainActivity, "Wait to load anime", Toast.LENGTH_SHORT).show();
			}
			
	}
	
	private Uri saveImage(Bitmap bm){
		//TODO - Should be processed in another thread
        File imagesFolder = new File(MainActivity.mainActivity.getCacheDir(), "images");
        Uri uri = null;
        try {
            imagesFolder.mkdirs();
            // The name is fixed, so each share overwrites the previous shared image.
            File file = new File(imagesFolder, "shared_image.png");

            try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
            }
            // The authority passed here is the package name, and it has to match the FileProvider
            // authority the app declares, or getUriForFile throws.
            uri = FileProvider.getUriForFile(MainActivity.mainActivity, MainActivity.mainActivity.getPackageName(), file);

        } catch (IOException e) {
        }
        return uri;
    }

    public class LoadTouchImage extends AsyncTask<Void, Void, Void>{
		View root = null;
		SvgData data = null;
		LoadTouchImage(View root){
			this.root = root;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Parsing comes first because a new SvgData below takes its cell colours from the
			// helper.
			helper.parseSVG(svgname,root.getContext());
			data = ((App)root.getContext().getApplicationContext()).getSvgData(svgname);
			// On the first open of a picture a fresh SvgData is built from the parsed colours and
			// saved through App, and later opens reuse the stored one.
			if(data == null){
				data = new SvgData(svgname);
				data.setListColorCell(helper.getListCellColor());
				((App)root.getContext().getApplicationContext()).saveSvgData(data);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The field is null if the dialog was dismissed while parsing, so the viewer is looked
			// up again from the root.
			if(touchImageView == null) touchImageView = root.findViewById(R.id.imageView2);
			touchImageView.setViewOnly(true);
			touchImageView.setVectorDataCache(helper.getVector(),data);
			touchImageView.setZoom(1.0f, 0.5f, 0.5f);
		}		
	}

	public void setAdapterCallback(LibraryAdapter adapter) {
		adapterCallback = adapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btShare:
			shareImageUri();
			break;
		case R.id.btCancle:
			dismiss();
			break;
		case R.id.btSave:
			saveThisImage();
			break;
		}
	}
	private void saveThisImage(){
		 requestPermistion();		
	}	
	
	private void requestPermistion(){
		int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The bitmap is saved in this call only when the permission is already granted. Otherwise
		// at most a permission request with code 1 is sent to MainActivity.mainActivity.
		if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				
			}else
				ActivityCompat.requestPermissions(MainActivity.mainActivity,new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				},1);
		}else saveBitmap(helper.parseSVGToBitmap(), "Anime" + System.currentTimeMillis());
	}
	
	/**
	 * The caller builds the name from "Anime" plus the current time in milliseconds, so each save
	 * gets its own file instead of overwriting the last one.
	 */
	public void saveBitmap(Bitmap bm, String name){
		if(bm == null) Toast.makeText(MainActivity.mainActivity, "Wait to load anime", Toast.LENGTH_SHORT).show();
		else{
			String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CuteColor";
			File dir = new File(mPath);
			if(!dir.exists()){
				// The mkdirs result is not checked. If the folder cannot be created, the
				// FileOutputStream below throws FileNotFoundException, which shows the failure
				// toast.
				dir.mkdirs();
			}
			File file  = new File(dir, name + ".png");
			try {
				 try (FileOutputStream stream = new FileOutputStream(file)) {
			     bm.compress(Bitmap.CompressFormat.PNG, 90, stream);
			     stream.flush();
				 }
			     
				Toast.makeText(MainActivity.mainActivity, "Download anime success!!!", Toast.LENGTH_SHORT).show();
				// Once the scanner has indexed the file and returned a URI, the saved image is
				// opened with an ACTION_VIEW intent. A null URI opens nothing.
				MediaScannerConnection.scanFile(MainActivity.mainActivity, new String[] {file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
	             public void onScanCompleted(final String path,final Uri uri) {
                                          if (uri != null) MainActivity.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	                  }
				});
			} catch (FileNotFoundException e) {
				Toast.makeText(MainActivity.mainActivity, "Can not download anime!!!", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				Toast.makeText(MainActivity.mainActivity, "Can not download anime!!!", Toast.LENGTH_SHORT).show();
			}
		}
	}		
}

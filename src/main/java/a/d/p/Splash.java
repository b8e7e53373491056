/*
 * Shows a fullscreen splash screen, starts crash reporting, then fetches a JSON list of configs on
 * a background thread before moving on. The list is read with Gson, and entries whose package is
 * already installed on the device are dropped. The rest are stored in App.configs. When the fetch
 * finishes, whether it worked or not, MainActivity is started and the splash is finished.
 */
package a.d.p;

import a.d.r.o.kk.Configs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import xDev.design.AnimeMangaPlus.R;

public class Splash extends Activity {

	/**
	 * One client per activity instance, used only by LoadConfigTask on its background thread.
	 */
	private final OkHttpClient client = new OkHttpClient();
	private Gson gson = new Gson();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, which is why it comes first in onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From KitKat the window may also extend behind the system bars.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		Fabric.with(this, new Crashlytics());
    	setContentView(R.layout.splash);
		// The splash stays on screen until this task ends, because MainActivity is started only
		// from onPostExecute.
		new LoadConfigTask().execute();
   	}
	public void startMainActivity(){
		startActivity(new Intent(this, MainActivity.class));
		// finish takes the splash off the back stack, so Back in MainActivity does not return
		// here.
		finish();
	}


	public final class LoadConfigTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... voids) {
			Request request = new Request.Builder().url(System.getProperty("config.url", "https://config.example/api") + "?app=" + getPackageName()).build();
			// try-with-resources closes the response body on every path. On IOException, or a body
			// that is no JSON list, App.configs keeps its previous value.
			try (Response response = client.newCall(request).execute()) {
				if (response.isSuccessful()) {
					String raw = response.body().string();
					if (raw != null && !raw.isEmpty()) {
						//Parse config
						Configs[] config = gson.fromJson(raw, Configs[].class);
						// Gson gives null for a body such as "null". Returning here leaves
						// App.configs unchanged, and onPostExecute still runs.
						if (config == null) return null;
						// The list is copied into an ArrayList because the list from Arrays.asList
						// is fixed size, and iterator.remove on it would throw
						// UnsupportedOperationException.
						List<Configs> list = new ArrayList<Configs>(Arrays.asList(config));
						// drop configs whose package is already installed
						for (ApplicationInfo packageInfo : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
							// Every installed app scans the remaining list, so several entries
							// with the same package are all removed.
							Iterator<Configs> iterator = list.iterator();
							while(iterator.hasNext() ){
								Configs c = iterator.next();
								if (packageInfo.packageName.equals(c.p)) {
									iterator.remove();
								}
							}
						}

						App.configs = list.toArray(new Configs[list.size()]);
					}
				}
			} catch (IOException | JsonParseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// onPostExecute runs on the main thread after every outcome of doInBackground, so
			// startup never waits on a failed request.
			startMainActivity();
		}
	}


}

/*
 * Runs the app headless from the launcher intent. A local config server answers the splash,
 * billing binds to a plain PlayBillingService, and the activity the splash starts is built next.
 * Each screen is drawn into a PNG under target at the configured 360 x 640 dp, extra-high density.
 * AppTest shares registerBilling.
 */
package a.d.p;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.PlayBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import server.ConfigServer;

/** Starts the app as a phone's launcher would and writes a PNG of each screen: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	/** The host's part: binding the billing action to the service. */
	static PlayBillingService registerBilling(Application app, PlayBillingService service) {
		// Robolectric resolves a bind with exactly this action and package to the given component
		// and service.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), service);
		return service;
	}

	@Test
	public void start() throws Exception {
		ConfigServer server = new ConfigServer(new File("stubs/server/configs.json"));
		System.setProperty("config.url", server.url());
		Application app = RuntimeEnvironment.getApplication();
		registerBilling(app, new PlayBillingService());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Splash.class);
		Activity splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
		png(splash, "splash");
		Intent next = null;
		// Polls at most 200 times at 50 ms intervals, about 10 seconds, waiting for the splash's
		// background work to start the next activity.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		// The main screen is built from the intent the splash started.
		png(Robolectric.buildActivity(MainActivity.class, next).setup().get(), "main");
		server.stop();
	}

	private static void png(Activity activity, String name) throws Exception {
		// Idling first lets pending layout and posted work run, so the decor view has its size.
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		// 360 x 640 dp at xhdpi, which doubles each side, gives a 720 x 1280 pixel bitmap.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
	}
}

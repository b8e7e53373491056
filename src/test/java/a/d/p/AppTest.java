/*
 * Robolectric tests drive the app through its screens: the splash with a local config server, the
 * art and saved grids, the colouring screen, the saved-work popup and the shop. The executor set
 * in setUp holds each AsyncTask in a list, and tasks run only in runBackground, so a test can
 * check state both before and after background work. Billing binds to a PlayBillingService
 * registered through Start.registerBilling, which records every product whose purchase is
 * requested.
 */
package a.d.p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.d.p.a.BaseDialog;
import a.d.p.a.InappDialog;
import a.d.r.o.ParserHelper;
import a.d.r.o.SvgData;
import a.d.r.o.SvgViewer;
import a.d.r.o.kk.CellColor;
import a.d.r.o.kk.Configs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import server.ConfigServer;
import xDev.design.AnimeMangaPlus.R;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Fill colour of art 1's red cells, compared with both pixels and CellColor colours.
	 */
	private static final int RED = Color.parseColor("#E53935");
	private final App app = (App) RuntimeEnvironment.getApplication();
	private final List<Runnable> background = new ArrayList<Runnable>();
	/**
	 * Product ids passed to getBuyIntent, in order of request.
	 */
	private final List<String> buys = new ArrayList<String>();
	private PlayBillingService billing;

	@Before
	public void setUp() {
		// Each AsyncTask waits until runBackground, so that a test sees the state before it too.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable task) {
				background.add(task);
			}
		});
		billing = Start.registerBilling(app, new PlayBillingService() {
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				buys.add(sku);
				return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
			}
		});
		// chooseNumer is static and outlives a test, so it is reset to 0 each time.
		SvgViewer.chooseNumer = 0;
	}

	private void runBackground() {
		// It loops because running a task or idling the main looper can queue further tasks, for
		// example a post-execute step that starts another AsyncTask; it stops only when no task is
		// left after idling.
		do {
			while (!background.isEmpty()) background.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		} while (!background.isEmpty());
	}

	private MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		runBackground();
		return main;
	}

	private static RecyclerView grid(Activity activity, int id) {
		// Each grid container holds the fragment's RecyclerView as its first child.
		return (RecyclerView) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
	}

	/** Art 1 has four cells: red ones (number 1) top left and bottom right, yellow ones (number 2) between. */
	private SvgData colouredArt1() {
		ParserHelper helper = new ParserHelper();
		helper.parseSVG("arts/1.svg", app);
		SvgData data = new SvgData("arts/1.svg");
		data.setListColorCell(helper.getListCellColor());
		// Cell 0 is the top-left red cell; saving makes art 1 appear in the saved grid.
		data.fill(0);
		app.saveSvgData(data);
		return data;
	}

	@Test
	public void splashKeepsConfigsOfAppsNotInstalledAndOpensMain() throws Exception {
		ConfigServer server = new ConfigServer(new File("stubs/server/configs.json"));
		// Points the splash at the local server for the config list.
		System.setProperty("config.url", server.url());
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		runBackground();
		server.stop();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Only entries for apps that are not installed are kept, and two remain here.
		assertEquals(2, App.configs.length);
		assertEquals("com.example.paint.cars", App.configs[1].p);
	}

	@Test
	public void splashOpensMainWhenTheConfigRequestFails() throws Exception {
		// A marker array: after each failure, App.configs must still be this same instance.
		Configs[] earlier = App.configs = new Configs[0];
		File data = File.createTempFile("configs", ".json");
		Files.write(data.toPath(), ("{\"" + app.getPackageName() + "\": {}}").getBytes());
		ConfigServer server = new ConfigServer(data);
		System.setProperty("config.url", server.url());
		// First the server answers an object, not a list, then 404, then it is not running.
		for (int run = 0; run < 3; run++) {
			Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
			runBackground();
			// The main screen opens on every kind of failure.
			assertNotNull(shadowOf(splash).getNextStartedActivity());
			assertSame(earlier, App.configs);
			if (run == 0) Files.write(data.toPath(), "{}".getBytes());
			else server.stop();
		}
	}

	@Test
	public void artGridOpensFreeArtsAndTheShopForLockedOnes() {
		MainActivity main = main();
		RecyclerView arts = grid(main, R.id.arts);
		// The asset folder holds three arts, and all of them are bound as children.
		assertEquals(3, arts.getChildCount());
		arts.getChildAt(0).performClick();
		assertEquals("arts/1.svg", shadowOf(main).getNextStartedActivity().getStringExtra("path"));
		arts.getChildAt(1).performClick();
		runBackground();
		// A locked art starts no activity; the shop dialog appears once the pending work runs.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNotNull(main.getFragmentManager().findFragmentByTag("shop"));
		// Writing the flag alone does not rebind, so main.doUnlockAll refreshes the grid and
		// position 2 then opens.
		app.doUnlockAll(true);
		main.doUnlockAll();
		runBackground();
		arts.getChildAt(2).performClick();
		assertEquals("arts/3.svg", shadowOf(main).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void savedGridKeepsColouredArtsAfterRestartAndRemovesThem() throws Exception {
		colouredArt1();
		// A second App attached to the same base context starts with an empty cache, so its reads
		// come from the stored JSON, as after a process restart.
		App restarted = new App();
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(restarted, app.getBaseContext());
		assertArrayEquals(new String[] {"arts/1.svg"}, restarted.getAllSave());
		assertTrue(restarted.getSvgData("arts/1.svg").isFilled(0));

		MainActivity main = main();
		RecyclerView saved = grid(main, R.id.saved);
		// Clicking a saved work opens the BaseDialog tagged "saved" with the full asset name.
		saved.getChildAt(0).performClick();
		runBackground();
		BaseDialog dialog = (BaseDialog) main.getFragmentManager().findFragmentByTag("saved");
		assertEquals("arts/1.svg", dialog.getArguments().getString("path"));
		dialog.dismiss();
		// The long click removes the save and refreshes; the observer reloads an empty list, so
		// the grid has no children.
		saved.getChildAt(0).performLongClick();
		runBackground();
		assertEquals(0, app.getAllSave().length);
		assertEquals(0, saved.getChildCount());
	}

	@Test
	public void tapFillsOnlyUnfilledCellsOfTheChosenNumber() {
		Intent open = new Intent(app, PaintActivity.class).putExtra("path", "arts/1.svg");
		// The content root is the LinearLayout that PaintActivity builds, with the viewer first
		// and the palette second.
		ViewGroup root = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(PaintActivity.class, open).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		SvgViewer viewer = (SvgViewer) root.getChildAt(0);
		RecyclerView palette = (RecyclerView) root.getChildAt(1);
		// The first palette entry chooses colour number 1, which the fill below depends on.
		palette.getChildAt(0).performClick();
		// (75, 25) lies in a yellow cell with number 2, so nothing fills and nothing is saved.
		tap(viewer, 75, 25);
		assertNull(app.getSvgData("arts/1.svg"));
		// (25, 25) lies in the top-left red cell, index 0, so it fills and the data is saved.
		tap(viewer, 25, 25);
		SvgData data = app.getSvgData("arts/1.svg");
		assertTrue(data.isFilled(0));
		assertFalse(data.isFilled(1));
		CellColor red = data.getListColorCell().get(0);
		assertEquals(RED, red.getColor());
		assertEquals(2, red.getCounter());
		// Red has two cells, and one is filled after the tap.
		assertEquals(1, red.getFilled());
		assertEquals(0, data.getListColorCell().get(1).getFilled());
	}

	/** Taps the art point (x, y) of a 100 x 100 art fitted in the middle of the viewer. */
	private static void tap(SvgViewer viewer, float x, float y) {
		// This mirrors fit at zoom 1 with a centred focus: art point (50, 50) lands on the view
		// centre, and on a 720 x 1000 viewer the scale is 7.2, so (25, 25) maps to (180, 320).
		float scale = Math.min(viewer.getWidth(), viewer.getHeight()) / 100f;
		viewer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				viewer.getWidth() / 2f + (x - 50) * scale, viewer.getHeight() / 2f + (y - 50) * scale, 0));
	}

	@Test
	@Config(shadows = Scanner.class)
	public void savedWorkPopupSharesSavesAndCloses() throws Exception {
		colouredArt1();
		MainActivity main = main();
		BaseDialog dialog = new BaseDialog();
		Bundle args = new Bundle();
		args.putString("path", "arts/1.svg");
		dialog.setArguments(args);
		dialog.show(main.getFragmentManager(), "popup");
		shadowOf(Looper.getMainLooper()).idle();
		View root = dialog.getView();
		root.findViewById(R.id.btShare).performClick();
		// Before the background work runs, the share image is not ready, so sharing only shows a
		// toast.
		assertEquals("Wait to load anime", ShadowToast.getTextOfLatestToast());

		runBackground();
		root.findViewById(R.id.btShare).performClick();
		// The started intent is a chooser that wraps the share intent.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI's authority is the app's package name.
		assertEquals(app.getPackageName(), uri.getAuthority());
		assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT));
		// Pixel (10, 10) of the shared image is red because cell 0 is filled.
		assertEquals(RED, BitmapFactory.decodeFile(new File(main.getCacheDir(), "images/shared_image.png").getPath()).getPixel(10, 10));

		root.findViewById(R.id.btSave).performClick();
		// Without the permission, the first save click only requests write access.
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		root.findViewById(R.id.btSave).performClick();
		assertEquals("Download anime success!!!", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "CuteColor").listFiles();
		// Saved files are named Anime plus digits, such as Anime123.png.
		assertTrue(saved[0].getName().matches("Anime\\d+\\.png"));
		assertEquals(RED, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(10, 10));

		root.findViewById(R.id.btCancle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isAdded());
		// Completing the scan starts an activity with the saved file's URI as its data.
		Scanner.done.onScanCompleted(saved[0].getPath(), Uri.fromFile(saved[0]));
		assertEquals(Uri.fromFile(saved[0]), shadowOf(main).getNextStartedActivity().getData());
	}

	/** Keeps the scan's listener for the test to call. */
	@Implements(MediaScannerConnection.class)
	public static class Scanner {
		/**
		 * Static because the shadowed method is static; it keeps the last listener passed in.
		 */
		static MediaScannerConnection.OnScanCompletedListener done;

		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener listener) {
			done = listener;
		}
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void shopListsProductsCheapestFirstAndAppliesAPurchase() {
		// Marks the unlock product as owned before the shop loads, so its row shows as purchased.
		billing.setOwned("amp_unlock_arts");
		MainActivity main = main();
		main.findViewById(R.id.shop).performClick();
		runBackground();
		InappDialog shop = (InappDialog) main.getFragmentManager().findFragmentByTag("shop");
		RecyclerView products = shop.getView().findViewById(R.id.recycle);
		// Products are listed by price, $1.99 before $2.99.
		View owned = products.getChildAt(0);
		View other = products.getChildAt(1);
		assertEquals("Unlock all arts", text(owned, R.id.name));
		assertEquals("Every art of the library", text(owned, R.id.descriptions));
		assertEquals("$1.99", text(owned, R.id.price));
		assertEquals("Purchased", text(owned, R.id.buy));
		assertFalse(owned.findViewById(R.id.buy).isEnabled());
		assertEquals("$2.99", text(other, R.id.price));

		other.findViewById(R.id.buy).performClick();
		assertEquals("amp_removeads_unlockarts", buys.get(0));
		// Requesting a purchase does not make it owned, so the art stays locked until the purchase
		// callback.
		assertFalse(main.bp.isPurchased("amp_removeads_unlockarts"));

		RecyclerView arts = grid(main, R.id.arts);
		// The item at position 1 is dimmed because it is locked.
		assertEquals(0.4f, arts.getChildAt(1).getAlpha(), 0);
		// Calling the purchase callback directly stores the unlock and rebinds the grid, as the
		// assertions below check.
		shop.onProductPurchased("amp_removeads_unlockarts", null);
		runBackground();
		assertTrue(app.isUnlocked());
		assertEquals(1f, arts.getChildAt(1).getAlpha(), 0);
	}
}

/*
 * Hosts the library screen: one GridFragment for the asset folder "arts", one for saved works that
 * allows removal, and the shop dialog, which also serves as the billing listener. The static
 * mainActivity field lets adapters reach the fragment manager and openShop, and it points at the
 * most recently created instance. Purchase results come back through onActivityResult into the
 * BillingProcessor, and refreshes after an unlock go to the art grid.
 */
package a.d.p;

import a.d.p.a.GridFragment;
import a.d.p.a.InappDialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;

import xDev.design.AnimeMangaPlus.R;

public class MainActivity extends FragmentActivity {

	public static MainActivity mainActivity;
	// The project has no Play public key: this placeholder is no valid key, so no purchase
	// signature passes the library's check.
	private static final String LICENSE_KEY = "no-key";
	/**
	 * Created in onCreate and released in onDestroy; tests read it to check purchases.
	 */
	public BillingProcessor bp;
	private final InappDialog shop = new InappDialog();
	private GridFragment arts;
	private GridFragment saved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		setContentView(R.layout.main);
		bp = new BillingProcessor(this, LICENSE_KEY, shop);
		arts = new GridFragment();
		Bundle args = new Bundle();
		args.putString("path", "arts");
		args.putInt("id", 0);
		arts.setArguments(args);
		saved = new GridFragment();
		// Only the saved grid gets long-click removal, and unlike arts it gets no arguments.
		saved.canRemove();
		getSupportFragmentManager().beginTransaction().add(R.id.arts, arts).add(R.id.saved, saved).commit();
		findViewById(R.id.shop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openShop();
			}
		});
	}

	public void openShop() {
		shop.show(getFragmentManager(), "shop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up works saved in PaintActivity after the user returns
		// from it.
		saved.updateList();
	}

	/**
	 * Both unlock callbacks only rebind the art grid so that locked items lose their dimming; the
	 * flags themselves are written through App before these are called.
	 */
	public void doUnlockAll() {
		arts.updateList();
	}

	public void doRemoveAdsAndUnlock() {
		arts.updateList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing library gets the first claim on the result, and only results it does not
		// handle go to the default handling.
		if (!bp.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds the billing service that has been held since onCreate.
		bp.release();
		super.onDestroy();
	}
}

/*
 * Builds the colouring screen in code. It parses the art, then restores saved progress from App or
 * starts a fresh SvgData with the parsed colour numbers. It stacks an SvgViewer over a horizontal
 * palette. The viewer and the palette share the same colour list, so after each fill the palette
 * is redrawn to show the new counts.
 */
package a.d.p;

import a.d.p.a.BottomColorAdapter;
import a.d.r.o.ParserHelper;
import a.d.r.o.SvgData;
import a.d.r.o.SvgViewer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

/** The colouring screen: the art named by the "path" extra above its palette. */
public class PaintActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("path");
		ParserHelper helper = new ParserHelper();
		helper.parseSVG(name, this);
		SvgData data = ((App) getApplication()).getSvgData(name);
		// Without a save, this progress is not stored yet; the viewer saves it on the first fill,
		// so App holds no entry for the art until then.
		if (data == null) {
			data = new SvgData(name);
			data.setListColorCell(helper.getListCellColor());
		}
		SvgViewer viewer = new SvgViewer(this, null);
		viewer.setVectorDataCache(helper.getVector(), data);
		// Zoom 1 with focus 0.5, 0.5 centres the whole art in the viewer.
		viewer.setZoom(1.0f, 0.5f, 0.5f);
		final RecyclerView palette = new RecyclerView(this);
		palette.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		palette.setAdapter(new BottomColorAdapter(data.getListColorCell(), viewer));
		viewer.setOnFill(new Runnable() {
			@Override
			public void run() {
				palette.getAdapter().notifyDataSetChanged();
			}
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the viewer all the height the palette leaves.
		root.addView(viewer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(palette);
		setContentView(root);
	}
}

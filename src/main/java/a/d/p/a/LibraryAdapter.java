/*
 * Binds art thumbnails into a grid and routes taps: a saved work opens a BaseDialog, a locked art
 * opens the shop, and any other art starts PaintActivity with its asset name. Each bind parses the
 * SVG again and renders it with the user's progress from App. For the saved list, the observer
 * registered in the constructor reloads the names from App before every full refresh, so
 * notifyDataSetChanged both reloads and rebinds.
 */
package a.d.p.a;

import a.d.p.App;
import a.d.p.MainActivity;
import a.d.p.PaintActivity;
import a.d.r.o.ParserHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import xDev.design.AnimeMangaPlus.R;

/**
 * Arts of an asset folder (path ends with "/"), or saved works when path is "". In a folder the
 * first art is free and the others are locked until App holds an unlock.
 */
public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Context context;
	private final String path;
	private String[] levels;
	private boolean canRemove = false;

	public LibraryAdapter(Context context, String path, String[] levels, int id) {
		this.context = context;
		this.path = path;
		this.levels = levels;
		// The saved works are read again from App on every refresh.
		registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				// Asset lists keep the levels passed in; only the saved list, which has an empty
				// path, is replaced.
				if (LibraryAdapter.this.path.isEmpty()) LibraryAdapter.this.levels = app().getAllSave();
			}
		});
	}

	private App app() {
		return (App) context.getApplicationContext();
	}

	public void setCanRemove() {
		canRemove = true;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false)) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// In a folder, the name is folder plus file, so path "arts/" and level "2.svg" give
		// "arts/2.svg"; for saved works the level is already the full name.
		final String name = path + levels[position];
		// Position 0 of a folder is never locked; without an unlock, positions 1 and 2 dim to
		// alpha 0.4 and open the shop.
		final boolean locked = !path.isEmpty() && position > 0 && !app().isUnlocked();
		ImageView image = (ImageView) holder.itemView;
		ParserHelper helper = new ParserHelper();
		// The asset is read again on each bind, and a parse failure surfaces as the
		// IllegalArgumentException from parseSVG.
		helper.parseSVG(name, context);
		image.setImageBitmap(helper.parseSVGToBitmap());
		image.setAlpha(locked ? 0.4f : 1f);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (path.isEmpty()) {
					BaseDialog dialog = new BaseDialog();
					Bundle bundle = new Bundle();
					bundle.putString("path", name);
					bundle.putInt("pos", position);
					dialog.setArguments(bundle);
					dialog.setAdapterCallback(LibraryAdapter.this);
					dialog.show(MainActivity.mainActivity.getFragmentManager(), "saved");
				} else if (locked) {
					MainActivity.mainActivity.openShop();
				} else {
					context.startActivity(new Intent(context, PaintActivity.class).putExtra("path", name));
				}
			}
		});
		image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Returning false when removal is off leaves the long click unhandled.
				if (!canRemove) return false;
				app().removeSave(name);
				// A full refresh lets the observer reload the saved names before the item count is
				// asked for.
				notifyDataSetChanged();
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		return levels.length;
	}
}

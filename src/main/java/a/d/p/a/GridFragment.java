/*
 * Shows a two-column grid of pictures for a LibraryAdapter. When there is no "path" argument, the
 * list is the user's saved works from App. With a path argument, it is the asset files in that
 * folder, together with the optional "id". The list is built in onAttach and handed to the adapter
 * created in onCreateView. canRemove may be called before or after the view exists, and either way
 * the adapter ends up with removal enabled.
 */
package a.d.p.a;

import a.d.p.App;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import xDev.design.AnimeMangaPlus.R;

public class GridFragment extends Fragment
{

	private RecyclerView mRecyclerView;
	private LibraryAdapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private Context context;
	private String pathData = "";
	private boolean canRemove = false;
	private String mLevels[];
	private int id = -1;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context  = context;
		// With no path, pathData stays empty and id stays -1.
		if(getArguments() == null || getArguments().getString("path") == null){
			pathData = "";
			mLevels = ((App)getActivity().getApplicationContext()).getAllSave();
		}else{
			pathData = getArguments().getString("path");
			id = getArguments().getInt("id",-1);
			try {
				// If listing fails, mLevels keeps its earlier value, which is null on a first
				// attach, and that value is what reaches the adapter.
				mLevels = getActivity().getAssets().list(pathData);
			} catch (IOException e) {
			}
			// The trailing slash turns the folder into a prefix, so "x" becomes "x/".
			pathData = pathData + "/";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mRecyclerView = (RecyclerView) inflater.inflate(
				R.layout.group, container, false);

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setDrawingCacheEnabled(true);
		mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		mLayoutManager = new GridLayoutManager(getActivity(), 2);
		mRecyclerView.setLayoutManager(mLayoutManager);


		mAdapter = new LibraryAdapter(getContext(),pathData,mLevels,id);
		// Applies a canRemove call that arrived before the adapter existed.
		if(canRemove){
			mAdapter.setCanRemove();
		}
		mRecyclerView.setAdapter(mAdapter);

		return mRecyclerView;
	}

	public void canRemove() {
		canRemove = true;
		// If the view already exists, the adapter is updated now. Otherwise onCreateView applies
		// the stored flag.
		if(mAdapter != null){
			mAdapter.setCanRemove();
		}
	}
	public void updateList(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
}

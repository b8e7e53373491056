/*
 * Feeds the strip of numbered colours for an SvgViewer. Each item is a CircleProgressView showing
 * a colour's number and fill colour, with progress equal to filled cells out of its counter. The
 * chosen number lives in the static SvgViewer.chooseNumer, which both this adapter and the viewer
 * read. A tap on an item with a new number redraws the viewer and notifies every item with a
 * payload. The payload bind only animates progress and rescales, so the whole item is not rebuilt.
 */
package a.d.p.a;

import a.d.r.o.SvgViewer;
import a.d.r.o.kk.CellColor;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xDev.design.AnimeMangaPlus.R;

public class BottomColorAdapter extends RecyclerView.Adapter<BottomColorAdapter.MyViewHolder> {
    /**
     * Holds the caller's own list, which the constructor sorts in place, so the caller sees the
     * new order too.
     */
    private ArrayList<CellColor> mDataset;
    private SvgViewer mImageView = null;
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        public CircleProgressView mTextView;
        public int color = 0;
        public MyViewHolder(CircleProgressView v ){
            super(v);
            mTextView = v;
            // Styling is applied once when a holder is created, so binds only set data, colour,
            // progress and scale.
            mTextView.setTextSize(40);
            mTextView.setTextMode(TextMode.TEXT);
            mTextView.setBarWidth(12);
            mTextView.setRimWidth(12);
            mTextView.setInnerContourSize(0);
            mTextView.setOuterContourSize(1);
        }
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof CircleProgressView){
                // The old value is kept so that tapping the already chosen colour changes nothing
                // and triggers no redraw.
                SvgViewer.oldChooseNumer = SvgViewer.chooseNumer;
                // The tag is the Integer colour number set in onBindViewHolder.
                SvgViewer.chooseNumer = (Integer) view.getTag();
                if(SvgViewer.oldChooseNumer != SvgViewer.chooseNumer){
                    mImageView.invalidate();
                    mImageView.updateProgress();
                    // The non-empty payload sends each item through the partial onBindViewHolder
                    // below, so progress animates instead of being reset.
                    notifyItemRangeChanged(0,mDataset.size(),1);
                }
            }
        }
    };

    public BottomColorAdapter(ArrayList<CellColor> myDataset, SvgViewer imageView){
         mDataset = myDataset;
         // Sorting uses CellColor's natural ordering.
         Collections.sort(mDataset);
         mImageView = imageView;
    }

    public void removeItem(int pos){
        // Only the list changes here and the adapter is not notified, so the caller must send the
        // matching notify call.
        mDataset.remove(pos);
    }
    @Override
    public BottomColorAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        CircleProgressView view = (CircleProgressView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_text_view, parent, false);
        view.setOnClickListener(clickListener);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BottomColorAdapter.MyViewHolder holder, int position) {
        CircleProgressView mTextView = holder.mTextView;
        CellColor cellcolor = mDataset.get(position);
        mTextView.setText(cellcolor.getNumber()+"");
        mTextView.setTag(cellcolor.getNumber());
        mTextView.setFillCircleColor(cellcolor.getColor());
        mTextView.setMaxValue(cellcolor.getCounter());
        mTextView.setValue(cellcolor.getFilled());
        // The chosen colour is drawn at 1.2 times size, and all others at normal size.
        if(cellcolor.getNumber() == SvgViewer.chooseNumer){
            mTextView.setScaleX(1.2f);
            mTextView.setScaleY(1.2f);
        }else{
            mTextView.setScaleX(1.0f);
            mTextView.setScaleY(1.0f);
        }
        mTextView.setTextColor(getContrastColor(cellcolor.getColor()));
    }
    public static int getContrastColor(int color) {
        // Weighted luminance with weights 299, 587 and 114 per mille in integer arithmetic. Pure
        // red (255, 0, 0) gives 76245 / 1000 = 76, which is below 128, so the text is white.
        // Yellow (255, 255, 0) gives 225, so the text is black.
        double y = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return y >= 128 ? Color.BLACK : Color.WHITE;
    }
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind, such as a first display or a plain
        // notifyDataSetChanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            CircleProgressView mTextView = holder.mTextView;
            CellColor cellcolor = mDataset.get(position);
            // Animates from the shown value to the new filled count over 200 ms.
            mTextView.setValueAnimated(cellcolor.getFilled(),200);
            if(cellcolor.getNumber() == SvgViewer.chooseNumer){
                mTextView.setScaleX(1.2f);
                mTextView.setScaleY(1.2f);
            }else{
                mTextView.setScaleX(1.0f);
                mTextView.setScaleY(1.0f);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}

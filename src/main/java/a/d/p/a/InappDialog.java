/*
 * Shows a purchase dialog for two in-app products. Their details come from the billing processor
 * held by MainActivity.mainActivity and are sorted by ascending price. A one-column list shows
 * each product's title, description and price, with a buy button. The button reads "Purchased" and
 * is disabled for an owned product, and otherwise starts the purchase flow. onProductPurchased
 * refreshes owned purchases, reloads and re-sorts the details, and unlocks content through App and
 * MainActivity according to the product id. The remaining billing callbacks do nothing.
 */
package a.d.p.a;

import a.d.p.App;
import a.d.p.MainActivity;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import xDev.design.AnimeMangaPlus.R;

public class InappDialog extends DialogFragment implements BillingProcessor.IBillingHandler {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private InappDialogAdapter mAdapter;
    private List<SkuDetails> listSkuDetails = null;
    private ArrayList<String> productIdList = null;
    /**
     * Both ids are final fields with literal values, so they are constant expressions and can
     * serve as case labels in onProductPurchased.
     */
    private final String INAPP_UNLOCK_ALL = "amp_unlock_arts";
    private final String INAPP_REMOVE_ADS_N_UNLOCK_ALL = "amp_removeads_unlockarts";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
        productIdList = new ArrayList<>();
        productIdList.add(INAPP_UNLOCK_ALL);
        productIdList.add(INAPP_REMOVE_ADS_N_UNLOCK_ALL);
        // Reads from MainActivity.mainActivity.bp, so that activity and its processor must exist
        // when the dialog is created.
        listSkuDetails = MainActivity.mainActivity.bp.getPurchaseListingDetails(productIdList);
        Collections.sort(listSkuDetails, new Comparator<SkuDetails>() {
            @Override
            public int compare(SkuDetails skuDetails, SkuDetails t1) {
                // Orders by price ascending: a product at 1.99 compares greater than none below
                // it, so it lands before one at 4.99.
                return (skuDetails.priceValue > t1.priceValue)? 1:-1;
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.groupinappdialog, container,false);
        mRecyclerView = view.findViewById(R.id.recycle);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // A grid with one column works as a vertical list.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(mLayoutManager);


        mAdapter = new InappDialogAdapter(listSkuDetails);
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public class InappDialogAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Shadows the dialog's field of the same name and keeps the list passed in at
         * construction.
         */
        private List<SkuDetails> listSkuDetails = null ;
        public InappDialogAdapter(List<SkuDetails> listSkuDetails){
            this.listSkuDetails = listSkuDetails;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inappitem, parent,false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            viewHolder.name.setText(listSkuDetails.get(i).title);
            viewHolder.des.setText(listSkuDetails.get(i).description);
            viewHolder.price.setText(listSkuDetails.get(i).priceText);
            // Final so the anonymous click listener below can capture it.
            final String productId = listSkuDetails.get(i).productId;
            // With no processor, the button keeps its layout text and gets no click listener.
            if(MainActivity.mainActivity.bp!= null) {
                if(MainActivity.mainActivity.bp.isPurchased(productId)) {
                    viewHolder.buy.setText("Purchased");
                    viewHolder.buy.setEnabled(false);
                }
                else {
                    viewHolder.buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(MainActivity.mainActivity.bp!= null)
                                MainActivity.mainActivity.bp.purchase(MainActivity.mainActivity, productId);
                        }
                    });
                }
            }

        }

        @Override
        public int getItemCount() {
            return listSkuDetails.size();
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView name, des,price;
        Button buy;

        public ViewHolder( View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            des = itemView.findViewById(R.id.descriptions);
            price = itemView.findViewById(R.id.price);
            buy = itemView.findViewById(R.id.buy);

        }
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Owned purchases are refreshed before the list is rebuilt and rebound, so isPurchased in
        // onBindViewHolder can see the new purchase.
        MainActivity.mainActivity.bp.loadOwnedPurchasesFromGoogle();
        listSkuDetails = MainActivity.mainActivity.bp.getPurchaseListingDetails(productIdList);

        Collections.sort(listSkuDetails, new Comparator<SkuDetails>() {
            @Override
            public int compare(SkuDetails skuDetails, SkuDetails t1) {
                return (skuDetails.priceValue > t1.priceValue)? 1:-1;
            }
        });
        mAdapter.notifyDataSetChanged();
        // Any other product id matches no case and unlocks nothing.
        switch (productId){
            case INAPP_UNLOCK_ALL:
                ((App)getActivity().getApplication()).doUnlockAll(true);
                // The unlock is recorded in App first, then applied to the running MainActivity.
                MainActivity.mainActivity.doUnlockAll();
                break;
            case INAPP_REMOVE_ADS_N_UNLOCK_ALL:
                ((App)getActivity().getApplication()).doRemoveAdsAndUnlock(true);
                MainActivity.mainActivity.doRemoveAdsAndUnlock();
                break;
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }
}

/*
 * Binds a list of in-app purchase products to RecyclerView rows inflated from list_item_iap. Each
 * row shows the product's title, its description and a price looked up in a separate
 * identifier-to-price map. Each view holder loads its fonts once, when it is created, and bindData
 * then fills the texts for whichever product is bound to it. A tap on a row passes the product at
 * that row's current position to the IapProductsListener given to the constructor. The constructor
 * stores the product list and price map as references, so later changes to them show up on the
 * next bind.
 */
package com.oz.mobile.ui.dialogFragments;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.data.iap.IapProduct;
import com.oz.eon.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IapProductsAdapter
 * <p>
 * Adapter to display list of Google IAP products.
 */
public class IapProductsAdapter extends RecyclerView.Adapter<IapProductsAdapter.ViewHolder> {

    /**
     * Not used.
     */
    private final String TAG = "IapProductsAdapter";

    /**
     * Rows are numbered by index into this list, so getItemCount, binding and click handling all
     * read the same list.
     */
    private List<IapProduct> products;
    private IapProductsListener listener;
    private Context context;
    /**
     * Keys are product identifiers and values are display price strings. Only bindData reads this
     * map.
     */
    private HashMap<String, String> mapProducts;

    public IapProductsAdapter(Context context, List<IapProduct> products, IapProductsListener listener, HashMap<String, String> mapProducts) {
        this.products = products;
        this.listener = listener;
        this.context = context;
        this.mapProducts = mapProducts;
    }

    @Override
    public int getItemCount() {
        return this.products.size();
    }

    /**
     * Returns the hash code of the product at the given position.
     */
    @Override
    public long getItemId(int position) {
        // The id comes from IapProduct.hashCode, so two equal products at different positions
        // report the same id.
        return products.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(products.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_iap, parent, false);
        return new ViewHolder(view);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvDescription, tvPrice;

        ViewHolder(final View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.list_item_iap_tv_title);
            tvDescription = itemView.findViewById(R.id.list_item_iap_tv_description);
            tvPrice = itemView.findViewById(R.id.list_item_iap_tv_price);

            // Fonts are built from the assets once per holder rather than once per bind, because
            // RecyclerView reuses holders and bindData only changes the text.
            Typeface tfTitle = Typeface.createFromAsset(context.getResources().getAssets(), context.getString(R.string.font_semi_bold));
            Typeface tfPrice = Typeface.createFromAsset(context.getResources().getAssets(), context.getString(R.string.font_semi_bold_condensed));
            Typeface tfDescription = Typeface.createFromAsset(context.getResources().getAssets(), context.getString(R.string.font_regular));

            tvTitle.setTypeface(tfTitle);
            tvDescription.setTypeface(tfDescription);
            tvPrice.setTypeface(tfPrice);

            // OnClick listener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the row is tapped, not when it was bound, so the
                    // listener gets the product the recycled holder currently shows.
                    listener.onAdapterClick(products.get(getAdapterPosition()));
                }
            });
        }

        private void bindData(IapProduct data) {
            try {
                tvTitle.setText(data.getTitle());
                tvDescription.setText(data.getDescription());

                // Map of productIdentifier and product price. Example: com.oz.product1 - $0.09
                for (Map.Entry<String, String> item : mapProducts.entrySet()) {
                    String product = item.getKey();
                    String price = item.getValue();

                    // The match ignores case, so the key "com.oz.Product1" sets the price for the
                    // identifier "com.oz.product1". If several keys match, the last one iterated
                    // wins. If none match, tvPrice is not set in this pass.
                    if (product.equalsIgnoreCase(data.getProductIdentifier())) {
                        tvPrice.setText(price);
                    }
                }
            } catch (Exception e) {
                // An exception thrown while setting the texts ends the bind at that point. Texts
                // already set stay, and nothing is rethrown.
                e.toString();
            }
        }
    }

    public interface IapProductsListener {
        void onAdapterClick(IapProduct product);
    }
}

package com.oz.mobile.ui.dialogFragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.oz.api.data.iap.Data;
import com.oz.api.data.iap.IapProduct;
import com.oz.api.data.iap.IapProductsResponse;
import com.oz.eon.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * IapProductsDialogFragment
 * <p>
 * Google IAP Products Dialog.
 */
public class IapProductsDialogFragment extends DialogFragment implements IapProductsAdapter.IapProductsListener {

    private ImageView ivLogo;
    private RecyclerView rvProducts;
    private TextView tvErrorMessage;
    private IapProductsResponse googleProductsResponse;
    private IapProductsDialogListener listener;
    private String brandColor, imageUrl;
    /**
     * Supplied through setProductsPriceMap, not the fragment arguments, so it is not restored by
     * the framework.
     */
    private HashMap<String, String> mapProducts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The response must be Serializable to travel in the arguments bundle under
            // "products".
            googleProductsResponse = (IapProductsResponse) getArguments().getSerializable("products");
            imageUrl = getArguments().getString("image");
            brandColor = getArguments().getString("color");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get body view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View iapProductsView = getActivity().getLayoutInflater().inflate(R.layout.dialog_iap, null);

        // Set views
        rvProducts = iapProductsView.findViewById(R.id.rv_iap);
        ivLogo = iapProductsView.findViewById(R.id.iv_logo);
        // "color" must be a string Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB".
        // Otherwise this throws while the dialog is being built.
        ivLogo.setBackgroundColor(Color.parseColor(brandColor));
        tvErrorMessage = iapProductsView.findViewById(R.id.tv_error_iap_message);

        // Load logo
        Picasso.with(getActivity())
                .load(imageUrl)
                .into(ivLogo, null);

        // A null response, null data or a null product list all lead to the same error message as
        // an empty list.
        if (googleProductsResponse != null && googleProductsResponse.getData() != null && googleProductsResponse.getData().getIapProducts() != null) { // Products are available
            if (googleProductsResponse.getData().getIapProducts().isEmpty()) { // Empty error response

                // Display empty response message
                displayErrorMessage();

            } else { // Non-empty response

                // Hide error message if visible
                tvErrorMessage.setVisibility(View.GONE);

                // Set RecyclerView adapter
                Data responseData = googleProductsResponse.getData();
                // The adapter gets its own copy, so later changes to the response's list don't
                // reach the RecyclerView.
                ArrayList<IapProduct> products = new ArrayList<>(responseData.getIapProducts());
                // mapProducts must be set before the dialog is created, because the adapter holds
                // whatever reference is current here.
                IapProductsAdapter adapter = new IapProductsAdapter(getActivity(), products, this, mapProducts);
                rvProducts.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvProducts.setAdapter(adapter);
            }
        } else { // Error response

            // Show error message
            displayErrorMessage();
        }

        // Set body
        builder.setView(iapProductsView)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    /**
                     * Notify the listener and cancel the dialog on cancel button press.
                     */
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is told before cancel() runs, so it sees the cancellation
                        // before any cancel or dismiss callbacks fire.
                        if (dialog != null) {

                            if (listener != null) {
                                listener.onGoogleIapProductCanceled();
                            }

                            dialog.cancel();
                        }
                    }
                });

        return builder.create();
    }

    /**
     * Handles a click on a list item.
     *
     * @param product - the product selected
     */
    @Override
    public void onAdapterClick(IapProduct product) {
        // With no listener set, a click neither reports the product nor closes the dialog.
        if (listener != null) {
            listener.onGoogleIapProductClick(product);
            IapProductsDialogFragment.this.dismiss();
        }
    }

    public void setListener(IapProductsDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Set map of products to be displayed.
     * <p>
     * The map contains the mapping between product ID and the product prices.
     *
     * @param mapProducts - holds the list of products mapped to product IDs
     */
    public void setProductsPriceMap(HashMap<String, String> mapProducts) {
        this.mapProducts = mapProducts;
    }

    /**
     * Display an error message.
     */
    private void displayErrorMessage() {
        // The font is loaded each time this is called. It needs the fragment attached to an
        // activity.
        Typeface tfErrorMessage = Typeface.createFromAsset(getActivity().getResources().getAssets(), getActivity().getString(R.string.font_semi_bold));
        tvErrorMessage.setTypeface(tfErrorMessage);
        tvErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Interface to handle callbacks between this dialog and the rest of the view.
     */
    public interface IapProductsDialogListener {
        void onGoogleIapProductClick(IapProduct product);

        void onGoogleIapProductCanceled();
    }
}

package com.oz.mobile.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.util.OZUtils;

/**
 * Buying or subscribing to a channel: shows the channel's plan (its recurring price) or that the
 * user already subscribed, with a button that starts the purchase.
 */
public class OZSubscriptionActivity extends OZBaseActivity {
    private static final String TAG = OZSubscriptionActivity.class.getSimpleName();

    private Channel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);
        findViewById(R.id.view_pager).setVisibility(View.GONE);
        findViewById(R.id.indicator).setVisibility(View.GONE);
        findViewById(R.id.navigation_tabs).setVisibility(View.GONE);

        channel = getIntent().getParcelableExtra("CHANNEL");
        int color = OZUtils.colorStringToColor(channel.getBrandColor());
        OZBaseLayout baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
        baseLayout.init(color, R.drawable.arrow_left);
        baseLayout.setToolbarTitle(channel.getName());

        View plans = getLayoutInflater().inflate(R.layout.subscription_plans, (ViewGroup) findViewById(R.id.fragment_container));
        plans.setPadding(0, OZUtils.getNavigationHeaderHeight(this), 0, 0);
        ((TextView) plans.findViewById(R.id.buy_channel_popup_title)).setText(channel.getName());
        TextView price = (TextView) plans.findViewById(R.id.channel_deck_price);
        View buyButton = plans.findViewById(R.id.btn_popup_buy);
        if (channel.getUserInfo().isPurchased()) {
            price.setText(R.string.channel_subscribed);
            buyButton.setVisibility(View.GONE);
        } else {
            price.setText(OZUtils.formatPrice(channel.getPrice(), channel.getPrice().getPlans().getRecurringAmount()));
            buyButton.setBackgroundColor(color);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPurchase(channel);
                }
            });
        }
    }

    /**
     * Starts the billing flow for the channel's plan. Billing is not wired to this screen yet, so
     * nothing is bought here.
     */
    protected void startPurchase(Channel channel) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

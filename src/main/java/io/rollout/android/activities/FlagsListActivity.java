/*
 * Shows the SDK's feature flags in a list and lets the user override their values. onCreate uses
 * reflection to read the static client held by Core, then that client's flag repository and flag
 * setter, and hands both to a FlagsAdapter. If any of those lookups throws, the error is logged
 * and the adapter stays null, which leaves the list empty. The options menu's reset-all action
 * clears every override and redraws the list.
 */
package io.rollout.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.oz.eon.R;

import io.rollout.client.Client;
import io.rollout.client.Core;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.flags.FeatureFlagsSetter;
import io.rollout.logging.Logging;

import java.lang.reflect.Field;

public class FlagsListActivity extends Activity {

    private FeatureFlagsRepository flagsRepository;
    private FeatureFlagsSetter flagsSetter;
    private FlagsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flag_list_layout);

        try {
            // Each field is made accessible only for the single read and then restored.
            Field client = Core.class.getDeclaredField("client");
            client.setAccessible(true);
            // The field is read with a null target, which works because it is static.
            Client coreClient = (Client) client.get(null);
            client.setAccessible(false);

            Field featureFlagsRepository = Client.class.getDeclaredField("featureFlagsRepository");
            featureFlagsRepository.setAccessible(true);
            flagsRepository = (FeatureFlagsRepository) featureFlagsRepository.get(coreClient);
            featureFlagsRepository.setAccessible(false);


            Field featureFlagsSetter = Client.class.getDeclaredField("featureFlagsSetter");
            featureFlagsSetter.setAccessible(true);
            flagsSetter = (FeatureFlagsSetter) featureFlagsSetter.get(coreClient);
            featureFlagsSetter.setAccessible(false);

            adapter = new FlagsAdapter(this, flagsRepository, flagsSetter);
            ListView list = this.findViewById(R.id.flagList);
            list.setAdapter(adapter);
            // Lets each row's value button take focus and clicks inside the list item.
            list.setItemsCanFocus(true);

        } catch (Exception e) {
            Logging.getLogger().error(e);
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.rox_flag_activity_menu, menu);
        return true;
    }

    public void resetAll(MenuItem item) {
        // With no adapter the setup above failed and there is nothing to reset.
        if (adapter != null) {
            // Clearing overrides changes what every flag row displays, so the whole list is
            // redrawn.
            flagsSetter.getOverrides().clearOverrides();
            adapter.notifyDataSetChanged();
        }
    }
}

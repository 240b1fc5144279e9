/*
 * Backs a ListView of feature flags grouped by namespace, with a separator row heading each group
 * followed by that group's flag rows. The constructor groups every flag name from the repository
 * by everything before its last dot, and the grouping map is not changed afterwards. getCount,
 * getItem and getItemViewType all walk that map to turn a list position into either a namespace or
 * a flag name. getView fills each flag row with a readable name, the current or overridden value,
 * and a button. That button opens a dialog that sets or clears an override through the setter and
 * then redraws the list.
 */
package io.rollout.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.oz.eon.R;

import io.rollout.android.AndroidLogger;
import io.rollout.context.Context;
import io.rollout.flags.BaseVariant;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.flags.FeatureFlagsSetter;
import io.rollout.logging.Logging;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rows are laid out as, for each namespace in map order, one separator row and then that
 * namespace's flags; positions are indexes into that flattened sequence.
 */
public class FlagsAdapter extends BaseAdapter {

    public static class SeparatorViewHolder extends FlagsAdapter.BaseViewHolder { }

    public static class BaseViewHolder {
        public TextView text;
    }

    public static class FlagViewHolder extends FlagsAdapter.BaseViewHolder {
        public TextView subtext;
        public Button button;
    }

    /**
     * Static, so it is shared by all adapters and is replaced each time an adapter is constructed.
     */
    private static LayoutInflater inflater = null;
    /**
     * Maps a namespace to the full names of its flags, in the repository's key order.
     */
    private Map<String, List<String>> flagsByNamespace;
    private FeatureFlagsRepository flagsRepository;
    private FeatureFlagsSetter flagsSetter;
    private FlagsListActivity activity;

    public FlagsAdapter(FlagsListActivity activity, FeatureFlagsRepository flagsRepository, FeatureFlagsSetter flagsSetter) {
        //  Create map
        this.activity = activity;
        this.flagsRepository = flagsRepository;
        this.flagsSetter = flagsSetter;
        flagsByNamespace = new HashMap<>();

        Object[] flags = flagsRepository.getAllFlags().keySet().toArray();

        for (Object flag : flags) {
            String flagName = (String) flag;
            // For example, "checkout.payment.newFlow" splits into three words, giving namespace
            // "checkout.payment"; a name with no dot goes under "Default Namespace".
            String [] flagsWords = flagName.split("\\.");
            boolean hasNamespace = flagsWords.length > 1;
            String namespace = hasNamespace ? TextUtils.join(".", Arrays.copyOfRange(flagsWords, 0, flagsWords.length - 1)) : "Default Namespace";

            if (flagsByNamespace.containsKey(namespace) == false) {
                flagsByNamespace.put(namespace, new ArrayList<String>());
            }

            flagsByNamespace.get(namespace).add(flagName);
        }

        // Taken from the activity so that getView can inflate row layouts.
        inflater = (LayoutInflater)activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Example: namespace A with 2 flags and B with 1 flag give 3 + 2 = 5 rows.
        int count = 0;
        for (List<String> flagsInNamespace : flagsByNamespace.values()) {
            // + 1 for the namespace separator row
            count += flagsInNamespace.size() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // The flattened list is rebuilt on each call. keySet() walks the same unchanged HashMap in
        // the same order as values(), so these positions agree with getCount and getItemViewType.
        ArrayList<String> arrayList = new ArrayList<>();
        for (String namespace : flagsByNamespace.keySet()) {
            arrayList.add(namespace);
            arrayList.addAll(flagsByNamespace.get(namespace));
        }

        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // current holds the position of each namespace's separator row. With A having 2 flags and
        // B having 1, separators sit at 0 and 3, so those positions return 1 and all others return
        // 0.
        int current = 0;
        boolean namespaceIndex = false;
        for (List<String> flags : flagsByNamespace.values()) {
            if (position == current) {
                namespaceIndex = true;
                break;
            }

            current += flags.size() + 1;
        }
        return namespaceIndex == true ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        BaseViewHolder holder = null;
        int type = getItemViewType(position);
        // A recycled view is kept only when its tag holds the holder class matching this row's
        // type. Otherwise a flag row could be handed a separator layout, or the reverse.
        boolean createNewView = (convertView == null ||
            (type == 0 && convertView.getTag() != null && !(convertView.getTag() instanceof FlagsAdapter.FlagViewHolder)) ||
            (type == 1 && convertView.getTag() != null && !(convertView.getTag() instanceof FlagsAdapter.SeparatorViewHolder)));

        if (createNewView) {
            FlagViewHolder flagHolder = null;
            SeparatorViewHolder separatorHolder = null;
            switch (type) {
                case 0: {
                    flagHolder = new FlagViewHolder();
                    holder = flagHolder;
                    vi = inflater.inflate(R.layout.flag_row_layout, null);
                    holder.text = vi.findViewById(R.id.flagListText);
                    flagHolder.subtext = vi.findViewById(R.id.flagListSubtext);
                    flagHolder.button = vi.findViewById(R.id.flagValueButton);
                    break;
                }
                case 1: {
                    separatorHolder = new FlagsAdapter.SeparatorViewHolder();
                    holder = separatorHolder;
                    vi = inflater.inflate(R.layout.flag_separator_layout, null);
                    holder.text = vi.findViewById(R.id.textSeparator);
                    break;
                }
            }

            vi.setTag(holder);
        } else {
            holder = (BaseViewHolder) vi.getTag();
        }

        switch (type) {
            case 0: {
                // getItem returns the full flag name for a type 0 row, which is the key the
                // repository looks it up by.
                BaseVariant flag = flagsRepository.getFeatureFlagByName((String)getItem(position));

                String name = flag.getName();
                String value = flag.peek();
                String valueText = "Original value";
                if (flagsSetter.getOverrides().hasOverride(name)) {
                    // If the reflective call below fails or returns a non-String, the subtext
                    // shows an empty original value.
                    String originalValue = "";
                    try {
                        // Calls the non-public peek overload with a null context and both flags
                        // false to read the value without the override applied.
                        Method peekMethod = BaseVariant.class.getDeclaredMethod("peek", Context.class, boolean.class, boolean.class);
                        peekMethod.setAccessible(true);
                        Object peekResult = peekMethod.invoke(flag, null, false, false);
                        peekMethod.setAccessible(false);
                        if (peekResult != null && peekResult instanceof String) {
                            originalValue = (String)peekResult;
                        }
                    } catch (Exception e) {
                        // The installed logger is expected to be the Android logger
                        if ((AndroidLogger) Logging.getLogger() == null) {
                            throw new NullPointerException();
                        }
                    }
                    valueText = String.format("Overriding original value: %s", originalValue);
                    // The button shows the override, while the subtext shows the value it
                    // replaces.
                    value = flagsSetter.getOverrides().getOverride(name);
                }

                String [] flagsWords = name.split("\\.");
                // Only the last dotted segment is shown, because the separator row already shows
                // the namespace.
                String display = flagsWords.length <= 1 ? name : flagsWords[flagsWords.length - 1];

                // Split camel case into separate words
                StringBuffer spacedDisplay = new StringBuffer();
                // Splits before an uppercase letter that follows a non-uppercase letter, and
                // before an uppercase-lowercase pair. For example, "enableNewUI" becomes "enable",
                // "New", "UI", which gives "Enable New UI " after the capitalisation below,
                // trailing space included.
                for (String word : display.split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])")) {
                    spacedDisplay.append(word);
                    spacedDisplay.append(' ');
                }
                String displayText = spacedDisplay.toString();

                ((FlagViewHolder)holder).text.setText((displayText.substring(0, 1).toUpperCase(Locale.getDefault()) + displayText.substring(1)));
                ((FlagViewHolder)holder).subtext.setText(valueText);
                ((FlagViewHolder)holder).button.setText(value);
                ((FlagViewHolder)holder).button.setOnClickListener(new OverrideClickListener(name, display));
                break;
            }
            case 1: {
                holder.text.setText((String)getItem(position));
                break;
            }
        }

        return vi;
    }

    /**
     * Holds the full flag name for override calls and the short display name for the dialog title.
     */
    final class OverrideClickListener implements View.OnClickListener {
         private String flagName;
         private String displayName;

        OverrideClickListener( String flagName, String displayName) {
            this.flagName = flagName;
            this.displayName = displayName;
        }

        @Override
        public final void onClick(View v) {
            BaseVariant flag = flagsRepository.getFeatureFlagByName(flagName);
            if (flag == null) {
                return;
            }

            // Copies the flag's options into an array one slot longer, so the last dialog item is
            // "Reset".
            final String [] options = Arrays.copyOf(flag.getOptions(), flag.getOptions().length + 1);
            options[options.length - 1] = "Reset";

            AlertDialog.Builder buttonDialog = new AlertDialog.Builder(activity);
            buttonDialog.setTitle("Override value for: " + displayName);
            buttonDialog.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int index) {
                    // Picking the last item ("Reset") removes the override. Any other index stores
                    // that option text as the override.
                    if (index >= options.length - 1) {
                        flagsSetter.getOverrides().clearOverride(OverrideClickListener.this.flagName);
                    } else {
                        String option = options[index];
                        flagsSetter.getOverrides().setOverride(OverrideClickListener.this.flagName, option);
                    }
                    // Redraws the rows so the button and subtext reflect the new override state.
                    notifyDataSetChanged();
                }
            });

            AlertDialog dialog = buttonDialog.create();
            dialog.show();
        }
    }
}

package com.oz.mobile.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oz.eon.R;
import com.oz.mobile.data.OZDataStore;
import com.oz.mobile.ui.OZBaseListFragment;
import com.oz.mobile.ui.OZMainActivity;
import com.oz.mobile.ui.list.adapters.OZOutputListAdapter;

import airplay.Device;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Shows the output targets: the local device and each known device
 */
public class OZOutputListView extends OZBaseListFragment
{
    private static final String TAG = OZOutputListView.class.getSimpleName();

    private OZOutputListAdapter outputListAdapter;

    /**
     * Builds the rows in order: index 0 is the local device label, then one entry per device
     * in deviceMap, its name, in that map's iteration order. With 2 devices the list is [local, a, b],
     * so positions 1 and 2 are the devices.
     */
    private ArrayList<String> initOutputList()
    {
        ArrayList<String> outputList = new ArrayList<String>();
        outputList.add(getActivity().getString(R.string.output_local_device));

        final Collection<Device> deviceSet = OZMainActivity.deviceMap.values();
        // Without devices the list holds only the local entry.
        if (deviceSet != null)
        {
            for (final Device device : deviceSet)
            {
                // One entry per device, labelled with its name
                outputList.add(device.getName());
            }
        }

        return outputList;
    }

    private void setSelected()
    {
        // The stored position is an index into the list from initOutputList, saved by
        // onListItemClick.
        getListView().setItemChecked(OZDataStore.getOutputMenuPosition(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.list_output, container, false);
        outputListAdapter = new OZOutputListAdapter(getActivity(), initOutputList());
        setListAdapter(outputListAdapter);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // Persisted so setSelected can check the same row again on the next resume.
        OZDataStore.setOutputMenuPosition(position);
        OZDataStore.setSelectedDevice(OZMainActivity.deviceMap.get(outputListAdapter.getItem(position)));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs here because the list adapter was set in onCreateView, before resume.
        setSelected();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}

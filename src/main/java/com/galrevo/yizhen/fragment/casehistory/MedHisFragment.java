/*
 * Shows the medication records from emr/medicinemanagement/list in a pull-to-refresh list and
 * opens MedHisEditFragment to add or change one. The list is requested on each onResume and each
 * time an editor's view is destroyed. The reply arrives through the EventBus as a MedHisResult
 * under the tag medHisList and is handed to the adapter. The EventBus registration and the
 * lifecycle callback are both made in onCreateView and undone in onDestroyView, so replies and
 * editor closes are handled only while the view exists.
 */
package com.galrevo.yizhen.fragment.casehistory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.adapter.MedItemAdapter;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.MedHisItem;
import com.galrevo.yizhen.client.entity.MedHisResult;
import com.galrevo.yizhen.event.RecieveResultEvent;
import com.galrevo.yizhen.okhttp.OkHttpUtil;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.view.BaseFragment;
import com.galrevo.yizhen.view.pullrefreshview.InviLoadPTRL;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class MedHisFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    private InviLoadPTRL ptrlv;

    private MedItemAdapter adapter;

    /** The list shows again when the editor opened on top of it closes. */
    private final FragmentManager.FragmentLifecycleCallbacks editorClosed = new FragmentManager.FragmentLifecycleCallbacks()
    {
        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f)
        {
            if (f instanceof MedHisEditFragment)
            {
                load();
            }
        }
    };

    String itemstr;

    private MedHisItem item;

    public MedHisFragment()
    {
        if (itemstr != null)
        {
            itemstr = itemstr;
        }
        try
        {
            item = itemstr == null ? null : (MedHisItem) MyJSONParser.populateObjectFromJSON(MedHisItem.class, new JSONObject(itemstr));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            item = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = View.inflate(ImApp.getContext(), R.layout.activity_med_his_edit, null);

        ptrlv = (InviLoadPTRL) v.findViewById(R.id.listview);
        adapter = new MedItemAdapter();
        ptrlv.getRefreshableView().setAdapter(adapter);
        ptrlv.getRefreshableView().setOnItemClickListener(this);
        EventBus.getDefault().register(this);
        // The false argument limits the callback to fragments this manager holds directly, not
        // those in their child managers.
        getFragmentManager().registerFragmentLifecycleCallbacks(editorClosed, false);
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each return to the foreground requests the list again.
        load();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        getFragmentManager().unregisterFragmentLifecycleCallbacks(editorClosed);
    }

    private void load()
    {
        // Posts an empty parameter map with the tag medHisList, which showList subscribes to; the
        // reply is parsed as MedHisResult.
        OkHttpUtil.doHttp(true, "emr/medicinemanagement/list", 3, new HashMap<String, String>(), null, MedHisResult.class, "medHisList");
    }

    @Subcriber(tag = "medHisList")
    public void showList(RecieveResultEvent<MedHisResult> event)
    {
        // Hands the reply's list of records to the adapter.
        adapter.setItems(event.getResult().list);
    }

    @Override
    public void onRightBtnClick()
    {
        // The editor opens with this fragment's item; given null, it starts a new record.
        UtilTools.changeFragment(R.id.mainContainer, getActivity(), new MedHisEditFragment(item), true);
    }

    /**
     * A tapped row opens the editor filled from that row's record.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // getItemAtPosition counts the list's pull-to-refresh header and footer rows out
        UtilTools.changeFragment(R.id.mainContainer, getActivity(), new MedHisEditFragment((MedHisItem) parent.getItemAtPosition(position)), true);
    }

}

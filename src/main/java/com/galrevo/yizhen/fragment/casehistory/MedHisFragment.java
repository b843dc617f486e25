package com.galrevo.yizhen.fragment.casehistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.adapter.MedItemAdapter;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.MedHisItem;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.view.BaseFragment;
import com.galrevo.yizhen.view.pullrefreshview.InviLoadPTRL;

import org.json.JSONException;
import org.json.JSONObject;

public class MedHisFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    private InviLoadPTRL ptrlv;

    String itemstr;

    private MedHisItem item;

    /**
     * On a JSON parse failure item stays null. MedHisEditFragment then opens in its empty
     * new-entry state.
     */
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
        ptrlv.getRefreshableView().setAdapter(new MedItemAdapter());
        ptrlv.getRefreshableView().setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onRightBtnClick()
    {
        // Opens the editor in mainContainer for the current item, which may be null.
        UtilTools.changeFragment(R.id.mainContainer, getActivity(), new MedHisEditFragment(item), true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }

}

/*
 * Lists users near the device. Once the activity exists, the fragment attaches an adapter over
 * friendsArray and asks UtilTools.getLocation for a position, passing itself as the
 * PositionListener. positionResult then calls the nearbyUser endpoint and parses the reply with
 * Gson into NearByJidInfolist. The list is refilled with converted entries and handed to the
 * adapter. The back button removes the fragment.
 */
package com.galrevo.yizhen.friends;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.adapter.AddFriendsAdapter;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.entity.NearByJidInfolist;
import com.galrevo.yizhen.client.entity.NearbyJidInfo;
import com.galrevo.yizhen.client.entity.SimilarJidInfo;
import com.galrevo.yizhen.interf.PositionListener;
import com.galrevo.yizhen.util.UtilTools;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:附近好友
 */
public class NearByFriendFragment extends ListFragment implements View.OnClickListener, PositionListener{
    private LinearLayout mednew_previous_layout;
    private AddFriendsAdapter adapter;
    private Button button_submit;
    private TextView current_activity_text;
    private List<SimilarJidInfo> friendsArray = new ArrayList<SimilarJidInfo>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	// A ListFragment with its own view needs a ListView with id android:id/list in this layout
    	// for setListAdapter to work.
    	View v = View.inflate(ImApp.getContext(), R.layout.nearby_fragment, null);
        mednew_previous_layout=(LinearLayout) v.findViewById(R.id.btn_back);
        // The back button is made visible explicitly, because this fragment is removed through it.
        mednew_previous_layout.setVisibility(View.VISIBLE);
        mednew_previous_layout.setOnClickListener(this);
        button_submit = (Button) v.findViewById(R.id.button_submit);
  			current_activity_text = (TextView) v.findViewById(R.id.current_activity_text);
  			current_activity_text.setText("附近");
        button_submit.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps the same friendsArray that positionResult later refills.
        adapter = new AddFriendsAdapter(getActivity(), friendsArray);
        setListAdapter(adapter);
        
        // The location request is started only after the adapter exists, so positionResult always
        // has an adapter to update.
        UtilTools.getLocation(this, getActivity());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:// 返回
                UtilTools.stopFragment(getActivity(), this);
                break;
        }
    }
	
    @Override
    public void positionResult() {
        // This task receives the activity, unlike the lookups in the other screens, which pass
        // null.
        new BGTask(false,null,"v2/user/nearbyUser",getActivity(),null){

            @Override
            public void onSuccess(APIFunction api, Object resObj) {
                super.onSuccess(api, resObj);
                // Cleared first, so a repeated position result replaces the list rather than
                // adding to it.
                friendsArray.clear();
                Gson gson=new Gson();
               // The response text is parsed as a NearByJidInfolist, and only its users list is
               // read.
               List<NearbyJidInfo> jidinfolist=gson.fromJson(resObj.toString(), NearByJidInfolist.class).getUsers();
                for (NearbyJidInfo jidInfo : jidinfolist) {
                    friendsArray.add(UtilTools.nearbyJidinfoToSimilarInfo(jidInfo));
                }
                // The same list object is handed back to the adapter after being refilled in
                // place.
                adapter.setList(friendsArray);
            }
            
        }.execute();
    }
}

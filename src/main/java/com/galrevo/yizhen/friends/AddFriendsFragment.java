/*
 * Builds the find-friends screen. It wires the title bar, the search row and four entry rows to
 * one click handler, and shows the search icon only while the box holds text. A search sends the
 * typed text to the user endpoint in the background, on a path chosen from the form of the text.
 * On success the profile is cached in the shared person list and a detail fragment replaces the
 * main container. On failure a toast says there is no such contact. The similar and nearby rows
 * swap in their own fragments.
 */
package com.galrevo.yizhen.friends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.entity.JidInfos;
import com.galrevo.yizhen.fragment.discover.AddSimilarFriendsFragment;
import com.galrevo.yizhen.message.PersonDetailFragment;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.util.ValidateUtil;

/**
 * Function:查找好友
 */
public class AddFriendsFragment extends Fragment implements TextWatcher,View.OnClickListener{
    private TextView title;
    private LinearLayout backButton;
    private ImApp app;
    private Button detail;
    private EditText searchText;
    private ImageView searchImg;
    private LinearLayout searchLayout;
    
    private RelativeLayout mLlSimilar;
    private RelativeLayout mLlNearby;
    private RelativeLayout mLlQq;
    private RelativeLayout mLlWx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	// Inflated with no parent, so no layout params come from the container; the fragment
    	// manager attaches the returned view itself.
    	View v = View.inflate(ImApp.getContext(), R.layout.activity_addfriends, null);

        title = (TextView)v.findViewById(R.id.current_activity_text);
        title.setText("查找好友");
        backButton=(LinearLayout)v.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        searchImg = (ImageView) v.findViewById(R.id.searchImg);
        detail = (Button)v.findViewById(R.id.button_submit);
        // The shared title bar's submit button has no role on this screen.
        detail.setVisibility(View.GONE);
        searchLayout = (LinearLayout)v.findViewById(R.id.searchLayout);
        searchLayout.setOnClickListener(this);
        searchText = (EditText)v.findViewById(R.id.searchText);
        // The fragment is its own watcher; of the three callbacks, only afterTextChanged does any
        // work.
        searchText.addTextChangedListener(this);
        
        mLlSimilar = (RelativeLayout) v.findViewById(R.id.activity_addfriends_similar);
        mLlSimilar.setOnClickListener(this);
        mLlNearby = (RelativeLayout) v.findViewById(R.id.activity_addfriends_nearbyfriends);
        mLlNearby.setOnClickListener(this);
        mLlQq = (RelativeLayout) v.findViewById(R.id.activity_addfriends_qqfiends);
        mLlQq.setOnClickListener(this);
        mLlWx = (RelativeLayout) v.findViewById(R.id.activity_addfriends_wxfriends);
        mLlWx.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = ( ImApp)getActivity().getApplication();
        // The layout supplies its own title bar, so the host activity's action bar is hidden.
        getActivity().getActionBar().hide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:// 返回
                // The keyboard is closed before the fragment is removed, so it is not left open
                // over the screen underneath.
                UtilTools.hideKeyboard(getActivity(), searchText);
                UtilTools.stopFragment(getActivity(), this);
                break;

            case R.id.searchLayout:
                UtilTools.hideKeyboard(getActivity(), searchText);
                // Trimmed, so stray spaces affect neither the phone check nor the request path.
                final String temp = searchText.getText().toString().trim();
                String s;
                // Order matters here. A valid mobile number goes to tel/ even if it holds other
                // characters. Text containing "p" goes to jid/, so "p123" becomes
                // "v2/user/jid/p123". Anything else, such as "12345" when it fails the phone
                // check, goes to yizhen_id/.
                if (ValidateUtil.isMobileNO(temp)) {
                    s = "tel/";
                }else if (temp.contains("p")) {
                    s = "jid/";
                }else {
                    s = "yizhen_id/";
                }
                new BGTask(false,null,"v2/user/"+s+temp,null,null) {
                    
                    @Override
                    public void onSuccess(APIFunction api, Object resObj) {
                        super.onSuccess(api, resObj);

                        // The raw response is turned into a JidInfos with the help of the local
                        // message dao.
                        JidInfos person = UtilTools.objToJidInfos(resObj, ImApp.messagedao);
                        
                        // 缓存到联系人列表
                        ImApp.personlist.put(person.jid, person);
                        // The contact's stored status is mapped to the index that the detail
                        // screen receives.
                        int index = UtilTools.getPersonalIndexByStatus(ImApp.messagedao.findContactStatus(person.getJid()));
                        // AddFriendsFragment.this is needed because plain this here is the
                        // anonymous task.
                        UtilTools.changeFragment(R.id.mainContainer, AddFriendsFragment.this.getActivity(), new PersonDetailFragment(person.getJid() ,index , 0),true);

                        
                    }
                    @Override
                    public void onFail(APIFunction api, String errMsg) {
                        // Any failed lookup, not only a missing user, shows this same toast.
                        Toast.makeText( ImApp.getContext(), "无此联系人", Toast.LENGTH_SHORT).show();
                    }
                } .execute();
                break;
            case R.id.activity_addfriends_similar:// 推荐好友
                UtilTools.changeFragment(R.id.mainContainer, getActivity(), new AddSimilarFriendsFragment(), true);
                break;
            case R.id.activity_addfriends_nearbyfriends:// 附近好友
                UtilTools.changeFragment(R.id.mainContainer, getActivity(),new NearByFriendFragment(),true);
                break;
            case R.id.activity_addfriends_qqfiends:// qq好友
                break;
            case R.id.activity_addfriends_wxfriends:// wx好友
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the box directly rather than s; both hold the same text once the edit is done.
        searchImg.setVisibility(searchText.getText().length()>0?View.VISIBLE:View.GONE);
    }
}

/*
 * Shows contacts grouped into similarity buckets as one flat list, with groups ordered from the
 * highest key to the lowest and each group preceded by a header row. setList takes a map from
 * bucket key to contacts, and inittypeValArry records which flat positions are headers and sorts
 * each group. getType, getItem and getView then turn a position into either a header label or a
 * contact by walking those header positions. islast is shared state that getItem writes and
 * getView reads straight afterwards to decide whether to draw the bottom line.
 */
package com.galrevo.yizhen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIManager;
import com.galrevo.yizhen.dao.Contact;
import com.galrevo.yizhen.util.CircleImageView;
import com.galrevo.yizhen.util.UtilTools;
import com.galrevo.yizhen.xmpp.Constants;
import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  通讯录填充Adapter
 */
public class ContactListAdapter extends BaseAdapter {
    private Context context;
    private int[] typeArry;// 类别数组
    /**
     * Maps a bucket key to its contacts and is replaced wholesale by setList.
     */
    private Map<Integer, List<Contact>> contactMap = new HashMap<Integer, List<Contact>>();
    private Map<Integer, Integer> typeValMap = new HashMap<Integer, Integer>();//key为类别名的位置，value为具体类别名
    public boolean islast = false;

    public ContactListAdapter(Context context) {
        this.context = context;
        typeArry = Constants.similarityArry;
    }

    /**
     * Sorts the keys ascending and walks them backwards, so the highest key gets header position
     * 0. For example, key 80 with 3 contacts and key 70 with 2 contacts put headers at 0 and 4.
     */
    private void inittypeValArry() {
        typeValMap.clear();
        int temp = 0;
        Object[] key = contactMap.keySet().toArray();
        Arrays.sort(key);
        for (int i = key.length - 1; i >= 0; i--) {
            typeValMap.put(temp, (Integer) key[i]);
            // The next header follows this group's contacts plus one row for the header itself.
            temp = temp + contactMap.get(key[i]).size() + 1;
            List<Contact> contactList = contactMap.get(key[i]);
            if (contactList.size() > 0)
                UtilTools.contactListSortBySimilarity(contactList);
        }
    }

    /**
     * 根据列表最上方推荐字符串的位置来判断item的类别
     *
     * @param position
     * @return
     */
    public int getType(int position) {
        // Position 0 always counts as a header, as does any position recorded in typeValMap; every
        // other position is a contact row.
        if (position == 0)
            return 0;
        else
            return typeValMap.containsKey(position) ? 0 : 1;

    }

    public void setList(Map<Integer, List<Contact>> contactMap) {
        this.contactMap = contactMap;
        // Header positions are rebuilt before the redraw, because getCount, getType and getItem
        // all read them.
        inittypeValArry();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Sums group sizes plus one header per group, so the 80/70 example gives 3 + 1 + 2 + 1 = 7
        // rows, and an empty map gives 0.
        int count = 0;
        for (Map.Entry<Integer, List<Contact>> entry : contactMap.entrySet())
            count = count + entry.getValue().size() + 1;
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (getType(position) == 0) {
            return typeValMap.get(position);
        } else {
            Contact contact = null;

            int temp = 0;
            Object[] key = contactMap.keySet().toArray();
            Arrays.sort(key);
            // Each pass looks up the current key's header position and serves the group that began
            // at the previous header. The last pass, for the lowest key, also serves positions
            // beyond its own header. For example, position 2 falls between headers 0 and 4 and
            // gives index 1 of key 80, while position 6 lies past header 4 and gives index 1 of
            // key 70.
            for (int i = key.length - 1; i >= 0; i--) {
                int keyposition = 0;
                for (Map.Entry<Integer, Integer> entry : typeValMap.entrySet()) {
                    if (key[i] == entry.getValue())
                        keyposition = entry.getKey();
                }
                try {
                    if (position > temp && position < keyposition) {
                        List<Contact> contactList = contactMap.get(typeValMap.get(temp));
                        contact = contactList.get(position - temp - 1);
                    }
                    if (i == 0 && position > keyposition) {
                        List<Contact> contactList = contactMap.get(typeValMap.get(keyposition));
                        contact = contactList.get(position - keyposition - 1);
                        // islast is written only for rows in the lowest group, and it becomes true
                        // on that group's final contact.
                        if (position - keyposition - 1 == contactList.size() - 1)
                            islast = true;
                        else
                            islast = false;
                    }
                    temp = keyposition;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return contact;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHold {
        TextView tvName, tvSimilarity;
        CircleImageView siv;
        View bottomline;
    }

    class TitleViewHold {
        TextView title;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        View item = null;
        try {
            if (getType(position) == 0) {
                int similarity = (Integer) getItem(position);
                TextView titleview;
                // The header row is a bare TextView, so a recycled view is reused for a header
                // only when it is a TextView; a contact row, by contrast, gets a fresh inflated
                // layout whenever the recycled view is a TextView.
                if (converView == null || !(converView instanceof TextView)) {
                    titleview = new TextView(context);
                    titleview.setBackgroundColor(context.getResources().getColor(R.color.grey_2));
                    titleview.setTextColor(context.getResources().getColor(R.color.grey_text));
                    titleview.setTextSize(14);
                    titleview.setPadding(50, 15, 0, 15);
                    titleview.setMinHeight(50);
                } else {
                    titleview = (TextView) converView;
                }
                // Key 60 is labelled "60%以下", and any other key shows ten less with "%以上", so key
                // 80 reads "70%以上".
                if (similarity == 60)
                    titleview.setText("60%以下");
                else
                    titleview.setText(similarity - 10 + "%以上");
                item = titleview;
            }
            else {
                ViewHold viewholder = null;
                if (converView == null || converView instanceof TextView) {
                    viewholder = new ViewHold();
                    View view = View.inflate(context, R.layout.fragment_contacts_listitem, null);
                    viewholder.tvName = (TextView) view.findViewById(R.id.tv_name);
                    viewholder.tvSimilarity = (TextView) view.findViewById(R.id.tv_sim);
                    viewholder.siv = (CircleImageView) view.findViewById(R.id.siv_image);
                    viewholder.bottomline = view.findViewById(R.id.bottomline);
                    view.setTag(viewholder);
                    converView = view;
                } else {
                    viewholder = (ViewHold) converView.getTag();
                }
                Contact contact = (Contact) getItem(position);
                if (contact != null) {
                    viewholder.tvName.setText(contact.getUsername());
                    viewholder.tvSimilarity.setText(contact.getSimilarity() + "%");
                    Glide.with(context).load(APIManager.getAvatarURL(contact.getPicture())).into(viewholder.siv);
                    // This relies on the getItem call just above having set islast for this row.
                    viewholder.bottomline.setVisibility(islast ? View.VISIBLE : View.GONE);
                }
                item = converView;
            }
            return item;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}

/*
 * Shows the threads of one forum topic as a list that grows a page at a time. loadData clears the
 * collected list and resets the page counter, then loadMoreData requests forum/selectMain for this
 * topic and the next page. Each successful response appends its threads to caseArrayList and gives
 * the adapter a fresh array copy of that list. The footer row fetches the following page, and
 * tapping a row opens ThreadActivity for that thread. The menu opens the new-thread screen or
 * reloads from the first page.
 */
package com.galrevo.yizhen.discuss;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.client.APIFunction;
import com.galrevo.yizhen.client.BGTask;
import com.galrevo.yizhen.client.MyJSONParser;
import com.galrevo.yizhen.client.entity.DiscussThread;
import com.galrevo.yizhen.util.MyFragmentActivity;
import com.galrevo.yizhen.util.TempUserChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussTopicActivity extends MyFragmentActivity {

    private ListView listview;// 主题列表
    private ThreadListAdapter listadapter;
    /**
     * Holds only the latest page's threads; each successful response replaces it, and its items
     * are then copied into caseArrayList.
     */
    private DiscussThread[] caselist;// 从网络读入的暂存区
    private List<DiscussThread> caseArrayList;// 所有读到的主题.
    /**
     * Zero-based index of the last page received; -1 means nothing is loaded yet, so the next
     * request asks for page 0.
     */
    private int page;// 评论列表已经读到第几页
    
    /**
     * Sent as moduleid with every page request and passed on to the new-thread screen.
     */
    private int topicid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_topic);
        // These are the request codes used below: 225 when starting the new-thread screen and 228
        // when opening a thread.
        super.setReqCodeList(new int[]{ 225, 228 });

        // Comes from the launching intent; -1 when the extra is absent.
        topicid = getIntent().getIntExtra("topicid", -1);
        if (topicid < 0) {
            this.finish();
        }
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            this.setTitle(title);
        }

        listview = (ListView) findViewById(R.id.rel_listview);
        // item点击跳转功能.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The adapter always holds a copy of caseArrayList in the same order, so a list
                // position indexes this list directly.
                DiscussThread cas = caseArrayList.get(position);
                System.out.println("clicked id=" + cas.mainid);
                Intent intent = new Intent(DiscussTopicActivity.this, ThreadActivity.class);
                intent.putExtra("threadid", cas.mainid);
                DiscussTopicActivity.this.startActivityForResult(intent, 228);
            }
        });

        // The footer has its own click listener, so tapping it loads the next page instead of
        // going through the item listener.
        View footer = getLayoutInflater().inflate(R.layout.thread_followlistview_footer, null, false);
        ((TextView) footer.findViewById(R.id.footer)).setText("更多主题");
        listview.addFooterView(footer);
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadMoreData();
            }
        });

        listadapter = new ThreadListAdapter(this, new DiscussThread[0]);
        listview.setAdapter(listadapter);
        // Starts empty; rows arrive only once loadData runs.
        caseArrayList = new ArrayList<DiscussThread>();
    }

    @Override
    protected void loadData() {
        // Reset before the fetch so the request asks for page+1 = 0 and the rebuilt list starts
        // again from the first page.
        page = -1;
        caseArrayList.clear();
        loadMoreData();
    }

    private void loadMoreData() {
        BGTask task = new BGTask(true, null, "forum/selectMain", this) {

            @Override
            public void onSuccess(APIFunction api, Object resObj) {
                super.onSuccess(api, resObj);
                JSONArray arr = ((JSONObject) resObj).optJSONArray("list");
                caselist = new DiscussThread[arr.length()];
                try {
                    MyJSONParser.insertArrayFromJSON(caselist, arr);// 反解析到这个数组里.
                } catch (Exception ex) {

                }
                // The counter moves only here, on success, so a failed request leaves page
                // unchanged and the footer asks for the same page again. Example: after a reset
                // page is -1, the request sends 0, success sets page to 0, and the next footer tap
                // sends 1.
                page++;
                for (DiscussThread a : caselist) {
                    caseArrayList.add(a);
                }
                // A new array is built each time, so the adapter never reads caseArrayList
                // directly while later pages are appended.
                listadapter.setNewData(caseArrayList.toArray(new DiscussThread[caseArrayList.size()]));
                // setNewData notifies the list's observer; the visible rows are also redrawn here.
                listview.invalidateViews();
            }

        };
        task.setParam("moduleid", "" + topicid);
        // Sent as text; always one past the last page received.
        task.setParam("page", "" + (page + 1));
        task.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.discusst_topic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean rtv = true;
        switch (item.getItemId()) {
            // The new-thread screen opens only when checkTempUser returns false, and it receives
            // the topic id so the post goes into this topic.
            case R.id.action_new:
                if (!TempUserChecker.checkTempUser(this)) {
                    Intent it = new Intent(this, NewOrReplyThreadActivity.class);
                    it.putExtra("topicid", topicid);
                    
                    this.startActivityForResult(it, 225);
                }
                break;
            case R.id.action_refresh:
                loadData();
                break;
            default:
                rtv = super.onOptionsItemSelected(item);

        }
        return rtv;
    }

    /**
     * Renders an array of threads with one row layout; setNewData swaps the whole array at once.
     */
    public class ThreadListAdapter extends BaseAdapter {
        protected Activity activity;
        protected DiscussThread[] items;

        public ThreadListAdapter(Activity activity, DiscussThread[] items) {

            this.activity = activity;
            this.items = items;
        }

        public void setNewData(DiscussThread[] items) {
            this.items = items;
            notifyDataSetChanged();
        }
        
        

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call fills all fields of the row, so a recycled convertView keeps nothing from
            // its previous thread.
            DiscussThread thread = items[position];

            View newView = convertView;
            if (convertView == null) {
                newView = activity.getLayoutInflater().inflate(R.layout.discusstopic_listview_item, parent, false);
            }

            newView.setTag(thread.mainid);
            
            ((TextView) newView.findViewById(R.id.title)).setText(thread.title);
            ((TextView) newView.findViewById(R.id.title)).setTextColor(activity.getResources().getColor(
                    thread.topflag > 1 ? R.color.bg_green : R.color.black));
            // A topflag above 1 both shows the pinned marker and turns the title green; 0 or 1
            // gives a black title with the marker hidden.
            newView.findViewById(R.id.is_top).setVisibility(thread.topflag > 1 ? View.VISIBLE : View.GONE);
            // A photoflag above 0 shows the image marker.
            newView.findViewById(R.id.has_image).setVisibility(thread.photoflag > 0 ? View.VISIBLE : View.GONE);
            ((TextView) newView.findViewById(R.id.count)).setText(thread.follownum + "个回应");
            ((TextView) newView.findViewById(R.id.sender)).setText(thread.patientname);
            ((TextView) newView.findViewById(R.id.time)).setText(thread.createtime);

            return newView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int arg0) {
            return true;
        }

        /**
         * Passed on to BaseAdapter, so the list hears notifyDataSetChanged and keeps its item count
         * in step.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver arg0) {
            super.registerDataSetObserver(arg0);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver arg0) {
            super.unregisterDataSetObserver(arg0);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int arg0) {
            return items[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            // mainid doubles as the row id, but hasStableIds reports false, so the list does not
            // rely on these ids across data changes.
            return items[arg0].mainid;
        }

        @Override
        public int getItemViewType(int arg0) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // With a single view type, any recycled row can be reused for any position.
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return (items.length == 0);
        }

    }

}

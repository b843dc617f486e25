/*
 * Shows a paged list of topics that can be pulled down to reload page 1 or pulled up to append the
 * next page, and opens a topic's detail screen when a row is tapped. Server responses go from
 * getNewData to parse, which updates the shared topicList, page counter and cached first-page
 * text, then feeds the list through one lazily created adapter. Tapping the editor icon first asks
 * the server whether the user's personal-info task is done. If it is not, a dialog asks for an
 * avatar and nickname. Saving that dialog posts the nickname, then uploads the image, then posts
 * the returned image address as the avatar, each step starting only from the previous step's
 * callback.
 */
package com.galrevo.yizhen.fragment.topic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.act.Topic.AlbumActivity;
import com.galrevo.yizhen.act.Topic.TopicDetailActivity;
import com.galrevo.yizhen.act.Topic.TopicEditorActivity;
import com.galrevo.yizhen.adapter.myAdapter.FollowedTopicAdapter;
import com.galrevo.yizhen.model.TopicItemBean;
import com.galrevo.yizhen.tools.Bimp;
import com.galrevo.yizhen.tools.CommonUtil;
import com.galrevo.yizhen.tools.HttpFileAsycTask;
import com.galrevo.yizhen.tools.MyBaseFragment;
import com.galrevo.yizhen.tools.RequestCallBack;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.CircleImageView;
import com.galrevo.yizhen.util.CropImageUtil;
import com.galrevo.yizhen.util.GsonTools;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshBase;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;
import com.xfb.user.custom.view.pulltofresh.library.swipemenu.SwipeMenuListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类是症疗话题界面
 *
 */
public class TopicFragment extends MyBaseFragment implements
        View.OnClickListener{
    /**
     * Set to Mode.BOTH in initView, so one listener gets both the pull-down (reload) and pull-up
     * (load more) gestures.
     */
    private PullToRefreshSwipeListView lv;
    /**
     * 症疗社区刷新到第一页的数据
     */
    private String firstPageUrl;
    /**
     * Raw text of the last accepted first-page response; parse compares each new refresh with it
     * and skips re-parsing when the two are identical.
     */
    private String isFirstPageData = "";
    // 用于获取数据和保存症疗信息的集合
    private List<TopicItemBean.TopicDataItem> topicList = new ArrayList<TopicItemBean.TopicDataItem>();
    // 上拉加载第几页的数据
    private int page = 2;
    protected static final int MYREQUESTCODE = 1000;
    private String uid;
    private String token;
    /**
     * Set to false when a load-more page comes back empty and back to true after any page that has
     * data.
     */
    private boolean isMore = true;
    private FragmentActivity activity;
    /**
     * 是否刷新第一条数据条件判断
     */
    private boolean flag = false;
    /**
     * 头像拍照上传,裁剪
     */
    public static boolean imageFlag = false;
    /**
     * 更换头像的dialog对话框
     */
    private Dialog dialog;
    /**
     * 更换头像对话框的linearlayout
     */
    private LinearLayout ll_dialog;
    private RelativeLayout rl_dialog;
    /**
     * 更换头像存放图片的区域
     */
    public static CircleImageView iv_photo;
    /**
     * 昵称文本框
     */
    private EditText et_name;
    /**
     * 选择头像来源的布局
     */
    public static LinearLayout ll_image;
    private Button btn_photo;
    private Button btn_album;
    private Button btn_cancel;
    /**
     * Set by gotoAlbum so that the next onStart, which runs after returning from the album screen,
     * crops the picked image once and then clears the flag.
     */
    private boolean startflag = false;
    /**
     * 放图片图片地址的
     */
    public static String picPath;
    private ImageView mIVPlate;
    private ImageView mIVRemind;
    private ImageView mIVEditor;

    @Override
    public View initView(LayoutInflater inflater) {
        // Starts with an empty shared selection list, so onStart has nothing to crop until
        // gotoAlbum has run.
        Bimp.drr.clear();
        imageFlag = false;
        activity = getActivity();
        Log.e("TopicFragment","TopicFragment");
        //获取token和uid
        token = AppSetting.getToken(activity);
        uid = AppSetting.getUid(activity);
        //设置第一页数据地址
        firstPageUrl = "https://api.server.example/yiserver/v3/topic/list?uid=" + uid + "&token="+ token + "&page=1";

        View view = inflater.inflate(R.layout.fragment_topics2, null);
        mIVPlate = (ImageView) view.findViewById(R.id.iv_fragtopic_plate);
        mIVRemind = (ImageView) view.findViewById(R.id.iv_fragtopic_remind);
        mIVPlate.setVisibility(View.GONE);
        mIVRemind.setVisibility(View.GONE);
        mIVEditor = (ImageView) view.findViewById(R.id.iv_fragtopic_editor);

        lv = (PullToRefreshSwipeListView) view.findViewById(R.id.lv_fragtopic);
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.getRefreshableView().setCacheColorHint(0);
        //禁用过度滚动效果
        lv.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        //点击事件
        initEvent();
        return view;
    }

    private void initEvent() {
        mIVEditor.setOnClickListener(this);
        lv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /*症疗社区列表的item点击事件*/
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //点击跳转到症疗详情界面
                Intent intent=new Intent(activity,TopicDetailActivity.class);
                // The position is shifted down by one before indexing topicList, so rows are
                // counted from 1 for the first topic.
                intent.putExtra("id", topicList.get(position - 1).id);
                startActivity(intent);
            }
        });
        //刷新加载事件监听
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<SwipeMenuListView> refreshView) {
                // A refresh always asks for page 1, whatever page has been loaded so far.
                getNewData(true, firstPageUrl);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Uses the current page; parse advances it only after a non-empty success, so a
                // failed or empty request is retried with the same page number next time.
                getNewData(false, "https://api.server.example/yiserver/v3/topic/list?uid=" + uid
                        + "&token=" + token + "&page=" + page);
            }
        });
    }

    @Override
    public void initData() {
    }
    /**
     * 根据参数加载更新数据
     *
     * @param isRefresh 是否刷新数据,true为刷新第一页;false为加载更多
     * @param url       请求数据的url
     */
    private void getNewData(final boolean isRefresh, String url) {
        // Every path through both callbacks ends with onRefreshComplete, either directly on error
        // or through one of the branches in parse, so the pull indicator never stays spinning.
        httpGet(url, new RequestCallBack() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.d("TopicFragment", arg0.toString());
                lv.onRefreshComplete();
            }

            @Override
            public void onResponse(String arg0) {
                Log.e("TopicFragment", arg0);
                parse(isRefresh, arg0);
            }
        });
    }
    /**
     * 解析getNewData方法请求成功后返回的信息
     *
     * @param isRefresh 是否刷新第一页:true为刷新第一页,并将数据集清空;false为加载更多,并将数据添加到集合后面
     * @param arg0      返回的String数据
     */
    private void parse(final boolean isRefresh, String arg0) {
        // A reload that returns exactly the text already shown only stops the indicator, leaving
        // the list, the page counter and the scroll position unchanged.
        if (isRefresh && arg0.equals(isFirstPageData)) {
            lv.onRefreshComplete();
            return;
        }
        // 数据格式对象化
        TopicItemBean bean = GsonTools.changeGsonToBean(arg0,TopicItemBean.class);
        // A res value of "0" is the only response treated as success; anything else, or JSON that
        // could not be mapped, just stops the indicator.
        if (bean == null || !"0".equals(bean.res)) {
            Log.e("TopicFragment", bean == null ? arg0 : String.valueOf(bean.res));
            lv.onRefreshComplete();
        } else if ("0".equals(bean.res) && bean != null) {
            //设置刷新数据的时间
            CommonUtil.formatDate();
            //刷新/加载更多返回数据解析完毕后的处理
            if (isRefresh) {
                // A refresh replaces the whole list, caches the raw JSON through AppSetting, and
                // resets page to 2 because page 1 is now shown; for example, after loading pages 2
                // and 3 (page = 4), a reload sets page back to 2.
                isFirstPageData = arg0;
                topicList.clear();
                topicList.addAll(bean.data);
                // 保存数据
                AppSetting.saveTopicData(activity, arg0);
                // 下一次更新第2页的数据
                page = 2;
                isMore = true;
                flag = true;
            } else {
                // An empty or missing data list means there are no more pages; the list and the
                // page counter stay as they were.
                if (bean.data == null || bean.data.size() == 0) {
                    isMore = false;
                    lv.onRefreshComplete();
                    return;
                }
                isMore = true;
                page++;
                //将服务器返回的值对数据集进行扩充
                topicList.addAll(bean.data);
                flag = false;
            }
            // 刷新适配器
            if (topicAdapter == null) {
                //如果适配器为空，new生成，并添加到listview中
                topicAdapter = new FollowedTopicAdapter(getActivity(), topicList);
                lv.getRefreshableView().setAdapter(topicAdapter);
                lv.onRefreshComplete();
            } else {
                //如果适配器不为空，则刷新调用notifyDataSetChanged方法更新数据
                topicAdapter.notifyDataSetChanged();
                // flag is true only after a refresh, so the list jumps back to the top after a
                // reload but keeps its position after a load more.
                if (flag) {
                    lv.getRefreshableView().setSelection(0);
                }
                lv.onRefreshComplete();
            }
        }
    }

    private FollowedTopicAdapter topicAdapter;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The editor opens only when the server answers res "0" with data true; res "0" with
            // data false shows the profile dialog, while any other res or a network error does
            // nothing. A body without the expected keys is only logged.
            case R.id.iv_fragtopic_editor:
                //判断是否完成个人信息任务
                httpGet("https://api.server.example/yiserver/v3/task/isCPITaskCompleted?token="
                        + token + "&uid=" + uid, new RequestCallBack() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

                    @Override
                    public void onResponse(String arg0) {
                        try {
                            JSONObject json = new JSONObject(arg0);
                            String res = json.getString("res");
                            boolean data = json.getBoolean("data");
                            if ("0".equals(res)) {
                                if (data) {
                                    Intent intent2 = new Intent(activity,TopicEditorActivity.class);
                                    startActivity(intent2);
                                } else {
                                    showDialogInfo();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // This case and those below come from views inside the profile dialog, whose listeners
            // are attached only in showDialogInfo, so dialog, ll_image and the buttons are set
            // whenever these cases run.
            case R.id.tv_cancel:
                ll_image.setVisibility(View.INVISIBLE);
                dialog.dismiss();
                break;
            // Tapping the avatar shows the camera, album and cancel choices.
            case R.id.iv_photo:
                btn_photo.setVisibility(View.VISIBLE);
                btn_album.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.VISIBLE);

                ll_image.setVisibility(View.VISIBLE);
                break;
            // Saving needs imageFlag to be true, which this class only ever clears, and a
            // non-empty nickname; otherwise a toast names what is missing and nothing is sent.
            case R.id.tv_save:
                ll_image.setVisibility(View.INVISIBLE);
                if (!imageFlag) {
                    Toast.makeText(activity, "请上传头像", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_name.getText().toString())) {
                    Toast.makeText(activity, "请编辑昵称", Toast.LENGTH_SHORT).show();
                } else {
                    uploadInfo();
                }
                break;
            case R.id.item_popupwindows_camera_reg:
                // 进入拍照模式
                photo();
                break;
            case R.id.item_popupwindows_Photo_reg:
                // 进入相册选取照片
                gotoAlbum();
                break;
            // Cancelling the picker hides its panel and removes the three buttons from the layout
            // with GONE.
            case R.id.item_popupwindows_cancel_reg:
                // 取消
                ll_image.setVisibility(View.INVISIBLE);
                btn_photo.setVisibility(View.GONE);
                btn_album.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including each return from the detail, editor or album screens, so
        // page 1 is requested again each time.
        getNewData(true, firstPageUrl);
        // After an album pick, the first selected path is sent to the cropper with a 1:1 aspect
        // ratio, a 128x128 output and request code 196; without a pending pick, any leftover
        // selection is discarded.
        if (Bimp.drr.size() != 0 & startflag) {
            String path = Bimp.drr.get(0);
            CropImageUtil.runCropImage(activity, path, 1, 1, 128, 128,196);
            startflag = false;
        } else {
            Bimp.drr.clear();
        }

        if (AppSetting.getReceiverFlag(activity)) {

        }

    }

    /**
     * 设置头像对话框
     */
    private void showDialogInfo() {
        // The dialog cannot be dismissed with Back; it closes only through cancel, a failed
        // nickname post, or a successful avatar post.
        dialog = new Dialog(activity, R.style.dialog2);
        View view = View.inflate(activity, R.layout.dialog_add_info, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        // Called after show(), which gives the dialog a transparent background and makes it fill
        // the screen width while keeping the content's height.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        rl_dialog = (RelativeLayout) view.findViewById(R.id.rl_dialog);
        ll_dialog = (LinearLayout) view.findViewById(R.id.ll_dialog);
        iv_photo = (CircleImageView) view.findViewById(R.id.iv_photo);
        et_name = (EditText) view.findViewById(R.id.et_name);
        // 保存头像,昵称
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        // 取消
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        ll_image = (LinearLayout) view.findViewById(R.id.ll_popup_reg2_2);
        btn_photo = (Button) view.findViewById(R.id.item_popupwindows_camera_reg);
        btn_album = (Button) view.findViewById(R.id.item_popupwindows_Photo_reg);
        btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel_reg);


        iv_photo.setOnClickListener(this);
        et_name.setOnClickListener(this);

        tv_save.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        btn_photo.setOnClickListener(this);
        btn_album.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

    }

    public void photo() {

        // The camera writes the full image to picPath instead of returning a thumbnail. The result
        // goes to the activity's onActivityResult with request code 193, so the path is kept in
        // the static picPath for use there. The file name comes from the time to the second, in
        // the form year_month_day_hour_minute_second.jpg, so two shots in the same second share a
        // name.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String name = sdf.format(new Date()) + ".jpg";
        picPath = getPhotopath() + name; // 获取文件名
        Uri uri = Uri.fromFile(new File(picPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        activity.startActivityForResult(intent, 193);
    }


    private String getPhotopath() { // 获取照片路径
        String fileName = "";
        // Creates the camera folder on external storage if it is missing and returns it with a
        // trailing slash, so photo can append the file name directly.
        String pathUrl = Environment.getExternalStorageDirectory() + "/DCIM/Camera/"; // 获取外部存储目录
        File file = new File(pathUrl);
        file.mkdirs();
        fileName = pathUrl;
        return fileName;
    }

    private void gotoAlbum() {
        // Both shared selection lists are emptied, the album is limited to one image, and
        // startflag tells the next onStart to crop that image.
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra("amount", 1);
        startActivity(intent);
        startflag = true;
    }


    /**
     * 上传用户信息
     */
    private void uploadInfo() {
        Map<String, String> params = new HashMap<String, String>();
        // The nickname is trimmed before sending, although the empty check in onClick looks at the
        // untrimmed text.
        params.put("nickname", et_name.getText().toString().trim());
        params.put("uid", uid);
        params.put("token", token);
        httpPost("https://api.server.example/yiserver/v3/personal/edit/nickname", params, new RequestCallBack() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A failed nickname post closes the dialog without uploading the image.
                dialog.dismiss();
            }

            @Override
            public void onResponse(String arg0) {
                // Any response, whatever its res value, moves on to the image upload.
                uploadImage();
            }
        });

    }

    /**
     * 上传用户头像
     */
    private void uploadImage() {
        // The image to upload is taken from MainActivity.path, not from picPath; with no path set,
        // nothing is uploaded and the dialog stays open.
        if (!TextUtils.isEmpty(MainActivity.path) && MainActivity.path != null) {
            HttpFileAsycTask httpFileAsycTask = new HttpFileAsycTask(Arrays.asList(MainActivity.path), activity);
            // The returned string is the uploaded image's address on the image server. It is
            // posted as the new avatar, and only a res "0" reply closes the dialog and stores that
            // address locally through AppSetting.
            httpFileAsycTask.execute("http://img.server.example");
            httpFileAsycTask.setOnResultListern(new HttpFileAsycTask.ResultListern() {
                @Override
                public void onResult(final String str) {
                    if (str != null) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("avatar", str);
                        params.put("uid", uid);
                        params.put("token", token);
                        httpPost("https://api.server.example/yiserver/v3/personal/edit/avatar", params, new RequestCallBack() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {

                            }

                            @Override
                            public void onResponse(String arg0) {
                                try {
                                    JSONObject obj = new JSONObject(arg0);
                                    String res = obj.getString("res");
                                    if ("0".equals(res)) {
                                        dialog.dismiss();
                                        AppSetting.savePicture(activity,str);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }
            });
        }
    }
}

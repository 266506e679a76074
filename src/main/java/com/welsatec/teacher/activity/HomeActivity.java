/*
 * Main teacher screen. A sliding drawer lists the teacher's schools and classes, and the body
 * shows notices and a paged list of growth-archive albums for the chosen class. The class list
 * comes from LoginRequest.getClassList and is cached as JSON under the "schoolList" preference;
 * initSchoolInfo reads it back into ClassAdapter and picks a class. That choice lives in the
 * static Variable.currentClassMap and currentSchoolMap, which the loaders, the bottom-bar links
 * and the picture upload all read. Handler callbacks fill noticeList and docList, which
 * HomeAdapter reads directly, and REFRESH_NOTICE and REFRESH_DOC broadcasts reload them.
 */
package com.welsatec.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatec.teacher.R;
import com.welsatec.teacher.activity.base.BaseActivity;
import com.welsatec.teacher.activity.doc.CreateDocActivity;
import com.welsatec.teacher.activity.doc.DocDetailActivity;
import com.welsatec.teacher.fusion.FusionCode;
import com.welsatec.teacher.fusion.Variable;
import com.welsatec.teacher.logic.AppUpdateManager;
import com.welsatec.teacher.logic.LoginManager;
import com.welsatec.teacher.logic.PicManager;
import com.welsatec.teacher.service.request.DocRequest;
import com.welsatec.teacher.service.request.LoginRequest;
import com.welsatec.teacher.service.request.NoticeRequest;
import com.welsatec.teacher.util.SharePreferencesSettings;
import com.welsatec.teacher.util.Util;
import com.welsatec.teacher.widget.CircularImage;
import com.welsatec.teacher.widget.ExpandableListViewForScrollView;
import com.welsatec.teacher.widget.GridViewForListView;
import com.welsatec.teacher.widget.PhotoDialog;
import com.welsatec.teacher.widget.SlidingDrawer;
import com.welsatec.teacher.widget.pulltorefresh.PullToRefreshBase;
import com.welsatec.teacher.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class HomeActivity extends BaseActivity {

    /**
     * Log tag, used by the error log in HandleUpdate.
     */
    private String TAG = HomeActivity.class.getSimpleName();

    /**
     * Time of the last Back release that showed the exit hint. It starts at 0, so the first
     * release always falls outside the 3000 ms window and only shows the hint.
     */
    private long fristTime = 0; // 点击时记录时间
    /**
     * Time of the current Back release. dispatchKeyEvent compares it with fristTime to decide
     * between showing the hint and exiting.
     */
    private long secondTime = 0; // 松开时记录时间

    RelativeLayout user_info_rl; // 用户信息栏
    RelativeLayout class_rl; // 班级信息栏
    RelativeLayout bottom_class_rl; // 班级平台栏
    RelativeLayout bottom_note_rl; // 家园联系册栏
    RelativeLayout messagebox_rl; // 消息盒子栏
    RelativeLayout setting_rl; // 设置栏
    RelativeLayout integral_rl; // 积分栏
    ImageView messagebox_redpoint; // 消息盒子的提示点
    CircularImage head_img; // 左侧栏头像
    TextView username_txt; // 左侧栏用户名
    TextView integral_txt; // 左侧栏积分
    TextView school_txt; // 左侧栏学校名
    TextView class_txt; // 左侧栏班级名
    CircularImage class_img; // 左侧栏班级头像
    TextView id_txt; // 左侧栏工号

    /**
     * 1-based page of growth archives that getDoc asks for next. Pull-up increments it.
     * showClassInfo and the doc-refresh receiver reset it to 1, and that value tells
     * getGrowthArchiveListHandler to replace docList instead of appending.
     */
    int pageIndex = 1; // 页码
    /**
     * Page size sent with every getDoc request. Changing it changes how many archive groups each
     * pull-up asks the server for.
     */
    int pageSize = 10; // 每页多少条

    /**
     * Drawer selection kept across class-list reloads. initSchoolInfo reselects this group and
     * child each time the cached list is re-read. Both start at 0, so the first class of the first
     * school is chosen by default.
     */
    int selectGroupPosition = 0;
    int selectChildPosition = 0;
    /**
     * Drawer list of schools (groups) and their classes (children), fed by ClassAdapter from
     * schoolList.
     */
    ExpandableListViewForScrollView class_lv; // 班级列表
    ClassAdapter classAdapter;

    /**
     * Main content list with two sections, notices and albums. Pulling it up loads the next page
     * of albums.
     */
    PullToRefreshExpandableListView home_lv; // 公告与相册列表

    /**
     * Rows for group 0 of HomeAdapter. getNoticeListHandler replaces the whole list by reference,
     * and the adapter reads this field on every call, so the new list is used after
     * notifyDataSetChanged.
     */
    List<Map<String, Object>> noticeList = new ArrayList<Map<String, Object>>();
    /**
     * Rows for group 1, flattened from every archives array in a response. The list is rebuilt on
     * page 1 and appended to on later pages.
     */
    List<Map<String, Object>> docList = new ArrayList<Map<String, Object>>();

    HomeAdapter homeAdapter;

    /**
     * Parsed copy of the cached school list. Each entry is a map with schoolName and a classList
     * of class maps; ClassAdapter casts to exactly that shape.
     */
    List<Map<String, Object>> schoolList = new ArrayList<Map<String, Object>>();

    /**
     * Drawer that holds the school and class list. Its open and close callbacks toggle the
     * empty_view overlay.
     */
    SlidingDrawer slidingDrawer; // 滑动抽屉对象

    /**
     * Source of the uid, name, points and avatar URL used for requests and the drawer header.
     */
    LoginManager loginManager;
    SharePreferencesSettings sharePreferencesSettings;
    Context mContext;
    /**
     * Set to the newest instance in onCreate and returned by getInstance.
     */
    private static HomeActivity sInstance = null;
    /**
     * Broadcast action that makes this screen reload its notices. The receiver is registered in
     * onCreate and removed in onDestroy.
     */
    public final static String REFRESH_NOTICE = "com.welsatec.teacher.refresh_notice";
    /**
     * Broadcast action that reloads the albums starting again from page 1.
     */
    public final static String REFRESH_DOC = "com.welsatec.teacher.refresh_doc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound in initView before any request starts, because the handlers and
        // initSchoolInfo write into them. initSchoolInfo runs at once on whatever class list is
        // already cached, so the screen fills before getClassList answers. When the answer
        // arrives, its handler stores the fresh list and runs initSchoolInfo again.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        mContext = this;
        sInstance = this;
        sharePreferencesSettings = new SharePreferencesSettings();
        loginManager = new LoginManager(mContext);
        initView();
        getClassList();
        initSchoolInfo();
        queryMessageCount();
        IntentFilter filter_notice = new IntentFilter(REFRESH_NOTICE);
        registerReceiver(mRefreshNoticeReceiver, filter_notice);
        IntentFilter filter_doc = new IntentFilter(REFRESH_DOC);
        registerReceiver(mRefreshDocReceiver, filter_doc);
    }

    @Override
    protected void onResume() {
        // User name, id, points and avatar are re-read from LoginManager on every resume, so
        // values changed while this screen was hidden appear when it returns. The update check
        // also runs here, throttled inside HandleUpdate.
        super.onResume();
        initUserInfo();
        HandleUpdate();
    }

    private void initView() {
        slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        setListener();
        head_img = (CircularImage) findViewById(R.id.head_img);
        username_txt = (TextView) findViewById(R.id.username_txt);
        integral_txt = (TextView) findViewById(R.id.integral_txt);
        school_txt = (TextView) findViewById(R.id.school_txt);
        class_txt = (TextView) findViewById(R.id.class_txt);
        class_img = (CircularImage) findViewById(R.id.class_img);
        // Taps on the class picture go to onClick, which opens the photo picker used to replace
        // the class picture.
        class_img.setOnClickListener(this);
        id_txt = (TextView) findViewById(R.id.id_txt);

        user_info_rl = (RelativeLayout) findViewById(R.id.user_info_rl);
        user_info_rl.setOnClickListener(this);
        class_rl = (RelativeLayout) findViewById(R.id.class_rl);

        setting_rl = (RelativeLayout) findViewById(R.id.setting_rl);
        setting_rl.setOnClickListener(this);
        integral_rl = (RelativeLayout) findViewById(R.id.integral_rl);
        integral_rl.setOnClickListener(this);
        bottom_class_rl = (RelativeLayout) findViewById(R.id.bottom_class_rl);
        bottom_class_rl.setOnClickListener(this);
        bottom_note_rl = (RelativeLayout) findViewById(R.id.bottom_note_rl);
        bottom_note_rl.setOnClickListener(this);
        messagebox_rl = (RelativeLayout) findViewById(R.id.messagebox_rl);
        messagebox_rl.setOnClickListener(this);
        messagebox_redpoint = (ImageView) findViewById(R.id.messagebox_redpoint);

        home_lv = (PullToRefreshExpandableListView) findViewById(R.id.home_lv);
        homeAdapter = new HomeAdapter(mContext);
        home_lv.getRefreshableView().setAdapter(homeAdapter);
        // A child tap opens the detail screen for that row's map. getChild returns null for the
        // placeholder row of an empty group, so both branches check for null and do nothing in
        // that case. Returning false leaves the click unconsumed.
        home_lv.getRefreshableView()
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                            View v, int groupPosition, int childPosition, long id) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        if (groupPosition == 0) {
                            if (homeAdapter.getChild(groupPosition,
                                    childPosition) != null) {
                                Map<String, Object> noticeMap = (Map<String, Object>) homeAdapter
                                        .getChild(groupPosition, childPosition);
                                intent.setClass(mContext,
                                        NoticeDetailActivity.class);
                                // The detail screen gets the whole row map as a Serializable
                                // extra: the notice screen under "map", the album screen under
                                // "data".
                                bundle.putSerializable("map",
                                        (Serializable) noticeMap);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else if (groupPosition == 1) {
                            if (homeAdapter.getChild(groupPosition,
                                    childPosition) != null) {
                                Map<String, Object> docMap = (Map<String, Object>) homeAdapter
                                        .getChild(groupPosition, childPosition);
                                intent.setClass(mContext,
                                        DocDetailActivity.class);
                                bundle.putSerializable("data",
                                        (Serializable) docMap);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                        return false;
                    }
                });
        // Only pulling up from the bottom triggers a refresh. That refresh loads the next page of
        // albums; it does not reload what is already shown.
        home_lv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        home_lv.getRefreshableView().setGroupIndicator(null);
        home_lv.getRefreshableView().setDivider(null);
        // Group clicks are swallowed so the two sections cannot be collapsed. The handlers expand
        // every group after each data change to keep them open.
        home_lv.getRefreshableView().setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                            View v, int groupPosition, long id) {
                        return true;
                    }
                });
        // The last-updated label is set once, to the time this view was built. Later refreshes do
        // not change it.
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        home_lv.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        home_lv.getLoadingLayoutProxy().setPullLabel("上拉刷新班级相册");// 上拉刷新
        home_lv.getLoadingLayoutProxy().setRefreshingLabel("正在刷新班级相册");// 正在载入
        home_lv.getLoadingLayoutProxy().setReleaseLabel("上拉刷新班级相册");// 释放刷新
        home_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ExpandableListView> refreshView) {
                // The page number is raised before the request goes out. Because pageIndex is then
                // no longer 1, getGrowthArchiveListHandler appends. Example: after the page-1
                // load, one pull asks for page 2 and adds its archives after the page-1 rows.
                pageIndex++;
                getDoc();
            }
        });

        class_lv = (ExpandableListViewForScrollView) findViewById(R.id.class_lv);
        classAdapter = new ClassAdapter(mContext);
        class_lv.setAdapter(classAdapter);
        // 班级列表组点击屏蔽
        class_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // Returning true keeps every school group expanded, as initSchoolInfo left it, so
                // the classes stay reachable.
                return true;
            }
        });
        // 班级列表子项点击事件
        class_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                // The choice is stored in two places. The activity fields are used to reselect
                // after a class-list reload, and the adapter copy drives the highlight. Then the
                // global current class and school maps switch, showClassInfo reloads the notices
                // and albums for the new class, and the drawer closes.
                selectGroupPosition = groupPosition;
                selectChildPosition = childPosition;
                classAdapter.setSelectIndex(groupPosition, childPosition);
                classAdapter.notifyDataSetChanged();
                Variable.currentClassMap = (Map<String, Object>) classAdapter
                        .getChild(groupPosition, childPosition);
                Variable.currentSchoolMap = (Map<String, Object>) classAdapter
                        .getGroup(groupPosition);
                showClassInfo();
                slidingDrawer.animateClose();
                return false;
            }

        });
    }

    /**
     * 设置滑动抽屉的监听事件
     */
    private void setListener() {
        // 监听滑动抽屉打开事件
        slidingDrawer
                .setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                    @Override
                    public void onDrawerOpened() {
                        // While the drawer is open, empty_view is shown over the content and
                        // tapping it closes the drawer. The drawer's clickable flag is turned on
                        // only while it is open.
                        slidingDrawer.setClickable(true);
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    }
                });
        // 监听滑动抽屉关闭事件
        slidingDrawer
                .setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                    @Override
                    public void onDrawerClosed() {
                        slidingDrawer.setClickable(false);
                        findViewById(R.id.empty_view).setVisibility(View.GONE);
                    }
                });
        // Taps on the overlay close the drawer. The isOpened check keeps a tap during a close from
        // starting another close animation.
        findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (slidingDrawer.isOpened()) {
                    slidingDrawer.animateClose();
                }
            }
        });
    }

    /**
     * 初始化资料信息
     */
    private void initUserInfo() {
        // The avatar shows default_head while loading, for an empty URL and on failure. It is
        // cached in memory and on disk as RGB_565, which uses two bytes per pixel instead of the
        // four of ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_head)
                .showImageForEmptyUri(R.drawable.default_head)
                .showImageOnFail(R.drawable.default_head).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(loginManager.getHeadUrl(),
                head_img, options, new SimpleImageLoadingListener());
        username_txt.setText(loginManager.getName());
        // The drawer's id field shows the uid; the same uid goes into every request and web link
        // on this screen.
        id_txt.setText(loginManager.getUid());
        integral_txt.setText(loginManager.getIntegral()); // 积分
    }

    /**
     * 初始化班级信息
     */
    private void initSchoolInfo() {
        // The preference must hold a non-empty school-list string. Otherwise the content list is
        // hidden and a toast tells the user no school information was found.
        if (!Util.isStringEmpty(SharePreferencesSettings.getStringValue(
                mContext, "schoolList"))) {
            home_lv.setVisibility(View.VISIBLE);
            ObjectMapper mapper = new ObjectMapper(); // can reuse, share
                                                      // globally
            try {
                // Jackson turns the cached JSON into plain maps and lists, which is the shape
                // ClassAdapter casts to.
                schoolList = mapper
                        .readValue(SharePreferencesSettings.getStringValue(
                                mContext, "schoolList"), List.class);
                classAdapter.notifyDataSetChanged();
                // All school groups are expanded, because group clicks are blocked and a collapsed
                // school would hide its classes.
                int count = classAdapter.getGroupCount();
                for (int i = 0; i < count; i++) {
                    class_lv.expandGroup(i);
                }
                // Reselects the remembered class, which is (0, 0) on first run. If that position
                // is missing from the new list, the index lookup throws, the catch below prints
                // it, and the global current class stays as it was.
                Variable.currentClassMap = (Map<String, Object>) classAdapter
                        .getChild(selectGroupPosition, selectChildPosition);
                Variable.currentSchoolMap = (Map<String, Object>) classAdapter
                        .getGroup(selectGroupPosition);
                // showClassInfo starts the notice and album loads for this class before the
                // highlight is moved.
                showClassInfo();
                classAdapter.setSelectIndex(selectGroupPosition,
                        selectChildPosition);
                classAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            home_lv.setVisibility(View.GONE);
            showToast(mContext, "未查询到与您有关的学校信息，请联系相关负责人");
        }

    }

    /**
     * 请求班级列表
     */
    private void getClassList() {
        // The answer arrives on getClassListHandler, which caches the list and runs initSchoolInfo
        // again.
        LoginRequest request = new LoginRequest();
        LoginManager loginManager = new LoginManager(mContext);
        request.getClassList(loginManager.getUid(), getClassListHandler);
    }

    /**
     * 显示班级信息
     */
    private void showClassInfo() {
        // Does nothing until a class is chosen. It expects currentSchoolMap to have been set
        // together with currentClassMap, as every caller here does. The class map must carry
        // picUrl and className, and the school map schoolName.
        if (Variable.currentClassMap != null && !Variable.currentClassMap.isEmpty()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_head)
                    .showImageForEmptyUri(R.drawable.default_head)
                    .showImageOnFail(R.drawable.default_head).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoader.getInstance().displayImage(
                    Variable.currentClassMap.get("picUrl").toString(), class_img, options,
                    new SimpleImageLoadingListener());
            school_txt.setText(Variable.currentSchoolMap.get("schoolName")
                    .toString());
            class_txt.setText(Variable.currentClassMap.get("className")
                    .toString());
            // pageIndex is reset between the two requests. That makes the album handler treat its
            // answer as page 1 and replace docList, instead of appending to the previous class's
            // albums.
            getNotice();
            pageIndex = 1;
            getDoc();
        }
    }

    /**
     * 获取公告信息
     */
    private void getNotice() {
        // Notices are fetched by the current class's classId with no page number, so each answer
        // replaces the whole list.
        if (Variable.currentClassMap != null && !Variable.currentClassMap.isEmpty()) {
            NoticeRequest request = new NoticeRequest();
            request.getNoticeList(Variable.currentClassMap.get("classId").toString(),
                    getNoticeListHandler);
        }
    }

    /**
     * 获取相册信息
     */
    private void getDoc() {
        // uid and classId are sent as ints, so both must hold numeric strings for
        // Integer.parseInt. The answer goes to getGrowthArchiveListHandler.
        if (Variable.currentClassMap != null && !Variable.currentClassMap.isEmpty()) {
            DocRequest request = new DocRequest();
            request.getGrowthArchiveList(Integer.parseInt(loginManager.getUid()),
                    Integer.parseInt(Variable.currentClassMap.get("classId").toString()),
                    pageIndex, pageSize, getGrowthArchiveListHandler);
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every view. The switch then handles only the views that
        // initView registered with this listener.
        super.onClick(v);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.class_img: // 班级头像
                ShowPickDialog();
                break;
            case R.id.bottom_class_rl: // 班级平台
                // Each of the three web pages needs a class. Its URL carries the user's uid and
                // the current class's classId and schoolId as query parameters, and
                // WebViewActivity receives it under the "url" extra. Without a class, only a toast
                // is shown.
                if (Variable.currentClassMap != null && !Variable.currentClassMap.isEmpty()) {
                    intent.setClass(mContext, WebViewActivity.class);
                    bundle.putString("url", "http://wap.school-portal.example/Education/Index/index.html?uid="
                            + new LoginManager(mContext).getUid() + "&classid="
                            + Variable.currentClassMap.get("classId").toString()
                            + "&schoolid="
                            + Variable.currentClassMap.get("schoolId").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    showToast(mContext, "您当前没有分配班级");
                }
                break;
            case R.id.bottom_note_rl: // 家园联系册
                if (Variable.currentClassMap != null && !Variable.currentClassMap.isEmpty()) {
                    intent.setClass(mContext, WebViewActivity.class);
                    bundle.putString("url", "http://wap.school-portal.example/Education/Comment/index.html?uid="
                            + new LoginManager(mContext).getUid() + "&classid="
                            + Variable.currentClassMap.get("classId").toString()
                            + "&schoolid="
                            + Variable.currentClassMap.get("schoolId").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    showToast(mContext, "您当前没有分配班级");
                }
                break;
            case R.id.messagebox_rl: // 消息盒子
                // The red dot is cleared on tap before the class check, so it disappears even when
                // no class is assigned.
                messagebox_redpoint.setVisibility(View.GONE);
                if (Variable.currentClassMap != null && !Variable.currentClassMap.isEmpty()) {
                    intent.setClass(mContext, WebViewActivity.class);
                    bundle.putString("url", "http://wap.school-portal.example/Mess/Teacher/index.html?uid="
                            + new LoginManager(mContext).getUid() + "&classid="
                            + Variable.currentClassMap.get("classId").toString()
                            + "&schoolid="
                            + Variable.currentClassMap.get("schoolId").toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    showToast(mContext, "您当前没有分配班级");
                }
                break;
            case R.id.user_info_rl: // 个人信息
                intent.setClass(mContext, UserCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.integral_rl: // 积分信息
                // The points page needs only the uid, which goes into the path rather than a query
                // parameter, so it opens without a class.
                intent.setClass(mContext, WebViewActivity.class);
                bundle.putString(
                        "url",
                        "http://wap.school-portal.example/Shop/Index/index/uid/"
                                + new LoginManager(mContext).getUid()
                                + ".html");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.setting_rl: // 设置
                intent.setClass(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 打开照片选择的dialog
     */
    public void ShowPickDialog() {
        final PhotoDialog dialog = new PhotoDialog(mContext,
                R.style.AlertDialog);
        Window window = dialog.getWindow();
        // The dialog is anchored to the bottom and, through lp.width below, stretched to the full
        // display width.
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.BottomDialogAnimation); // 添加动画
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        // Camera branch: the capture is written to class_head.jpg under TEMPFILE_PATH and comes
        // back as request code 2, where onActivityResult reads that same file.
        dialog.setFirstBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 拍照
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(FusionCode.TEMPFILE_PATH, "class_head.jpg")));
                ((Activity) mContext).startActivityForResult(intent, 2);
            }
        });
        // Gallery branch: the chosen image's URI comes back in the result Intent under request
        // code 1.
        dialog.setSecondBtnOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 图库
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                ((Activity) mContext).startActivityForResult(intent, 1);
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two-step flow. Codes 1 (gallery) and 2 (camera) both hand an image URI to
        // PicManager.startPhotoZoom, whose trailing 3 matches the case 3 branch that receives the
        // cropped bitmap. A cancelled result returns before super.onActivityResult is reached.
        PicManager picManager = new PicManager();
        switch (requestCode) {
            case 1: // 从图库获取
                if (resultCode != RESULT_CANCELED) {
                    picManager.startPhotoZoom(HomeActivity.this, data.getData(),
                            1, 1, 360, 360, 3);
                } else {
                    return;
                }
                break;
            case 2: // 从相机调用
                if (resultCode != RESULT_CANCELED) {
                    // Same path as the camera intent in ShowPickDialog. The camera writes the full
                    // picture there rather than returning it in data.
                    File temp = new File(FusionCode.TEMPFILE_PATH, "class_head.jpg");
                    picManager.startPhotoZoom(HomeActivity.this,
                            Uri.fromFile(temp), 1, 1, 360, 360, 3);
                } else {
                    return;
                }
                break;
            case 3: // 剪切
                if (resultCode != RESULT_CANCELED) {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The cropped bitmap arrives in the "data" extra. It overwrites
                            // class_head.jpg, is shown at once as a preview, and is then uploaded
                            // from that file while the progress dialog is up.
                            Bitmap photo = extras.getParcelable("data");
                            // 保存sd卡
                            picManager.saveBitmap(photo, "class_head.jpg",
                                    FusionCode.TEMPFILE_PATH);
                            class_img.setImageBitmap(photo);
                            showNetDialog();
                            updateClassPic();
                        }
                    }
                } else {
                    return;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新班级照片
     */
    public void updateClassPic() {
        // Uploads the saved class_head.jpg for the current class. The callback is a bare
        // ResponseHandlerInterface: only the response, finish and failure callbacks act, the
        // request-side getters return null or false, and every other method does nothing.
        if (Variable.currentClassMap != null && !Variable.currentClassMap.isEmpty()) {
            LoginRequest request = new LoginRequest();
            request.updateClassPic(new LoginManager(mContext).getUid(),
                    Variable.currentClassMap.get("classId").toString(), FusionCode.TEMPFILE_PATH
                            + "class_head.jpg", new ResponseHandlerInterface() {

                        @Override
                        public void setUseSynchronousMode(
                                boolean arg0) {
                        }

                        @Override
                        public void setRequestURI(URI arg0) {
                        }

                        @Override
                        public void setRequestHeaders(Header[] arg0) {
                        }

                        @Override
                        public void sendSuccessMessage(int arg0,
                                Header[] arg1, byte[] arg2) {
                        }

                        @Override
                        public void sendStartMessage() {
                        }

                        @Override
                        public void sendRetryMessage(int arg0) {
                        }

                        @Override
                        public void sendResponseMessage(
                                HttpResponse response) throws IOException {
                            // The progress dialog is closed both here and in sendFinishMessage, so
                            // it goes away whichever of the two callbacks arrives.
                            closeNetDialog();
                            HttpEntity entity = response
                                    .getEntity();
                            ObjectMapper mapper = new ObjectMapper();
                            try {
                                // The body is JSON whose isSuccess must be T. On success the class
                                // list is fetched again, so the drawer and header reload from the
                                // server. A parse error counts as a failed upload.
                                String result = EntityUtils.toString(entity);
                                String isSuccess = mapper.readValue(
                                        result, Map.class)
                                        .get("isSuccess").toString();
                                if ("T".equals(isSuccess)) {
                                    showToast(mContext, "修改成功");
                                    getClassList();
                                } else {
                                    showToast(mContext, "上传图片失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(mContext, "上传图片失败");
                            }
                        }

                        @Override
                        public void sendProgressMessage(int arg0,
                                int arg1) {
                        }

                        @Override
                        public void sendFinishMessage() {
                            closeNetDialog();
                        }

                        @Override
                        public void sendFailureMessage(int arg0,
                                Header[] arg1, byte[] arg2,
                                Throwable arg3) {
                            showToast(mContext, "上传图片失败");
                        }

                        @Override
                        public void sendCancelMessage() {
                        }

                        @Override
                        public void onPreProcessResponse(
                                ResponseHandlerInterface arg0,
                                HttpResponse arg1) {
                        }

                        @Override
                        public void onPostProcessResponse(
                                ResponseHandlerInterface arg0,
                                HttpResponse arg1) {
                        }

                        @Override
                        public Header[] getRequestHeaders() {
                            return null;
                        }

                        @Override
                        public URI getRequestURI() {
                            return null;
                        }

                        @Override
                        public boolean getUseSynchronousMode() {
                            return false;
                        }
                    });
        } else {
            showToast(mContext, "您当前没有分配班级");
        }
    }

    /**
     * 班级获取异步处理
     */
    @SuppressLint("HandlerLeak")
    private Handler getClassListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            closeNetDialog();
            Object object = msg.obj;
            switch (what) {
                case 300:
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        Map<String, Object> map = mapper.readValue(
                                (String) object, Map.class);
                        String isSuccess = map.get("isSuccess").toString();
                        if ("T".equals(isSuccess)) {
                            // Only the dataList part is written back to preferences as JSON, and
                            // initSchoolInfo then reads it from there. The cache and the drawer
                            // are therefore refreshed from the same string.
                            SharePreferencesSettings.setStringValue(mContext,
                                    "schoolList",
                                    mapper.writeValueAsString(map
                                            .get("dataList")));
                            initSchoolInfo();
                        } else {
                            showToast(mContext, "班级信息刷新失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(mContext, "班级信息刷新失败");
                    }
                    break;
                case 310:
                case 311:
                    showToast(mContext, "网络错误");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 公告获取异步处理
     */
    @SuppressLint("HandlerLeak")
    private Handler getNoticeListHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            closeNetDialog();
            Object object = msg.obj;
            switch (what) {
                case 300:
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        Map<String, Object> map = mapper.readValue(
                                (String) object, Map.class);
                        String isSuccess = map.get("isSuccess").toString();
                        if ("T".equals(isSuccess)) {
                            noticeList = (List<Map<String, Object>>) map
                                    .get("dataList");
                            homeAdapter.notifyDataSetChanged();
                            int count = homeAdapter.getGroupCount();
                            for (int i = 0; i < count; i++) {
                                home_lv.getRefreshableView().expandGroup(i);
                            }
                        } else {
                            showToast(mContext, "公告信息获取失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(mContext, "公告信息获取失败");
                    }
                    break;
                case 310:
                case 311:
                    showToast(mContext, "网络错误");
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * 相册获取异步处理
     */
    @SuppressLint("HandlerLeak")
    private Handler getGrowthArchiveListHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            closeNetDialog();
            // onRefreshComplete runs for every message, success or not, so the pull-up indicator
            // stops even when the load fails.
            home_lv.onRefreshComplete();
            Object object = msg.obj;
            switch (what) {
                case 300:
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        Map<String, Object> map = mapper.readValue(
                                (String) object, Map.class);
                        String isSuccess = map.get("isSuccess").toString();
                        if ("T".equals(isSuccess)) {
                            // Response shape: data.datas is a list of groups, each with its own
                            // archives list, and these are flattened in order into one list.
                            // Example: two groups with 3 and 2 archives add 5 rows.
                            Map<String, Object> data = (Map<String, Object>) (map
                                    .get("data"));
                            // Page 1 means a new class or a refresh broadcast, so docList starts
                            // empty. Any later page appends to the rows already there.
                            if (pageIndex == 1) {
                                docList = new ArrayList<Map<String, Object>>();
                            }
                            List<Map<String, Object>> list = (List<Map<String, Object>>) (data
                                    .get("datas"));
                            List<Map<String, Object>> archives = new ArrayList<Map<String, Object>>();
                            for (Map<String, Object> m : list) {
                                archives.addAll((List<Map<String, Object>>) (m
                                        .get("archives")));
                            }
                            docList.addAll(archives);
                            homeAdapter.notifyDataSetChanged();
                            int count = homeAdapter.getGroupCount();
                            for (int i = 0; i < count; i++) {
                                home_lv.getRefreshableView().expandGroup(i);
                            }
                        } else {
                            showToast(mContext, "相册信息获取失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(mContext, "相册信息获取失败");
                    }
                    break;
                case 310:
                case 311:
                    showToast(mContext, "网络错误");
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * 点击两次后退出程序 如果slidingDrawer是开启的状态，则先关闭slidingDrawer
     */
    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        boolean result = true;
        // 如果监听到Back键松开，并且抽屉打开状态时，只将关闭抽屉
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (slidingDrawer.isOpened()) {
                slidingDrawer.animateClose();
            } else {
                // Two releases within 3000 ms exit. Example: with fristTime 0, a release at time t
                // leaves a gap far above 3000, so the hint shows and fristTime becomes t. A
                // release at t+1200 gives 1200, so the gsmcc_finish broadcast goes out and the
                // event passes to super. A release at t+4000 only shows the hint again.
                secondTime = System.currentTimeMillis();
                if (secondTime - fristTime > 3000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    fristTime = secondTime;
                } else {
                    // 发送退出的广播
                    Intent intent = new Intent("gsmcc_finish");
                    sendBroadcast(intent);
                    result = super.dispatchKeyEvent(event);
                }
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    };

    public static HomeActivity getInstance() {
        // Returns the instance stored by the latest onCreate, or null if none has been created
        // yet.
        return sInstance;
    };

    /*
     * 检测应用的更新信息
     */
    @SuppressLint("SimpleDateFormat")
    private void HandleUpdate() {
        // Runs the app update check when nothing is stored under updateTime, or when the stored
        // time is at least two whole days old.
        try {
            AppUpdateManager appUpdateManager;
            String TimeFlag = "updateTime";
            SimpleDateFormat df = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String dateNow = Util.getDate("yyy-MM-dd HH:mm:ss");
            String lastUpdateTime = SharePreferencesSettings.getStringValue(
                    this, TimeFlag);
            if (lastUpdateTime == null || "".equals(lastUpdateTime)) {
                appUpdateManager = new AppUpdateManager(this);
                appUpdateManager.appCheckUpdate();
            } else {
                Date now, lastUpdate;
                now = df.parse(dateNow);
                lastUpdate = df.parse(lastUpdateTime);
                long diff = now.getTime() - lastUpdate.getTime();//这样得到的差值是毫秒级别
                // Only whole days decide the check. Example: a last check 2 days 5 hours ago gives
                // diff 190800000 ms, so days is 2 and the check runs. A gap of 1 day 23 hours
                // gives days 1, so it is skipped.
                long days = diff / (1000 * 60 * 60 * 24);

                long hours = (diff / (1000 * 60 * 60) - days * 24);

                long minutes = ((diff / (60 * 1000)) - days * 24 * 60 - hours * 60);

                long second = (diff / 1000
                        - days * 24 * 60 * 60
                        - hours * 60 * 60
                        - minutes * 60);
                if (days >= 2) {
                    appUpdateManager = new AppUpdateManager(this);
                    appUpdateManager.appCheckUpdate();
                }
            }

        } catch (Exception e) {
            // Any parse or update-manager failure is logged, and no check runs on this resume.
            Log.e(TAG, "---Applacation HandleUpdate ERROR---");
            e.printStackTrace();
        }
    }

    /**
     * 查询消息数量并判断是否显示消息红点
     */
    @SuppressLint("HandlerLeak")
    private void queryMessageCount() {
        // The result field is read as an integer count. Above 0 shows the message-box red dot, and
        // 0 or less hides it. Only code 300 is handled and parse errors are just printed, so on
        // any failure the dot keeps its current state.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.queryMessageCount(new LoginManager(mContext).getUid(),
                new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        closeNetDialog();
                        int what = msg.what;
                        Object object = msg.obj;
                        switch (what) {
                            case 300:
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    Map<String, Object> result = mapper
                                            .readValue((String) object,
                                                    Map.class);

                                    int count = Integer.parseInt(result.get(
                                            "result").toString());
                                    if (count > 0) {
                                        messagebox_redpoint
                                                .setVisibility(View.VISIBLE);
                                    } else {
                                        messagebox_redpoint
                                                .setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                });
    }

    /**
     * Two fixed groups: 0 shows noticeList and 1 shows docList. An empty list still reports one
     * child, so a no-data row is drawn, and getChild returns null for that row.
     */
    @SuppressLint("HandlerLeak")
    public class HomeAdapter extends BaseExpandableListAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        public HomeAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null for an empty list. For a non-empty list, childPosition must be a valid
            // index into it.
            Map<String, Object> map = null;
            if (groupPosition == 0) {
                if (!noticeList.isEmpty()) {
                    map = noticeList.get(childPosition);
                }
            } else if (groupPosition == 1) {
                if (!docList.isEmpty()) {
                    map = docList.get(childPosition);
                }
            }
            return map;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are simply the positions inside the group.
            return childPosition;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getChildView(final int groupPosition,
                final int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // One layout, home_item, holds both the notice row and the album row. A recycled view
            // can come from either group, so each branch sets the visibility of notice_ll, doc_ll
            // and nodata_txt itself.
            ChildHolder childHolder;
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = mInflater.inflate(R.layout.home_item, null);
                childHolder.notice_ll = (LinearLayout) convertView
                        .findViewById(R.id.notice_ll);
                childHolder.title_txt = (TextView) convertView
                        .findViewById(R.id.title_txt);
                childHolder.day_txt = (TextView) convertView
                        .findViewById(R.id.day_txt);

                childHolder.doc_name_txt = (TextView) convertView
                        .findViewById(R.id.doc_name_txt);
                childHolder.publish_user_txt = (TextView) convertView
                        .findViewById(R.id.publish_user_txt);
                childHolder.publish_date_txt = (TextView) convertView
                        .findViewById(R.id.publish_date_txt);

                childHolder.nodata_txt = (TextView) convertView
                        .findViewById(R.id.nodata_txt);

                childHolder.doc_ll = (LinearLayout) convertView
                        .findViewById(R.id.doc_ll);
                childHolder.doc_gv = (GridViewForListView) convertView
                        .findViewById(R.id.doc_gv);
                childHolder.content_txt = (TextView) convertView
                        .findViewById(R.id.content_txt);
                childHolder.comment_count_txt = (TextView) convertView
                        .findViewById(R.id.comment_count_txt);
                childHolder.comment_redpoint = (ImageView) convertView
                        .findViewById(R.id.comment_redpoint);
                childHolder.zan_count_txt = (TextView) convertView
                        .findViewById(R.id.zan_count_txt);
                childHolder.zan_ll = (LinearLayout) convertView
                        .findViewById(R.id.zan_ll);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            // 设置数据
            Map<String, Object> map = new HashMap<String, Object>();
            if (groupPosition == 0) {
                childHolder.doc_ll.setVisibility(View.GONE);
                if (noticeList.size() > 0) {
                    map = noticeList.get(childPosition);
                    childHolder.notice_ll.setVisibility(View.VISIBLE);
                    childHolder.nodata_txt.setVisibility(View.GONE);
                    childHolder.title_txt.setText(map.get("title").toString());
                    // Characters 5 to 9 of createTime are shown, which is the MM-dd part of a
                    // string laid out as yyyy-MM-dd HH:mm:ss. Strings shorter than 10 characters
                    // show nothing instead of making substring throw.
                    if (map.get("createTime").toString().length() > 9)
                        childHolder.day_txt.setText(map.get("createTime")
                                .toString().substring(5, 10));
                    else
                        childHolder.day_txt.setText("");
                } else {
                    childHolder.nodata_txt.setVisibility(View.VISIBLE);
                    childHolder.notice_ll.setVisibility(View.GONE);
                }
            } else if (groupPosition == 1) {
                childHolder.notice_ll.setVisibility(View.GONE);
                if (docList.size() > 0) {
                    map = docList.get(childPosition);
                    childHolder.doc_ll.setVisibility(View.VISIBLE);
                    childHolder.nodata_txt.setVisibility(View.GONE);

                    childHolder.doc_name_txt.setText(map.get("title")
                            .toString());
                    childHolder.publish_user_txt.setText(map
                            .get("creatorNickname").toString());
                    childHolder.publish_date_txt.setText(map.get("createTime")
                            .toString().substring(5, 10));
                    childHolder.comment_count_txt.setText(map.get(
                            "totalCommentCnt").toString());
                    childHolder.zan_count_txt.setText(map.get("totalPraiseCnt")
                            .toString());
                    // The like-count view is tagged with batchNo so the like callback can find
                    // whichever view currently shows this archive, since recycling changes which
                    // archive a view holds.
                    childHolder.zan_count_txt.setTag(map.get("batchNo")
                            .toString());
                    final String batchNo = map.get("batchNo").toString();
                    final Map<String, Object> tempMap = map;
                    // Tapping the like area sends a praise for this batchNo. The listener is
                    // replaced on every bind, so it always refers to the archive the row now
                    // shows.
                    childHolder.zan_ll.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DocRequest request = new DocRequest();
                            request.addGrowthArchivePraise(
                                    new LoginManager(mContext).getUid(),
                                    batchNo, new Handler() {

                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            int what = msg.what;
                                            Object object = msg.obj;
                                            switch (what) {
                                                case 300:
                                                    try {
                                                        ObjectMapper mapper = new ObjectMapper();
                                                        Map<String, Object> m = mapper
                                                                .readValue(
                                                                        (String) object,
                                                                        Map.class);
                                                        Log.e("sss", m
                                                                + "");
                                                        String isSuccess = m.get(
                                                                "isSuccess")
                                                                .toString();
                                                        if ("T".equals(isSuccess)) {
                                                            // On success, the count in the row map is raised by
                                                            // one, so 4 becomes 5 and later binds show it. The
                                                            // visible view is found by its batchNo tag and
                                                            // updated only if it is still attached.
                                                            tempMap.put("totalPraiseCnt", Integer
                                                                    .parseInt(tempMap
                                                                            .get("totalPraiseCnt")
                                                                            .toString()) + 1);
                                                            TextView tv = (TextView) home_lv
                                                                    .findViewWithTag(tempMap
                                                                            .get("batchNo")
                                                                            .toString());
                                                            if (tv != null)
                                                                tv.setText(tempMap.get("totalPraiseCnt") + "");
                                                        } else {
                                                            // An error value of REPEAT_PRAISE gets its own
                                                            // toast; every other failure gets the generic one.
                                                            if ("REPEAT_PRAISE".equals(m.get("error"))) {
                                                                showToast(
                                                                        mContext,
                                                                        "不能重复点赞");
                                                            } else {
                                                                showToast(
                                                                        mContext,
                                                                        "点赞失败");
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                                case 310:
                                                case 311:
                                                    showToast(mContext, "网络错误");
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                        }
                    });
                    // The comment red dot shows whenever hasNewComment is anything other than the
                    // string "0".
                    if (map.get("hasNewComment").toString().equals("0")) {
                        childHolder.comment_redpoint.setVisibility(View.GONE);
                    } else {
                        childHolder.comment_redpoint
                                .setVisibility(View.VISIBLE);
                    }
                    // An album with pictures shows up to five thumbnails in a grid and hides the
                    // description. The grid is disabled so it does not act on touches itself.
                    // Without pictures the grid is hidden and archiveDesc is shown, or also hidden
                    // when it is empty.
                    if (((List<Map<String, Object>>) map.get("albums")).size() > 0) {
                        childHolder.doc_gv.setVisibility(View.VISIBLE);
                        childHolder.content_txt.setVisibility(View.GONE);
                        childHolder.doc_gv.setAdapter(new GridViewAdapter(
                                mContext, (List<Map<String, Object>>) map
                                        .get("albums"), childHolder.doc_gv));
                        childHolder.doc_gv.setClickable(false);
                        childHolder.doc_gv.setPressed(false);
                        childHolder.doc_gv.setEnabled(false);
                    } else {
                        childHolder.doc_gv.setVisibility(View.GONE);
                        if (Util.isStringEmpty(map.get("archiveDesc")
                                .toString())) {
                            childHolder.content_txt.setVisibility(View.GONE);
                        } else {
                            childHolder.content_txt.setVisibility(View.VISIBLE);
                            childHolder.content_txt.setText(map.get(
                                    "archiveDesc").toString());
                        }
                    }
                } else {
                    childHolder.doc_ll.setVisibility(View.GONE);
                    childHolder.nodata_txt.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Never below 1 for the two real groups, because an empty list gets one no-data row.
            // Example: 0 notices gives 1 child and 7 notices give 7.
            int count = 0;
            if (groupPosition == 0) {
                if (noticeList.isEmpty()) {
                    count = 1;
                } else {
                    count = noticeList.size();
                }
            } else if (groupPosition == 1) {
                if (docList.isEmpty()) {
                    count = 1;
                } else {
                    count = docList.size();
                }
            }
            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Any position other than 0 returns docList, matching the two-group layout.
            return groupPosition == 0 ? noticeList : docList;
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            // Both headers share home_group. The button gets a new listener on every bind, so a
            // recycled header opens the create screen that belongs to its current group.
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = mInflater.inflate(R.layout.home_group, null);
                groupHolder.group_name = (TextView) convertView
                        .findViewById(R.id.group_name);
                groupHolder.group_btn = (TextView) convertView
                        .findViewById(R.id.group_btn);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            // 设置数据
            if (groupPosition == 0) {
                groupHolder.group_name.setText("班级公告");
                groupHolder.group_btn.setText("创建公告");
                groupHolder.group_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, CreateNoticeActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (groupPosition == 1) {
                groupHolder.group_name.setText("班级相册");
                groupHolder.group_btn.setText("创建相册");
                groupHolder.group_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, CreateDocActivity.class);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        public class GroupHolder {
            public TextView group_name;
            public TextView group_btn;
        }

        /**
         * Holds the views of both row kinds in home_item. Which of them is visible is decided anew
         * in every getChildView call.
         */
        public class ChildHolder {
            LinearLayout notice_ll;
            TextView day_txt; // 月日
            TextView title_txt; // 标题

            LinearLayout doc_ll;
            TextView doc_name_txt; // 相册名称
            TextView publish_user_txt; // 发布者
            TextView publish_date_txt; // 发布日期

            GridViewForListView doc_gv; // 素材
            TextView content_txt; // 相册描述

            ImageView comment_redpoint; // 评论未读
            TextView comment_count_txt; // 评论数
            TextView zan_count_txt; // 点赞数
            LinearLayout zan_ll;
            TextView nodata_txt;
        }
    }

    /**
     * Groups are the schools in schoolList and children are the entries of each school's
     * classList. Every school map must carry schoolName and classList, and every class map
     * smallPicUrl and className.
     */
    public class ClassAdapter extends BaseExpandableListAdapter {
        private LayoutInflater myInflater;
        /**
         * Highlighted position, kept apart from the activity's fields of the same names. Only
         * setSelectIndex changes it, and getChildView compares each row against it.
         */
        private int selectGroupPosition = 0;
        private int selectChildPostion = 0;

        public ClassAdapter(Context context) {
            myInflater = LayoutInflater.from(context);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getGroupCount() {
            return schoolList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return schoolList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = myInflater.inflate(R.layout.school_item, null);
                groupHolder.school_name_txt = (TextView) convertView
                        .findViewById(R.id.school_name_txt);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            Map<String, Object> map = (Map<String, Object>) getGroup(groupPosition);
            groupHolder.school_name_txt.setText(map.get("schoolName")
                    .toString());
            return convertView;
        }

        @SuppressWarnings("unchecked")
        @Override
        public int getChildrenCount(int groupPosition) {
            return ((List<Map<String, Object>>) ((Map<String, Object>) getGroup(groupPosition))
                    .get("classList")).size();
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((List<Map<String, Object>>) ((Map<String, Object>) getGroup(groupPosition))
                    .get("classList")).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getChildView(final int groupPosition,
                final int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            ChildHolder childHolder;
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = myInflater.inflate(R.layout.class_item, null);
                childHolder.class_img = (CircularImage) convertView
                        .findViewById(R.id.class_img);
                childHolder.class_name_txt = (TextView) convertView
                        .findViewById(R.id.class_name_txt);
                childHolder.class_rl = (RelativeLayout) convertView
                        .findViewById(R.id.class_rl);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }

            Map<String, Object> map = (Map<String, Object>) getChild(
                    groupPosition, childPosition);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_head)
                    .showImageForEmptyUri(R.drawable.default_head)
                    .showImageOnFail(R.drawable.default_head)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // Class rows load smallPicUrl, while the drawer header uses picUrl. The listeners
            // passed here do nothing.
            ImageLoader.getInstance().displayImage(
                    map.get("smallPicUrl").toString(),
                    childHolder.class_img, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                        }
                    },
                    new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri,
                                View view, int current, int total) {
                        }
                    });

            childHolder.class_name_txt.setText(map.get("className").toString());

            // The background is reset on every bind, and both the selected state and the text
            // colour are set in each case, so a recycled row cannot keep another row's highlight.
            childHolder.class_rl.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.select_dialog_item_selector)); // 背景图
            if (selectGroupPosition == groupPosition
                    && selectChildPostion == childPosition) {
                childHolder.class_rl.setSelected(true);
                childHolder.class_name_txt.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                childHolder.class_rl.setSelected(false);
                childHolder.class_name_txt.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public void setSelectIndex(int selectGroupPosition,
                int selectChildPostion) {
            this.selectGroupPosition = selectGroupPosition;
            this.selectChildPostion = selectChildPostion;
        }

        public class GroupHolder {
            TextView school_name_txt;
        }

        public class ChildHolder {
            CircularImage class_img;
            TextView class_name_txt;
            RelativeLayout class_rl;
        }
    }

    /**
     * Thumbnail grid for one album row. The gridView reference is kept so each cell can be sized
     * from the grid's current width.
     */
    public class GridViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private GridViewForListView gridView;
        private List<Map<String, Object>> picList;

        public GridViewAdapter(Context context,
                List<Map<String, Object>> picList, GridViewForListView gridView) {
            mInflater = LayoutInflater.from(context);
            this.gridView = gridView;
            this.picList = picList;
        }

        public int getCount() {
            // At most five pictures are shown. Example: 8 pictures give 5 cells and 3 give 3.
            return picList.size() > 5 ? 5 : picList.size();
        }

        public Object getItem(int position) {
            return picList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.doc_gridview_item,
                        null);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Each cell is a square one fifth of the grid's current width, minus 10 px. Example: a
            // 600 px grid gives 110 x 110 cells.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    gridView.getWidth() / 5 - 10, gridView.getWidth() / 5 - 10);
            convertView.setLayoutParams(param);
            String imageUrl = picList.get(position).get("smallPicUrl")
                    .toString();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_stub)
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // The progress bar is reset and shown when loading starts, hidden on completion or
            // failure, and set to a percentage in between. Example: 300 of 1200 gives round(25.0),
            // which is 25.
            ImageLoader.getInstance().displayImage(imageUrl, holder.img,
                    options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri,
                                View view, int current, int total) {
                            holder.progressBar.setProgress(Math
                                    .round(100.0f * current / total));
                        }
                    });
            return convertView;
        }

        public class Holder {
            public ImageView img;
            ProgressBar progressBar;
        }
    }

    private BroadcastReceiver mRefreshNoticeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the full notice list for the current class. It does nothing if no class is
            // chosen.
            getNotice();
        }
    };

    private BroadcastReceiver mRefreshDocReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The page is reset to 1 before the call, so the answer replaces docList rather than
            // adding to it.
            pageIndex = 1;
            getDoc();
        }
    };

    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are unregistered here, one for one, before the
        // activity is torn down.
        unregisterReceiver(mRefreshDocReceiver);
        unregisterReceiver(mRefreshNoticeReceiver);
        super.onDestroy();
    }
}

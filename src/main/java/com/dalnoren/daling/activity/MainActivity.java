/*
 * Runs the app's main screen: a bottom bar of five icons swaps fragments in one content frame, a
 * left drawer shows the user's profile summary and links to web pages, and a right drawer pages
 * between a friend list and a chat list. onCreate builds the views in a fixed order, then fills
 * both drawers from Global.USERINFOMAP. setTabSelection hides every created fragment, then shows
 * or adds the chosen one; the skill and proposition tabs each flip between a list fragment and a
 * map fragment through fragment callbacks and two boolean flags. Results from pickers and web
 * pages arrive in onActivityResult, and a new avatar goes gallery, then uploadAvatar, then
 * modifyAvatar. The broadcast receivers set up in initMainView and in the chat views are
 * unregistered in onDestroy.
 */
package com.dalnoren.daling.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hubert.library.Controller;
import com.app.hubert.library.NewbieGuide;
import com.app.hubert.library.OnGuideChangedListener;
import com.app.hubert.library.OnPageChangedListener;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.login.LoginActivity;
import com.dalnoren.daling.adapter.ViewPagerAdapter;
import com.dalnoren.daling.bean.H5TabViewBean;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.fragment.DateFragment;
import com.dalnoren.daling.fragment.MeFragment;
import com.dalnoren.daling.fragment.ProPositionFragment;
import com.dalnoren.daling.fragment.PropositionMapFragment;
import com.dalnoren.daling.fragment.SkillFragment;
import com.dalnoren.daling.fragment.SkillMapFragment;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.utils.GlideCircleTransform;
import com.dalnoren.daling.utils.RequestPermissionUtils;
import com.dalnoren.daling.utils.StatusBarUtil;
import com.dalnoren.daling.view.BottomNavImageView;
import com.dalnoren.daling.view.chat.ChatListView;
import com.dalnoren.daling.view.chat.FriendListView;
import com.dalnoren.daling.view.fabu.FabuPopupWindow;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the single click listener for the nav icons, the drawer entries and the right drawer's
 * two tab labels; onClick tells them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private BottomNavImageView mImageSkill;  //技能
    private BottomNavImageView mImageProPosition;   //提议
    private BottomNavImageView mImageFabu;  //发布
    private BottomNavImageView mImageDate;  //约会
    private BottomNavImageView mImageMe;    //我的
    /**
     * Holds the nav icons in bar order, so each position is also the tab index passed to
     * setTabSelection; position 2 is the publish button, which opens a popup and never becomes the
     * selected tab.
     */
    private BottomNavImageView[] mImageRes;
    /**
     * Parallel to mImageRes and mNavIconResID; entry 2 is empty so the publish icon has no label.
     */
    private String[] mNavTitles;
    //主控件
    private DrawerLayout mDrawerLayoutRoot;
    //Fragment
    private SkillFragment mSkillFrag;
    private ProPositionFragment mProPositionFrag;
    private DateFragment mDateFrag;
    private MeFragment mMeFrag;
    //左侧布局控件
    private TextView mTxtLeftFriendsNum;
    private TextView mTxtLeftRenQiNum;
    private TextView mTxtLeftName;
    private TextView mTxtLeftDaling;
    private TextView mTxtLeftEditInfo;
    private TextView mTxtLeftShowMe;
    private TextView mTxtLeftAppSetting;
    private TextView mTxtLeftAccoutSafe;
    private TextView mTxtLeftFeedback;
    private TextView mTxtLeftNewmanGuide;
    private TextView mTxtLeftAboutMe;
    private TextView mTxtLeftLogout;
    private ImageView mImageLeftAvatar;
    private ImageView mImageLeftBg;
    //右侧布局控件
    private TextView mTxtRightPairs;
    private TextView mTxtRightAllPairs;
    private TextView mTxtRightChat;
    private ImageView mImgeRightDynamicAvatar;
    private ImageView mImageRightDynamicRemind;
    private RelativeLayout mRelativeRightMoment;
    private ViewPager mViewPagerRight;
    private ImageView mImageRightBg;
    //ViewPager 加载布局
    private FriendListView mFriendListView;
    private ChatListView mChatListView;


    /**
     * Icon resources in bar order; the loop in initMainView reads this with the same index as
     * mImageRes, so both must keep five entries in the same order.
     */
    private int[] mNavIconResID = {R.drawable.nav_skill_icon, R.drawable.nav_proposition_icon,
            R.mipmap.pic_nav_fabu_b_icon, R.drawable.nav_date_icon, R.drawable.nav_me_icon};
    /**
     * Starts at -1, which matches no tab, so the first setTabSelection(0, false) call is not cut
     * short by its early return.
     */
    private int mCurrNavIndex = -1; //当前选中的意图Index,其中2为发布，一切从0开始
    /**
     * Assigned in initMainView just before the first setTabSelection call, which depends on it
     * being set.
     */
    private static FragmentManager mFragManager;//全局Fragment管理器

    private DalnorenBroadcastUtils mDalnorenRongDisconnection; //IM连接异常广播
    private DalnorenBroadcastUtils mDalnorenUnreadCount;    //未读消息广播
    /**
     * Chooses which fragment tab 0 shows; set true by SkillFragment's changeMap callback and back
     * to false by SkillMapFragment's changNomal callback.
     */
    private boolean isSkillMapModel = false;    //是否为地图查找技能模式
    /**
     * Same role for tab 1, switched by ProPositionFragment and PropositionMapFragment callbacks,
     * and also read in onActivityResult to pick which fragment gets a new city.
     */
    private boolean isPropositionMapModel = false; //是否为地图查找提议模式
    private boolean isPermissionDenied = false; // a denied permission is not asked for again on this screen
    private SkillMapFragment mSkillMapFrag; //技能地图模式
    private PropositionMapFragment mPropositionMapFrag;    //提议地图模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments restored from a saved state are dropped, as setTabSelection adds new ones.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Only fragments placed in the content frame are removed; commitNow runs the removal
            // at once, before setTabSelection below adds fresh instances into the same frame, so
            // restored and new fragments never stack.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment.getId() == R.id.frame_main_content) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitNow();
        }
        // Joins the shared activity list that the logout dialog and the kicked-offline handler
        // walk to finish every open screen.
        BaseActivity.CONTEXTLIST.add(this);
        setContentView(R.layout.activity_main);
        initMainView();
        initLeftMenu();
        initRightMenu();
        // Must run before setRightMenuData: both compare the avatar URL with mCurrAvatar, but only
        // setRightMenuData updates it, so the other order would make the left drawer skip loading
        // the avatar.
        setLeftMenuData();
        setRightMenuData();
        // The right drawer's pager starts on page 0, the friend list, so its tab label is marked
        // selected to match.
        mTxtRightAllPairs.setSelected(true);
    }

    /**
     * Created on the first tap of the publish icon and reused for later taps.
     */
    private FabuPopupWindow mFabuPopupwindow;

    /**
     * 初始化主页面
     */
    private void initMainView() {
        // Binds the five nav icons, wires their clicks, labels them, shows tab 0 and registers the
        // two broadcast receivers; mFragManager is set here before setTabSelection needs it.
        mImageSkill = (BottomNavImageView) findViewById(R.id.view_find_skill);
        mImageProPosition = (BottomNavImageView) findViewById(R.id.view_proposition);
        mImageFabu = (BottomNavImageView) findViewById(R.id.view_nav_fabu);
        mImageDate = (BottomNavImageView) findViewById(R.id.view_date);
        mImageMe = (BottomNavImageView) findViewById(R.id.view_nav_me);
        mDrawerLayoutRoot = (DrawerLayout) findViewById(R.id.drawerlayout_main_root);

        mImageSkill.setOnClickListener(this);
        mImageProPosition.setOnClickListener(this);
        mImageFabu.setOnClickListener(this);
        mImageDate.setOnClickListener(this);
        mImageMe.setOnClickListener(this);

        mNavTitles = new String[]{
                getString(R.string.find_skill),
                getString(R.string.proposition),
                "",
                getString(R.string.hua_yi_hua),
                getString(R.string.personal_quan)
        };
        mImageRes = new BottomNavImageView[]{
                mImageSkill,
                mImageProPosition,
                mImageFabu,
                mImageDate,
                mImageMe
        };
        // Sets each icon's image and title from the two parallel arrays by shared index.
        for (int i = 0; i < mImageRes.length; i++) {
            mImageRes[i].setIcon(mNavIconResID[i], mNavTitles[i]);
        }
        //设置状态栏相关
        mFragManager = getSupportFragmentManager();
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.StatusBarLightMode(this);
        // Opens on the skill tab; refreshfrag is false because mCurrNavIndex is still -1 and
        // cannot match.
        setTabSelection(0, false);

        //接收IM连接异常的广播
        mDalnorenRongDisconnection = new DalnorenBroadcastUtils(this);
        // Listens for the IM disconnection broadcast; the state code arrives as an int under
        // connection_state inside the data bundle, and a missing intent or bundle is ignored.
        mDalnorenRongDisconnection
                .receiveBroadcast("rongim_disconnection_flag")
                .setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
                    @Override
                    public void receiveReturn(Intent intent) {
                        if (null == intent) {
                            return;
                        }
                        Bundle data = intent.getBundleExtra("data");
                        if (null == data) {
                            return;
                        }
                        int connectionState = data
                                .getInt("connection_state");
                        // Acts only on the kicked-offline state of RongIMClient; every other
                        // connection state is ignored here.
                        if (connectionState == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT.getValue()) {
                            Global.showToast("用户账户在其他设备登录", MainActivity.this);
                            // Clears stored user data, starts the login screen, then finishes
                            // every listed activity, this one included; the login screen is
                            // started before the finishing so the task still has a screen to show.
                            Global.clearAllData(MainActivity.this);
                            //重新登录
                            Intent intentToLogin = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intentToLogin);
                            if (BaseActivity.CONTEXTLIST != null) {
                                for (int i = 0; i < BaseActivity.CONTEXTLIST.size(); i++) {
                                    ((Activity) BaseActivity.CONTEXTLIST.get(i)).finish();
                                }
                                // Emptied after the loop so the finished activities are not
                                // finished again later.
                                BaseActivity.CONTEXTLIST.clear();
                            }
                        }
                    }
                });
        mDalnorenUnreadCount = new DalnorenBroadcastUtils(this);
        // Stores the unread message count from the broadcast, 0 when the key is absent, in
        // Global.mUnreadMsgCount, and pushes it to the me fragment only if that fragment has been
        // created.
        mDalnorenUnreadCount.receiveBroadcast("rong_unread_msg").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
            @Override
            public void receiveReturn(Intent intent) {
                if (null == intent) {
                    return;
                }
                //未读消息数的广播
                Bundle data = intent.getBundleExtra("data");
                Global.mUnreadMsgCount = data.getInt("unreadcount", 0);
                if (null != mMeFrag) {
                    mMeFrag.mUserInfoView.setUnReadCount(Global.mUnreadMsgCount);
                }
            }
        });
    }

    /**
     * 初始化左侧布局控件
     */
    private void initLeftMenu() {
        // Binds the left drawer views and routes the menu entries and the avatar through onClick.
        mTxtLeftFriendsNum = (TextView) findViewById(R.id.tv_left_friends_num);
        mTxtLeftRenQiNum = (TextView) findViewById(R.id.tv_left_menu_renqi_num);
        mTxtLeftName = (TextView) findViewById(R.id.tv_left_drawer_nickname);
        mTxtLeftDaling = (TextView) findViewById(R.id.tv_left_menu_daling_account);
        mTxtLeftEditInfo = (TextView) findViewById(R.id.tv_left_menu_edit_info);
        mTxtLeftShowMe = (TextView) findViewById(R.id.tv_left_menu_show_me);
        mTxtLeftAppSetting = (TextView) findViewById(R.id.tv_left_menu_app_setting);
        mTxtLeftAccoutSafe = (TextView) findViewById(R.id.tv_left_menu_account_safe);
        mTxtLeftFeedback = (TextView) findViewById(R.id.tv_left_menu_feedback);
        mTxtLeftNewmanGuide = (TextView) findViewById(R.id.tv_left_menu_newman_guide);
        mTxtLeftAboutMe = (TextView) findViewById(R.id.tv_left_menu_about_me);
        mTxtLeftLogout = (TextView) findViewById(R.id.tv_left_menu_logout);
        mImageLeftAvatar = (ImageView) findViewById(R.id.image_left_drawerlayout_avatar);
        mImageLeftBg = (ImageView) findViewById(R.id.image_left_menu_bg);
        // The avatar is a square with a side of three elevenths of the screen width; multiplying
        // before dividing keeps integer precision, e.g. for 720 px: 720 * 3 / 11 = 196, while 720
        // / 11 * 3 would give 195.
        LinearLayout.LayoutParams leftDrawerlayoutAvatarParams = new LinearLayout.LayoutParams(Global.screenWidth * 3 / 11, Global.screenWidth * 3 / 11);
        leftDrawerlayoutAvatarParams.gravity = Gravity.CENTER;
        mImageLeftAvatar.setLayoutParams(leftDrawerlayoutAvatarParams);
        mTxtLeftEditInfo.setOnClickListener(this);
        mTxtLeftShowMe.setOnClickListener(this);
        mTxtLeftAppSetting.setOnClickListener(this);
        mTxtLeftAccoutSafe.setOnClickListener(this);
        mTxtLeftFeedback.setOnClickListener(this);
        mTxtLeftNewmanGuide.setOnClickListener(this);
        mTxtLeftAboutMe.setOnClickListener(this);
        mTxtLeftLogout.setOnClickListener(this);
        mImageLeftAvatar.setOnClickListener(this);
    }

    /**
     * 初始化右侧布局控件
     */
    private void initRightMenu() {
        // Binds the right drawer views, sizes the moment avatar and builds the two pages of the
        // pager.
        mTxtRightPairs = (TextView) findViewById(R.id.tv_right_menu_pair_num);
        mTxtRightAllPairs = (TextView) findViewById(R.id.tv_right_menu_all_pairs);
        mTxtRightChat = (TextView) findViewById(R.id.tv_right_menu_chat);
        mImgeRightDynamicAvatar = (ImageView) findViewById(R.id.image_right_menu_dynamic_avatar);
        mImageRightDynamicRemind = (ImageView) findViewById(R.id.image_right_menu_dynamic_remind);
        mRelativeRightMoment = (RelativeLayout) findViewById(R.id.relative_right_menu_moment);
        mViewPagerRight = (ViewPager) findViewById(R.id.viewpager_right_menu);
        mImageRightBg = (ImageView) findViewById(R.id.image_right_menu_bg);
        //设置朋友圈头像大小
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Global.screenWidth / 12, Global.screenWidth / 12);
        mImgeRightDynamicAvatar.setLayoutParams(params);
        // One dp converted to pixels so the border width is the same across screen densities.
        int padding = Global.dipTopx(this, 1.0f);
        mImgeRightDynamicAvatar.setPadding(padding, padding, padding, padding);
        mTxtRightAllPairs.setOnClickListener(this);
        mTxtRightChat.setOnClickListener(this);
        mRelativeRightMoment.setOnClickListener(this);
        // Page 0 is the friend list and page 1 the chat list; the setCurrentItem calls in onClick
        // rely on this order.
        ArrayList<View> views = new ArrayList<>();
        mFriendListView = new FriendListView(this);
        mChatListView = new ChatListView(this);
        // Starting a chat from either list closes the right drawer so the chat is not hidden
        // behind it.
        mFriendListView.setOnStartChatListener(() -> mDrawerLayoutRoot.closeDrawer(Gravity.END));
        mChatListView.setOnStartChatListener(() -> mDrawerLayoutRoot.closeDrawer(Gravity.END));
        views.add(mFriendListView);
        views.add(mChatListView);
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        mViewPagerRight.setAdapter(adapter);

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public void onClick(View v) {
        // Nav icons switch tabs, left drawer entries open web pages, the dialog or the gallery,
        // and right drawer entries switch the pager page or open the moments page.
        switch (v.getId()) {
            case R.id.view_find_skill:
                setTabSelection(0, false);
                break;
            case R.id.view_proposition:
                setTabSelection(1, false);
                break;
            case R.id.view_nav_fabu:
                // The publish icon never calls setTabSelection, so the current tab and the icon
                // selection stay as they were.
                if (null == mFabuPopupwindow) {
                    mFabuPopupwindow = new FabuPopupWindow(MainActivity.this);
                }
                mFabuPopupwindow.showAtLocation(mDrawerLayoutRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mFabuPopupwindow.setWindowAlpha(0.5f, true);
                break;
            case R.id.view_date:
                setTabSelection(3, false);
                break;
            case R.id.view_nav_me:
                setTabSelection(4, false);
                break;
            //左侧抽屉相关
            case R.id.tv_left_menu_edit_info:
                // Without the loaded page map there is no URL to open, so the click does nothing.
                if (Global.H5Map == null) {
                    return;
                }
                String editInfoUrl = Global.H5Map.get("user_edit");
                Intent intent=new Intent(MainActivity.this, WebActivity.class);
                intent.putExtra("url",Global.addTokenAndTime(MainActivity.this,true,editInfoUrl));
                // Goes straight to WebActivity with request code 1013 instead of through
                // intentToWeb, so that onActivityResult can broadcast a user info refresh when the
                // edit page closes.
                startActivityForResult(intent,1013);
                break;
            case R.id.tv_left_menu_show_me:
                intentToWeb("user_xiangwozhanshi");
                break;
            case R.id.tv_left_menu_app_setting:
                intentToWeb("user_setting");
                break;
            case R.id.tv_left_menu_account_safe:
                intentToWeb("anquan");
                break;
            case R.id.tv_left_menu_feedback:
                intentToWeb("suggestion");
                break;
            case R.id.tv_left_menu_newman_guide:
                intentToWeb("xinshouzhiyin");
                break;
            case R.id.tv_left_menu_about_me:
                intentToWeb("about_us");
                break;
            case R.id.tv_left_menu_logout:
                logoutDialog();
                break;
            case R.id.image_left_drawerlayout_avatar:
                openGallery();
                break;
            //右侧抽屉相关
            case R.id.tv_right_menu_all_pairs:
                // The label states and the pager page are set together so the highlighted label
                // always matches the visible list.
                mTxtRightAllPairs.setSelected(true);
                mTxtRightChat.setSelected(false);
                mViewPagerRight.setCurrentItem(0);
                break;
            case R.id.tv_right_menu_chat:
                mTxtRightAllPairs.setSelected(false);
                mTxtRightChat.setSelected(true);
                mViewPagerRight.setCurrentItem(1);
                break;
            case R.id.relative_right_menu_moment:
                intentToWeb("geren_pengyouquan");
                break;
        }
    }

    /**
     * 根据传入的索引来处理点击事件
     *
     * @param index
     */
    private void setTabSelection(int index, boolean refreshfrag) {
        // Skips work when the tab is already shown; refreshfrag true forces a rebuild when the
        // index stays the same but the fragment must change, as the list and map switch callbacks
        // need.
        if (mCurrNavIndex == index && !refreshfrag) {
            return;
        }
        // One transaction hides all created fragments and shows or adds the chosen one, so only
        // one fragment is visible when it commits.
        FragmentTransaction transaction = mFragManager.beginTransaction();
        //先隐藏所有的Fragment
        hideFragments(transaction);
        Bundle bundle = new Bundle();
        switch (index) {
            case 0:
                // Each fragment is created and added once, then only hidden and shown, so its
                // state survives tab switches; the list and map fragment of one tab can both exist
                // at once.
                if (isSkillMapModel) {
                    if (null == mSkillMapFrag) {
                        mSkillMapFrag = new SkillMapFragment();
                        transaction.add(R.id.frame_main_content, mSkillMapFrag);
                        // The listener is set before the commit, so it is in place before the
                        // fragment can call it.
                        mSkillMapFrag.setOnChangeNomalListener(new SkillMapFragment.OnChangeNomalListener() {
                            @Override
                            public void changNomal() {
                                // Clearing the flag first makes the forced call below take the
                                // list branch.
                                isSkillMapModel = false;
                                setTabSelection(0, true);
                            }
                        });
                    } else {
                        transaction.show(mSkillMapFrag);
                    }
                } else {
                    if (null == mSkillFrag) {
                        mSkillFrag = new SkillFragment();
                        transaction.add(R.id.frame_main_content, mSkillFrag);
                        mSkillFrag.setOnChangeMapOrUserInfoListener(new SkillFragment.OnChangeMapOrUserInfoListener() {
                            @Override
                            public void changeMap() {
                                // Setting the flag first makes the forced call below take the map
                                // branch.
                                isSkillMapModel = true;
                                setTabSelection(0, true);
                            }

                            @Override
                            public void changeUserInfo() {
                                // The skill fragment reports changed user info, so both drawers
                                // are filled again from Global.USERINFOMAP.
                                setLeftMenuData();
                                setRightMenuData();
                            }
                        });
                    } else {
                        transaction.show(mSkillFrag);
                    }
                }
                break;
            case 1:
                if (isPropositionMapModel) {
                    if (null == mPropositionMapFrag) {
                        mPropositionMapFrag = new PropositionMapFragment();
                        transaction.add(R.id.frame_main_content, mPropositionMapFrag);
                        mPropositionMapFrag.setOnChangeNomalListener(new PropositionMapFragment.OnChangeNomalListener() {
                            @Override
                            public void changNomal() {
                                isPropositionMapModel = false;
                                setTabSelection(1, true);
                            }
                        });
                    } else {
                        transaction.show(mPropositionMapFrag);
                    }
                } else {
                    if (null == mProPositionFrag) {
                        mProPositionFrag = new ProPositionFragment();
                        transaction.add(R.id.frame_main_content, mProPositionFrag);
                        mProPositionFrag.setOnChangeMapOrUserInfoListener(new ProPositionFragment.OnChangeMapOrUserInfoListener() {
                            @Override
                            public void changeMap() {
                                isPropositionMapModel = true;
                                setTabSelection(1, true);
                            }
                        });
                    } else {
                        transaction.show(mProPositionFrag);
                    }
                }
                break;
            // There is no case 2 or any other index; such an index would only hide every fragment,
            // which is why the publish icon never comes here.
            case 3:
                if (null == mDateFrag) {
                    mDateFrag = new DateFragment();
                    transaction.add(R.id.frame_main_content, mDateFrag);
                } else {
                    transaction.show(mDateFrag);
                }
                break;
            case 4:
                if (null == mMeFrag) {
                    mMeFrag = new MeFragment();
                    // The me fragment's buttons open the left or right drawer, and its refresh
                    // callback fills both drawers again.
                    mMeFrag.setOnLeftOrRightSlideClickListener(new MeFragment.OnLeftOrRightSlideClickListener() {
                        @Override
                        public void onLeftSlideClick() {
                            mDrawerLayoutRoot.openDrawer(Gravity.START);
                        }

                        @Override
                        public void onRightSlideClick() {
                            mDrawerLayoutRoot.openDrawer(Gravity.END);
                        }

                        @Override
                        public void refreshUserInfo() {
                            setLeftMenuData();
                            setRightMenuData();
                        }
                    });
                    transaction.add(R.id.frame_main_content, mMeFrag);
                } else {
                    transaction.show(mMeFrag);
                }
                break;
        }
        transaction.commitAllowingStateLoss();//这句一定要加，否则会出现Can not perform this action after onSaveInstanceState异常
        // Recorded after the commit, so a tapped tab that equals this index returns early next
        // time; the loop then marks only the chosen icon selected.
        mCurrNavIndex = index;
        for (int i = 0, len = mImageRes.length; i < len; i++) {
            if (i == index) {
                mImageRes[i].setSelected(i, true);
            } else {
                mImageRes[i].setSelected(i, false);
            }
        }
    }

    /**
     * 隐藏所有的Fragment
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Every fragment that exists is hidden, list and map alike, since either of a tab's pair
        // may be showing.
        if (null != mSkillFrag) {
            transaction.hide(mSkillFrag);
        }
        if (null != mProPositionFrag) {
            transaction.hide(mProPositionFrag);
        }
        if (null != mDateFrag) {
            transaction.hide(mDateFrag);
        }
        if (null != mMeFrag) {
            transaction.hide(mMeFrag);
        }
        if (null != mSkillMapFrag) {
            transaction.hide(mSkillMapFrag);
        }
        if (null != mPropositionMapFrag) {
            transaction.hide(mPropositionMapFrag);
        }
    }

    /**
     * This runs on every focus change, so the five permissions are requested again each time, all
     * with request code 1, until the user denies one.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Once any request has come back denied, no more requests are made for this screen's
        // lifetime.
        if (isPermissionDenied) {
            return;
        }
        //申请运行时权限
        new RequestPermissionUtils(this)
                .aleraPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
        new RequestPermissionUtils(this)
                .aleraPermission(Manifest.permission.CAMERA, 1);
        new RequestPermissionUtils(this)
                .aleraPermission(Manifest.permission.ACCESS_COARSE_LOCATION, 1);
        new RequestPermissionUtils(this)
                .aleraPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1);
        new RequestPermissionUtils(this)
                .aleraPermission(Manifest.permission.READ_CONTACTS, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any non-granted result sets the flag, whatever the request code; nothing in this class
        // sets it back to false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isPermissionDenied = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guide is set up again on each resume, and the chat list view is told about the
        // resume too.
        showGuidView();
        mChatListView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the null data test below, so the refresh broadcast is sent even when the
        // edit page returns no intent.
        if (requestCode == 1013) {
            //刷新用户信息
            new DalnorenBroadcastUtils(this).sendBroadcast("refresh_userinfo_flag", null);
        }
        // Every case below reads extras from data, so a missing intent ends handling here.
        if (null == data) {
            return;
        }
        String city = null;
        String citycode = null;
        switch (requestCode) {
            // A chosen city for the skill tab is passed to the skill list fragment; an empty city
            // is ignored.
            case 1002:
                city = data.getStringExtra("city");
                citycode = data.getStringExtra("citycode");
                if (!TextUtils.isEmpty(city)) {
                    mSkillFrag.setCurrCity(city, citycode);
                }
                break;
            case 1003:
                city = data.getStringExtra("city");
                citycode = data.getStringExtra("citycode");
                if (!TextUtils.isEmpty(city)) {
                    // A chosen city for the proposition tab goes to whichever fragment the current
                    // mode shows.
                    if (isPropositionMapModel) {
                        mPropositionMapFrag.setCurrCity(city, citycode, true);
                    } else {
                        mProPositionFrag.setCurrCity(city, citycode, true);
                    }
                }
                break;
            // This matches forResult(PictureConfig.CHOOSE_REQUEST) in openGallery.
            case PictureConfig.CHOOSE_REQUEST:   //相册选择结果
                // A cancelled pick leaves selectList untouched; an empty pick shows a failure
                // toast instead of uploading.
                if (resultCode == RESULT_OK) {
                    selectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
                    if (null == selectList || selectList.size() == 0) {
                        Global.showToast("设置头像失败", this);
                    } else {
                        uploadAvatar();
                    }
                }
                break;
        }
        //处理约会界面点赞
        if (resultCode == 1015) {
            //获取点赞结果 true:点赞(已经)     false:取消点赞(已经)
            boolean isLike = data.getBooleanExtra("like", true);
            if (null != mDateFrag) {
                mDateFrag.setLikeOne(isLike);
            }
        }
    }

    /**
     * Empty means no avatar has been loaded yet; only setRightMenuData writes it, and both menu
     * fill methods compare against it.
     */
    private String mCurrAvatar = "";
    /**
     * Last moment avatar URL drawn in the right drawer, so the same image is not loaded again on
     * each refresh.
     */
    private String mMomentNewestAvatar = "";

    /**
     * Looks up key in Global.H5Map; a missing, empty or "#" URL does nothing, URLs with the
     * open_tabview prefix open a tabbed page built from JSON, and any other URL opens in
     * WebActivity.
     */
    private void intentToWeb(String key) {
        if (Global.H5Map == null) {
            return;
        }
        String url = Global.H5Map.get(key);
        if (TextUtils.isEmpty(url) || url.equals("#")) {
            return;
        }
        if (url.startsWith("http://dalnoren-app/open_tabview?")) {
            // Takes everything after the first question mark as JSON, e.g. a query of
            // {"title":"A","content":...} parses to a bean with title A.
            String json = url.substring(url.indexOf("?") + 1, url.length());
            H5TabViewBean tabView = new Gson().fromJson(json, H5TabViewBean.class);
            // The tabbed page needs both a title and content; without either nothing opens.
            if (TextUtils.isEmpty(tabView.title) || tabView.content == null) {
                return;
            }
            Intent intent = new Intent(this, TabViewWebActivity.class);
            intent.putExtra("title", tabView.title);
            intent.putExtra("data", tabView.content);
            startActivity(intent);
        } else {
            // Plain pages get the URL passed through Global.addTokenAndTime before opening.
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", Global.addTokenAndTime(this, true, url));
            startActivity(intent);
        }
    }

    /**
     * Filled by onActivityResult from the gallery result and read by uploadAvatar, which uses only
     * its first item.
     */
    private ArrayList<LocalMedia> selectList = new ArrayList<>();//存放图片地址

    // 进入相册
    private void openGallery() {
        // Opens the picker for one image, cropped to a 1:1 square and compressed; the result comes
        // back with code PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 只选图片
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewImage(true)// 是否可预览图片
                .compressGrade(3)// 压缩规则
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .compressMode(2)// 压缩模式
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .withAspectRatio(1, 1)//裁剪比例，单选，1:1
                .showCropFrame(false)
                .showCropGrid(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * 文件上传
     */
    public void uploadAvatar() {
        // Uses the first picked item and prefers the compressed file, then the cropped file, then
        // the original path, matching the compress and crop options set in openGallery.
        LocalMedia media = selectList.get(0);
        String avatarPath;
        if (media.isCompressed()) {
            avatarPath = media.getCompressPath();
        } else {
            if (media.isCut()) {
                avatarPath = media.getCutPath();
            } else {
                avatarPath = media.getPath();
            }
        }
        // Uploads the file with a progress dialog; on success the fileurl from the response map is
        // passed to modifyAvatar, while errors and failures are left without handling.
        MyBasePresenter.getInstance(this).progressShow(true, "上传中...").
                uploadSingleFile(new File(avatarPath), new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean data) {
                        Map<String, String> res = (Map<String, String>) data.response;
                        String fileurl = res.get("fileurl");
                        modifyAvatar(fileurl);

                    }

                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onFailure(BaseDataBean data) {

                    }
                });
    }

    /***
     * 修改头像
     */
    private void modifyAvatar(String newAvatar) {
        // Sends a field and value pair naming avatar as the field and the uploaded file URL as its
        // value.
        Map<String, String> modifyAvatarMap = new HashMap<>();
        modifyAvatarMap.put("field", "avatar");
        modifyAvatarMap.put("value", newAvatar);
        MyBasePresenter.getInstance(this)
                .progressShow(false, getResources().getString(R.string.loading))
                .addRequestParams(modifyAvatarMap).modifyAvatar(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                //修改头像成功后刷新技能界面
                mSkillFrag.getUserInfo();
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onFailure(BaseDataBean data) {

            }
        });


    }

    /**
     * 设置左侧菜单的数据
     */
    public void setLeftMenuData() {
        //头像
        String avatarUrl = (String) Global.USERINFOMAP.get("avatar_url");
        //判断url是否已经被加载过,如果不同则重新加载，否则不进行加载
        if (TextUtils.isEmpty(mCurrAvatar) || !TextUtils.equals(avatarUrl, mCurrAvatar)) {
            // Loads the avatar into both the blurred background and the round image only when it
            // differs from mCurrAvatar or none is loaded yet; mCurrAvatar is left for
            // setRightMenuData to update.
            GlideApp.with(this).load(avatarUrl).into(mImageLeftBg);
            GlideApp.with(this).load(avatarUrl).transform(new GlideCircleTransform(this))
                    .error(R.mipmap.pic_default_avatar_icon).placeholder(R.mipmap.pic_default_avatar_icon)
                    .into(mImageLeftAvatar);
        }

        //好友数
        String friends = (String) Global.USERINFOMAP.get("friends");
        // Missing or empty counts show as 0 instead of blank text.
        if (TextUtils.isEmpty(friends)) {
            mTxtLeftFriendsNum.setText("0");
        } else {
            mTxtLeftFriendsNum.setText(friends);
        }

        //人气
        String likeds = (String) Global.USERINFOMAP.get("likeds");
        if (TextUtils.isEmpty(likeds)) {
            mTxtLeftRenQiNum.setText("0");
        } else {
            mTxtLeftRenQiNum.setText(likeds);
        }
        // Nickname and account number are shown as stored, with no default.
        mTxtLeftName.setText((String) Global.USERINFOMAP.get("nickname"));
        mTxtLeftDaling.setText((String) Global.USERINFOMAP.get("dalingno"));
    }

    /**
     * 设置右侧菜单的数据
     */
    private void setRightMenuData() {
        String avatarUrl = (String) Global.USERINFOMAP.get("avatar_url");
        // Updates mCurrAvatar when the URL changes, which is why setLeftMenuData must run before
        // this on every refresh.
        if (TextUtils.isEmpty(mCurrAvatar) || !TextUtils.equals(avatarUrl, mCurrAvatar)) {
            mCurrAvatar = avatarUrl;
            GlideApp.with(this).load(mCurrAvatar)
                    .into(mImageRightBg);
        }
        //好友数
        String friends = (String) Global.USERINFOMAP.get("friends");
        // The pair label appends the count, e.g. friends 5 gives 5个配对, and an empty count gives
        // 0个配对.
        if (TextUtils.isEmpty(friends)) {
            mTxtRightPairs.setText("0个配对");
        } else {
            mTxtRightPairs.setText(friends + "个配对");
        }
        // No newdynamic map or no avatar in it hides both moment views; a new avatar shows the
        // avatar view with the reminder still hidden, and an unchanged avatar leaves the views as
        // they were.
        Map dynamicMap = (Map) Global.USERINFOMAP.get("newdynamic");
        if (dynamicMap == null) {
            mImgeRightDynamicAvatar.setVisibility(View.INVISIBLE);
            mImageRightDynamicRemind.setVisibility(View.INVISIBLE);
        } else {
            if (TextUtils.isEmpty((String) dynamicMap.get("avatar"))) {
                mImgeRightDynamicAvatar.setVisibility(View.INVISIBLE);
                mImageRightDynamicRemind.setVisibility(View.INVISIBLE);
            } else {
                if (!TextUtils.equals((String) dynamicMap.get("avatar"), mMomentNewestAvatar)) {
                    mImgeRightDynamicAvatar.setVisibility(View.VISIBLE);
                    mImageRightDynamicRemind.setVisibility(View.INVISIBLE);
                    GlideApp.with(this).load(dynamicMap.get("avatar")).transform(new GlideCircleTransform(this))
                            .error(R.mipmap.pic_default_avatar_icon).placeholder(R.mipmap.pic_default_avatar_icon)
                            .into(mImgeRightDynamicAvatar);
                    // Recorded after loading so the next refresh with the same avatar skips the
                    // reload.
                    mMomentNewestAvatar = (String) dynamicMap.get("avatar");
                }
            }
        }
    }

    /**
     * Builds the guide under the label page as a chain of seven layouts; the first five each
     * highlight one nav icon in bar order, the last two have no highlight, and the final page can
     * be dismissed by tapping anywhere.
     */
    public void showGuidView() {
        //新手引导
        NewbieGuide.with(this)
                .setLabel("page")
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {
                        Log.e("引导图", "NewbieGuide onShowed: ");
                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        Log.e("引导图", "NewbieGuide onRemoved: ");
                    }
                })
                .setOnPageChangedListener(new OnPageChangedListener() {
                    @Override
                    public void onPageChanged(int page) {
                        Log.e("引导图", "NewbieGuide  onPageChanged: " + page);
                    }
                })
                .alwaysShow(false)//总是显示，调试时可以打开
                .addHighLight(mImageSkill)
                .setLayoutRes(R.layout.view_guide_skill_1)
                .fullScreen(true)
                .asPage()
                .addHighLight(mImageProPosition)
                .setLayoutRes(R.layout.view_guide_proposition_2)
                .asPage()
                .addHighLight(mImageFabu)
                .setLayoutRes(R.layout.view_guide_publish_3)
                .asPage()
                .addHighLight(mImageDate)
                .setLayoutRes(R.layout.view_guide_date_4)
                .asPage()
                .addHighLight(mImageMe)
                .setLayoutRes(R.layout.view_guide_me_5)
                .asPage()
                .setLayoutRes(R.layout.view_guide_me_6)
                .asPage()
                .setLayoutRes(R.layout.view_guide_label_7)
                .setEveryWhereCancelable(true)
                .fullScreen(true)
                .show();
    }

    /**
     * Confirming clears stored data, starts the login screen and finishes every listed activity,
     * in the same order as the kicked-offline handler; cancel only closes the dialog.
     */
    public void logoutDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setMessage(getResources().getString(R.string.log_out_remind));
        build.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Global.clearAllData(MainActivity.this);
                //重新登录
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                if (BaseActivity.CONTEXTLIST != null) {
                    for (int i = 0; i < BaseActivity.CONTEXTLIST.size(); i++) {
                        ((Activity) BaseActivity.CONTEXTLIST.get(i)).finish();
                    }
                    BaseActivity.CONTEXTLIST.clear();
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), null);
        build.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the left drawer first, then the right drawer; with both closed the task
        // moves to the background, so this activity stays alive instead of finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayoutRoot.isDrawerOpen(Gravity.START)) {
                mDrawerLayoutRoot.closeDrawer(Gravity.START);
                return true;
            } else if (mDrawerLayoutRoot.isDrawerOpen(Gravity.END)) {
                mDrawerLayoutRoot.closeDrawer(Gravity.END);
                return true;
            } else {
                moveTaskToBack(false);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters this screen's two receivers and the chat views' receivers, each checked for
        // null because any of them may never have been created.
        super.onDestroy();
        //注销IM连接异常广播
        if (null != mDalnorenRongDisconnection) {
            mDalnorenRongDisconnection.unregisterBroadcast();
        }
        //注销未读消息广播
        if (null != mDalnorenUnreadCount) {
            mDalnorenUnreadCount.unregisterBroadcast();
        }
        //注销Chat模块
        if (null != mFriendListView && null != mFriendListView.mRefreshFriendsListBroadcast) {
            mFriendListView.mRefreshFriendsListBroadcast.unregisterBroadcast();
        }
        if (null != mChatListView) {
            if (null != mChatListView.mSendMsgRefreshBroadcast) {
                mChatListView.mSendMsgRefreshBroadcast.unregisterBroadcast();
            }
            if (null != mChatListView.mReceiveRefreshBroadcast) {
                mChatListView.mReceiveRefreshBroadcast.unregisterBroadcast();
            }
            if (null != mChatListView.mRefreshConversationList) {
                mChatListView.mRefreshConversationList.unregisterBroadcast();
            }
            if (null != mChatListView.mRefreshOneUnReadState) {
                mChatListView.mRefreshOneUnReadState.unregisterBroadcast();
            }
        }
    }
}

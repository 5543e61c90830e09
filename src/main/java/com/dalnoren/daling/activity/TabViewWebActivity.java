package com.dalnoren.daling.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalnoren.daling.R;
import com.dalnoren.daling.adapter.ViewPagerAdapter;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.MyWebView;
import com.dalnoren.daling.view.OptionOfToolBar;

import java.util.ArrayList;
import java.util.Map;

/**
 * Web pages in tabs. Extras: "title" (toolbar title), "data" (ArrayList of maps, one page each:
 * "title" names the tab, "url" is the page), and optionally "userid" and "ismyself", which are
 * added to every page URL as userid=..&ismyself=1|0. The page URLs then go through
 * Global.addTokenAndTime. The UI is built in code: toolbar, tab strip, and a pager of MyWebViews.
 */
public class TabViewWebActivity extends BaseToolBarActivity {
    private String mTitle = "";
    private LinearLayout mLinearRoot;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<View> mPageViews = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * There is no layout file: BaseToolBarActivity's setContentView(getLayoutId()) builds the
     * views here, the toolbar under the id the base class looks up.
     */
    @Override
    public void setContentView(int layoutResID) {
        mLinearRoot = new LinearLayout(this);
        mLinearRoot.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar_base_activity);
        mLinearRoot.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTabLayout = new TabLayout(this);
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.yellow_1));
        mTabLayout.setTabTextColors(getResources().getColor(R.color.text_color_3), getResources().getColor(R.color.text_color_1));
        mLinearRoot.addView(mTabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mViewPager = new ViewPager(this);
        mViewPager.setId(View.generateViewId());
        mLinearRoot.addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(mLinearRoot);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getIntent().getStringExtra("title");
        ArrayList<Map<String, Object>> pages = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("data");
        ArrayList<String> titles = new ArrayList<>();
        if (pages != null) {
            for (Map<String, Object> page : pages) {
                MyWebView webView = new MyWebView(this);
                webView.setRootView(mLinearRoot);
                String url = page.get("url") == null ? "" : page.get("url") + "";
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(pageUrl(url));
                }
                mPageViews.add(webView);
                titles.add(page.get("title") == null ? "" : page.get("title") + "");
            }
        }
        mViewPager.setAdapter(new ViewPagerAdapter(mPageViews, titles));
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(titles.size() > 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
    }

    private String pageUrl(String url) {
        String userId = getIntent().getStringExtra("userid");
        boolean added = false;
        if (!TextUtils.isEmpty(userId)) {
            url += (url.contains("?") ? "&" : "?") + "userid=" + userId;
            added = true;
        }
        if (getIntent().hasExtra("ismyself")) {
            url += (url.contains("?") ? "&" : "?") + "ismyself=" + (getIntent().getBooleanExtra("ismyself", true) ? "1" : "0");
            added = true;
        }
        return Global.addTokenAndTime(this, !added, url);
    }

    @Override
    public void toolbarOption(OptionOfToolBar toolbarOption) {
        toolbarOption.titleStyle = R.style.ToolbarTitle;
        if (TextUtils.isEmpty(toolbarOption.title)) {
            toolbarOption.title = mTitle;
        }
        super.toolbarOption(toolbarOption);
        setToolbarBg(R.color.colorPrimary);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A page opened from a tab asks for a reload of the tab when it closes.
        if (resultCode == 1011 && mViewPager.getCurrentItem() < mPageViews.size()) {
            ((MyWebView) mPageViews.get(mViewPager.getCurrentItem())).reLoadUrl();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (View view : mPageViews) {
            ((MyWebView) view).unRegisterBroadcast();
        }
    }
}

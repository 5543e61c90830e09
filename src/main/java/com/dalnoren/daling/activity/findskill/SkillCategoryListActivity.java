/*
 * Shows a paged list of skills for one category, for a search term, or for the recommended set,
 * with an order popup and a price filter popup above the list. onCreate reads the launch extras,
 * and those extras decide which request parameters getSkillList sends. The popup callbacks update
 * the shared fields mOrder, mCurrOrderIndex, mLowPrice and mHighPrice, reset mCurrPage to 1, and
 * reload. Pull-to-refresh and load-more both go through getSkillList: a refresh replaces the
 * adapter's rows and a load-more appends to them. initView has to run before the first request,
 * because the response callbacks use mAdapter and myRecyclerView.
 */
package com.dalnoren.daling.activity.findskill;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.activity.SearchActivity;
import com.dalnoren.daling.adapter.findskill.FindSkillAdapter;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.view.MyRecyclerView;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.dalnoren.daling.view.findskill.FilterPopupwindow;
import com.dalnoren.daling.view.findskill.OrderPopupwindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 技能分类列表
 */
public class SkillCategoryListActivity extends BaseToolBarActivity implements View.OnClickListener {
    private RelativeLayout mRelativeOrder;
    private RelativeLayout mRelativeFilter;
    private TextView mTxtOrder;
    private TextView mTxtFilter;
    private View mEmptyView;
    private FrameLayout mFrameLayout;
    private MyRecyclerView myRecyclerView;

    /**
     * Each entry holds a "title" that the popup and the order button display, and an "id" that is
     * sent as the order parameter. It is filled once by initFilterData, and its positions are what
     * mCurrOrderIndex indexes.
     */
    private ArrayList<Map<String, String>> mOrderList = new ArrayList<>(); // 排序信息列表
    /**
     * Passed to the order popup to mark the selected entry, and read on dismiss to set the button
     * label. Its start value 0 matches mOrder "1", which is the first entry's id.
     */
    private int mCurrOrderIndex = 0; // 当前排序位置
    /**
     * An empty string means no lower bound, because getSkillList sends start_range only when this
     * is non-empty.
     */
    private String mLowPrice = ""; // 技能最低价
    /**
     * An empty string means no upper bound, because end_range is sent only when this is non-empty.
     */
    private String mHighPrice = ""; // 技能最高价
    private String mTitle = "";
    private String mCategoryId = ""; // 技能分类id
    private String mSearchContent = "";
    /**
     * Starts as the id of the first order entry, so the first request uses the same order the
     * popup shows as selected.
     */
    private String mOrder = "1"; // 排序方式

    /**
     * The page to request. It is set to 1 for a refresh or a new filter, raised by one before each
     * load-more, and lowered again when a load-more fails or returns no rows.
     */
    private int mCurrPage = 1;
    private RelativeLayout mRelativePopBg;
    private OrderPopupwindow mOrderPopupwindow;
    private FilterPopupwindow mFilterPopupwindow;
    private RelativeLayout mRelativeHeaderRoot;

    /**
     * When this is true and there is no search text, the request sends is_rec and skips the
     * location, category and price parameters.
     */
    private boolean isFromRecomd = false;

    private FindSkillAdapter mAdapter;
    private View mHeaderView;

    /**
     * Holds only the rows from the most recent response, not the whole list. The adapter keeps the
     * accumulated rows.
     */
    private ArrayList<Map<String, Object>> mSkillList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_skill_category_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getIntent().getStringExtra("title");
        mCategoryId = getIntent().getStringExtra("categoryid");
        mSearchContent = getIntent().getStringExtra("searchcontent");
        isFromRecomd = getIntent().getBooleanExtra("recomd", false);

        // A search launch shows the search text as the title instead of the category title.
        if (!TextUtils.isEmpty(mSearchContent)) {
            mTitle = mSearchContent;
        }
        initView();
        initFilterData();
        // Shows the refresh indicator for the first load, which then fetches page 1 and replaces
        // the list.
        myRecyclerView.setRefreshing(true);
        getSkillList(true);
    }

    /**
     * Binds the views, sets up the list with its adapter, empty view and header, and connects the
     * refresh and load-more callbacks to getSkillList.
     */
    private void initView() {
        mRelativeOrder = (RelativeLayout) findViewById(R.id.relative_skill_category_list_order);
        mRelativeFilter = (RelativeLayout) findViewById(R.id.relative_skill_category_list_filter);
        mTxtOrder = (TextView) findViewById(R.id.tv_skill_category_list_order);
        mTxtFilter = (TextView) findViewById(R.id.tv_skill_category_list_filter);
        mEmptyView = findViewById(R.id.tv_skill_category_list_emptyview);
        mFrameLayout = (FrameLayout) findViewById(R.id.framelayout_skill_category);
        myRecyclerView = (MyRecyclerView) findViewById(R.id.recyclerview_skill_category_list);
        mRelativePopBg = (RelativeLayout) findViewById(R.id.relative_skill_category_list_popupwindow_bg);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        myRecyclerView.setEnabled(false);
        myRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new FindSkillAdapter(this);
        myRecyclerView.setAdapter(mAdapter);
        myRecyclerView.setEmptyView(mEmptyView);

        // headerRoot
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.view_skill_category_list_header, null);
        mRelativeHeaderRoot = (RelativeLayout) mHeaderView.findViewById(R.id.relative_skill_category_list_header_root);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mRelativeHeaderRoot.setLayoutParams(layoutParams);

        myRecyclerView.addHeaderView(mHeaderView);
        mRelativeOrder.setOnClickListener(this);
        mRelativeFilter.setOnClickListener(this);

        // A refresh goes back to page 1 and passes true so the rows are replaced. A load-more
        // moves to the next page and passes false so the rows are appended.
        myRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCurrPage = 1;
                getSkillList(true);
            }

            @Override
            public void onLoadMore() {
                mCurrPage++;
                getSkillList(false);
            }
        });
    }

    @Override
    public void toolbarOption(OptionOfToolBar optionOfToolBar) {
        optionOfToolBar.title = mTitle;
        super.toolbarOption(optionOfToolBar);
        setToolbarRightImageView(R.mipmap.pic_search_big_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SkillCategoryListActivity.this, SearchActivity.class);
                intent.putExtra("skillOrPropositionType", 0);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_skill_category_list_order:
                mTxtOrder.setTextColor(ContextCompat.getColor(this, R.color.yellow_1));
                Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.pic_arrow_yellow_up_icon);
                // setCompoundDrawables does not size the drawable itself, so the bounds are set to
                // its intrinsic minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTxtOrder.setCompoundDrawables(null, null, drawable, null);
                showOrderPopupwindow();
                break;

            case R.id.relative_skill_category_list_filter:
                mTxtFilter.setTextColor(ContextCompat.getColor(this, R.color.yellow_1));
                Drawable drawable1 = ContextCompat.getDrawable(this, R.mipmap.pic_arrow_yellow_up_icon);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                mTxtFilter.setCompoundDrawables(null, null, drawable1, null);
                showPriceFilterPopupwindow();
                break;
        }
    }

    /**
     * Appends seven order entries with ids "1" to "7" in display order. It is called once from
     * onCreate, and a second call would add duplicate entries.
     */
    public void initFilterData() {  // 初始化排序数据
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("title", "智能排序");
        map1.put("id", "1");
        mOrderList.add(map1);

        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("title", "离我最近");
        map2.put("id", "2");
        mOrderList.add(map2);

        Map<String, String> map3 = new HashMap<String, String>();
        map3.put("title", "价格最低");
        map3.put("id", "3");
        mOrderList.add(map3);

        Map<String, String> map4 = new HashMap<String, String>();
        map4.put("title", "价格最高");
        map4.put("id", "4");
        mOrderList.add(map4);

        Map<String, String> map5 = new HashMap<String, String>();
        map5.put("title", "最新发布");
        map5.put("id", "5");
        mOrderList.add(map5);

        Map<String, String> map6 = new HashMap<String, String>();
        map6.put("title", "销量最高");
        map6.put("id", "6");
        mOrderList.add(map6);

        Map<String, String> map7 = new HashMap<String, String>();
        map7.put("title", "评价最高");
        map7.put("id", "7");
        mOrderList.add(map7);
    }

    private void showOrderPopupwindow() { // 显示排序列表Popupwindow
        // Shows the dimming overlay while the popup is open. The dismiss listener hides it again.
        mRelativePopBg.setVisibility(View.VISIBLE);
        // A new popup is built on every tap and is given the current index, so it opens with the
        // active order marked.
        mOrderPopupwindow = new OrderPopupwindow(this, Global.screenWidth, 0, mOrderList, mCurrOrderIndex);
        mOrderPopupwindow.showAsDropDown(mRelativeOrder, 0, 0);
        mOrderPopupwindow.setOnTextSeclectedListener(new OrderPopupwindow.OnTextSeclectedListener() {
            @Override
            public void textSelected(int index) {
                // Choosing an order stores both its position, used for the label, and its id, used
                // for the request, then reloads from page 1.
                mCurrOrderIndex = index;
                mOrder = mOrderList.get(index).get("id");
                mCurrPage = 1;
                getSkillList(true);
            }
        });
        mOrderPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mRelativePopBg.setVisibility(View.GONE);
                mTxtOrder.setTextColor(ContextCompat.getColor(SkillCategoryListActivity.this, R.color.text_color_1));
                Drawable drawable = ContextCompat.getDrawable(SkillCategoryListActivity.this, R.mipmap.pic_arrow_black_down_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTxtOrder.setCompoundDrawables(null, null, drawable, null);
                // The label is set on dismiss from mCurrOrderIndex, so it shows whichever order is
                // in effect, even if nothing new was chosen.
                mTxtOrder.setText(mOrderList.get(mCurrOrderIndex).get("title"));
            }
        });
    }

    private void showPriceFilterPopupwindow() {
        mRelativePopBg.setVisibility(View.VISIBLE);
        // The popup is as tall as mFrameLayout's measured height and is pre-filled with the
        // current price bounds.
        mFilterPopupwindow = new FilterPopupwindow(this, Global.screenWidth, mFrameLayout.getMeasuredHeight(), mLowPrice, mHighPrice);
        mFilterPopupwindow.showAsDropDown(mRelativeFilter, 0, 1);
        mFilterPopupwindow.setOnPriceSettedListener(new FilterPopupwindow.OnPriceSettedListener() {
            @Override
            public void priceSetted(String lowPrice, String highPrice) {
                // The prices are stored as given. For example, low "50" with high "" sends only
                // start_range=50 on the next request.
                mLowPrice = lowPrice;
                mHighPrice = highPrice;
                mCurrPage = 1;
                getSkillList(true);
            }
        });

        mFilterPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mRelativePopBg.setVisibility(View.GONE);
                mTxtFilter.setTextColor(ContextCompat.getColor(SkillCategoryListActivity.this, R.color.text_color_1));
                Drawable drawable = ContextCompat.getDrawable(SkillCategoryListActivity.this, R.mipmap.pic_arrow_black_down_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTxtFilter.setCompoundDrawables(null, null, drawable, null);
            }
        });
    }

    /**
     * Builds the parameters in priority order. Search text sends only keywords. Otherwise, a
     * recommendation launch sends only is_rec=1. Otherwise, the request sends location, category
     * and price bounds when each is available. The city, order and page parameters are always
     * added.
     */
    public void getSkillList(final boolean isPullRefresh) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(mSearchContent)) {
            params.put("keywords", mSearchContent);
        } else {
            if (isFromRecomd) {
                params.put("is_rec", "1");
            } else {
                // Coordinates are sent only when Global.checkoutIfLocationCity accepts the located
                // city code against the current skill city code, and both latitude and longitude
                // are non-zero. A latitude of 0 leaves both out.
                if (Global.checkoutIfLocationCity(Global.locationCityAdcode, Global.mCurrSkillCityCode) && Global.mCurrLat != 0 && Global.mCurrLng != 0) {
                    params.put("lat", Global.mCurrLat + "");
                    params.put("lng", Global.mCurrLng + "");
                }
                if (!TextUtils.isEmpty(mCategoryId)) {
                    params.put("serve_type", mCategoryId);
                }
                if (!TextUtils.isEmpty(mLowPrice)) {
                    params.put("start_range", mLowPrice);
                }
                if (!TextUtils.isEmpty(mHighPrice)) {
                    params.put("end_range", mHighPrice);
                }
            }
        }
        params.put("city", Global.mCurrSkillCityCode);
        params.put("order", mOrder);
        params.put("page", mCurrPage + "");

        MyBasePresenter.getInstance(this).progressShow(false, getResources().getString(R.string.loading)).addRequestParams(params).getSkillList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                // On a refresh the old rows are cleared first, so the page-1 result replaces them
                // instead of being appended.
                if (isPullRefresh) {
                    mAdapter.clearList();
                }

                // The response is cast to a list of row maps without a check.
                mSkillList = (ArrayList<Map<String, Object>>) data.response;
                if (mSkillList != null && mSkillList.size() > 0) {
                    // Appends when rows are already shown. Otherwise, for example right after a
                    // refresh cleared the list, it sets the rows as the new list.
                    if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                        mAdapter.addList(mSkillList);
                    } else {
                        mAdapter.setList(mSkillList);
                    }
                } else {
                    // An empty page steps mCurrPage back so the next load-more asks for the same
                    // page again. For example, an empty page 3 leaves 2, and the next scroll asks
                    // for 3. An empty refresh drops the page from 1 to 0, so the next load-more
                    // asks for page 1.
                    mCurrPage--;
                    myRecyclerView.onLoadComplete();
                }
                myRecyclerView.onLoadCompleted();
            }


            @Override
            public void onFailure(BaseDataBean data) {
                // Undo the page increment made by load-more, so a failed page is requested again
                // on the next scroll. A refresh made no increment: it stays at page 1.
                if (!isPullRefresh) mCurrPage--;
                myRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String error) {
                // Same rollback as in onFailure: only a load-more had raised the page.
                if (!isPullRefresh) mCurrPage--;
                myRecyclerView.onLoadComplete();
            }
        });
    }

}

/*
 * Shows the results of a keyword search as a list that the user can re-sort through a drop-down of
 * three orders. onCreate reads the keyword from the "searchcontent" extra, builds the views and
 * asks for the first page. Choosing an order in the popup stores its id in mOrder and reloads from
 * page 1. getPropositionList sends the page, the current city from Global, the keyword and the
 * order through MyBasePresenter, then either replaces or extends the adapter's list. mCurrPage is
 * shared by the request and its callbacks.
 */
package com.dalnoren.daling.activity.proposition;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.adapter.proposition.PropositionListAdapter;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.view.MyRecyclerView;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.dalnoren.daling.view.findskill.OrderPopupwindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PropositionListActivity extends BaseToolBarActivity implements View.OnClickListener {
    private RelativeLayout mRelativeOrder;
    private TextView mTxtOrder;
    private MyRecyclerView myRecyclerView;
    private PropositionListAdapter mAdapter;
    private RelativeLayout mRelativePopBg;
    private TextView mTxtEmptyView;
    /**
     * If the intent has no "searchcontent" extra, getStringExtra returns null, which then replaces
     * this empty default and goes out as the title and the "keywords" value.
     */
    private String mTitle = "";             //主题（搜索关键字）
    /**
     * Each entry maps "title" to the text shown in the popup and "id" to the value sent as
     * "order". The popup position indexes this list, so position 1 gives order "2".
     */
    private ArrayList<Map<String, String>> mOrderList = new ArrayList<>();
    private OrderPopupwindow mOrderPopupwindow;
    /**
     * Index into mOrderList of the active order. It is given to each new popup and used by
     * onDismiss to reset the label text.
     */
    private int mCurrOrderIndex = 0;
    private int mCurrPage = 1;
    private String mOrder = "1";           //默认1：智能排序，2：离我最近，3：发布最新

    @Override
    protected int getLayoutId() {
        return R.layout.activity_proposition_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getIntent().getStringExtra("searchcontent");
        initView();
        // Shows the loading state before the first request; each callback of getPropositionList
        // ends it with onLoadComplete.
        myRecyclerView.setRefreshing(true);
        getPropositionList(true);
    }

    private void initView() {
        mRelativeOrder = (RelativeLayout) findViewById(R.id.relative_proposition_list_order);
        mTxtOrder = (TextView) findViewById(R.id.tv_proposition_list_order);
        myRecyclerView = (MyRecyclerView) findViewById(R.id.recyclerview_proposition_list);
        mRelativePopBg = (RelativeLayout) findViewById(R.id.relative_proposition_list_popupwindow_bg);
        mTxtEmptyView = (TextView) findViewById(R.id.tv_proposition_list_emptyview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // The manager must be set before the adapter so the list can lay out its rows.
        myRecyclerView.setEnabled(false);
        myRecyclerView.setLayoutManager(manager);
        mAdapter = new PropositionListAdapter(this);
        myRecyclerView.setAdapter(mAdapter);
        // An empty adapter, including one cleared by a refresh that returns nothing, shows this
        // text view instead of rows.
        myRecyclerView.setEmptyView(mTxtEmptyView);
        mRelativeOrder.setOnClickListener(this);
        Map<String, String> map1 = new HashMap<>();
        map1.put("title", "智能排序");
        map1.put("id", "1");      //1：智能排序，2：离我最近，3：发布时间
        mOrderList.add(map1);
        Map<String, String> map2 = new HashMap<>();
        map2.put("title", "离我最近");
        map2.put("id", "2");
        mOrderList.add(map2);
        Map<String, String> map3 = new HashMap<>();
        map3.put("title", "最新发布");
        map3.put("id", "3");
        mOrderList.add(map3);
        // Both callbacks only end the loading indicator; neither asks for data, so pulling or
        // scrolling to the end does not fetch another page.
        myRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myRecyclerView.onLoadComplete();
            }

            @Override
            public void onLoadMore() {
                myRecyclerView.onLoadComplete();
            }
        });
    }

    @Override
    public void toolbarOption(OptionOfToolBar option) {
        // The toolbar title is set to the search keyword before the base class applies the
        // options.
        option.title = mTitle;
        super.toolbarOption(option);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_proposition_list_order:
                // While the popup is open the label turns yellow with an up arrow; onDismiss
                // restores the colour and the down arrow.
                mTxtOrder.setTextColor(ContextCompat.getColor(this, R.color.yellow_1));
                Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.pic_arrow_yellow_up_icon);
                // setCompoundDrawables draws with the drawable's existing bounds, so they are set
                // to its own size first; without this the arrow would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTxtOrder.setCompoundDrawables(null, null, drawable, null);
                showOrderPopupwindow();
                break;
        }
    }

    private void showOrderPopupwindow() {
        mRelativePopBg.setVisibility(View.VISIBLE);
        // A new popup is built on every click with the current index, and its listeners are
        // attached again below.
        mOrderPopupwindow = new OrderPopupwindow(this, Global.screenWidth, 0, mOrderList, mCurrOrderIndex);
        mOrderPopupwindow.showAsDropDown(mRelativeOrder, 0, 0);
        mOrderPopupwindow.setOnTextSeclectedListener(new OrderPopupwindow.OnTextSeclectedListener() {
            @Override
            public void textSelected(int position) {
                mCurrOrderIndex = position;
                // The chosen position gives the order id, for example position 2 gives "3", and
                // the list is reloaded from page 1 under the new order.
                mOrder = mOrderList.get(position).get("id");
                getPropositionList(true);
            }
        });
        mOrderPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mRelativePopBg.setVisibility(View.GONE);
                mTxtOrder.setTextColor(ContextCompat.getColor(PropositionListActivity.this, R.color.text_color_1));
                Drawable d = ContextCompat.getDrawable(PropositionListActivity.this, R.mipmap.pic_arrow_black_down_icon);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                mTxtOrder.setCompoundDrawables(null, null, d, null);
                // The label shows the title of the chosen order, or of the previous one if the
                // popup closed without a selection.
                mTxtOrder.setText(mOrderList.get(mCurrOrderIndex).get("title"));
            }
        });
    }

    /**
     * With isPullRefresh true, page 1 is asked for and old items are cleared before the response
     * is applied. Otherwise results are appended.
     */
    public void getPropositionList(final boolean isPullRefresh) {
        if (isPullRefresh) {
            // A refresh always asks for page 1; otherwise the current mCurrPage is sent unchanged.
            mCurrPage = 1;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", "" + mCurrPage);
        params.put("city", Global.mCurrPropositionCityCode);
        params.put("keywords", mTitle);
        params.put("order", mOrder);
        MyBasePresenter.getInstance(this)
                .progressShow(false, getResources().getString(R.string.loading))
                .addRequestParams(params)
                .getPropositionList(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean data) {
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) data.response;
                        if (isPullRefresh) {
                            // Clearing happens before the empty check, so a refresh with no
                            // results leaves the list empty and the empty view shows.
                            mAdapter.clearList();
                        }
                        if (list == null || list.size() <= 0) {
                            // An empty or missing page steps the page counter back by one.
                            mCurrPage--;
                            myRecyclerView.onLoadComplete();
                            return;
                        }
                        // An empty adapter takes the list as is; a non-empty one appends it after
                        // the rows already shown.
                        if (mAdapter.getList() == null || mAdapter.getList().size() <= 0) {
                            mAdapter.setList(list);
                        } else {
                            mAdapter.addList(list);
                        }
                        myRecyclerView.onLoadComplete();
                    }

                    @Override
                    public void onFailure(BaseDataBean failureBaseDataBean) {
                        // A refresh asked for page 1 and keeps it; a failed load-more is asked for again.
                        if (!isPullRefresh) mCurrPage--;
                        myRecyclerView.onLoadComplete();
                    }

                    @Override
                    public void onError(String error) {
                        // Same rule as onFailure: only a failed load-more moves the page back, and
                        // refresh keeps page 1.
                        if (!isPullRefresh) mCurrPage--;
                        myRecyclerView.onLoadComplete();
                    }
                });
    }
}

/*
 * Paginated list of propositions shown in a MyRecyclerView with an adapter and an empty view.
 * Pages load through MyBasePresenter with the current page, an optional city and an optional type
 * filter. A pull refresh resets the page to 1 and replaces the rows. A load-more increments the
 * page first and appends, and an empty or failed load-more rolls the page back so the next attempt
 * asks for the same page. Hosts call refreshData, which stores the city and decides whether to
 * reload. A force flag set through setChangeCityForceRefreshEnable makes it reload until a request
 * succeeds.
 */
package com.dalnoren.daling.view.proposition;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnoren.daling.R;
import com.dalnoren.daling.adapter.proposition.PropositionListAdapter;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class PropositionListView extends RelativeLayout {
    private Context mContext;
    private View mView;
    private MyRecyclerView myRecyclerView;
    private PropositionListAdapter mAdapter;
    private View mTxtEmptyView;
    /**
     * One-based number of the last requested page. onRefresh resets it and onLoadMore increments
     * it before the request is sent.
     */
    private int mCurrPage = 1;
    /**
     * The two XML constructors leave this empty. An empty value is still sent as "type", since
     * only "-1" is left out.
     */
    private String mPropositionType="";//提议类型
    private String mCurrCityCode="";
    /**
     * While true, refreshData always reloads page 1. Only onSuccess clears it, so a failed request
     * keeps the force on for the next call.
     */
    private boolean isChangeCityForceRefres=false;

    public PropositionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        intView();
    }

    public PropositionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        intView();
    }

    /**
     * A type of "-1" requests all types and must not be null, because getPropositionTypeList calls
     * equals on it.
     */
    public PropositionListView(Context context, String type) {
        super(context);
        this.mPropositionType=type;
        this.mContext = context;
        intView();
    }

    private void intView() {
        // Inflating with this view as root attaches the layout directly, so mView is this
        // RelativeLayout itself.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_proposition_list, this);
        myRecyclerView = (MyRecyclerView) mView.findViewById(R.id.recyclerview_proposition_list);
        mTxtEmptyView = mView.findViewById(R.id.tv_proposition_list_empty_view);

        mAdapter = new PropositionListAdapter(mContext);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        myRecyclerView.setLayoutManager(manager);
        myRecyclerView.setAdapter(mAdapter);
        myRecyclerView.setFooterViewLayout();
        myRecyclerView.setEmptyView(mTxtEmptyView);

        myRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCurrPage = 1;
                getPropositionTypeList(true);
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request, and the callbacks lower it again if the
                // page comes back empty or the request fails.
                mCurrPage = mCurrPage + 1;
                getPropositionTypeList(false);
            }
        });
    }

    /**
     * The force flag reloads page 1 no matter what. Otherwise needRefresh reloads page 1, and if
     * neither is set, a reload happens only when the adapter holds no rows, so rows already shown
     * are kept. The city is stored in every case and is used by the next request, even when none
     * is made now.
     */
    public void refreshData(boolean needRefresh,String cityCode) {
        this.mCurrCityCode=cityCode;
        if(isChangeCityForceRefres){
            mCurrPage = 1;
            myRecyclerView.setRefreshing(true);
            getPropositionTypeList(true);
        }else{
            if (needRefresh) {
                mCurrPage = 1;
                myRecyclerView.setRefreshing(true);
                getPropositionTypeList(true);
            } else {
                if ((mAdapter.getList() == null) || (mAdapter.getList().size() <= 0)) {
                    myRecyclerView.setRefreshing(true);
                    getPropositionTypeList(true);
                }
            }
        }

    }

    public void setChangeCityForceRefreshEnable(boolean isForce){
        this.isChangeCityForceRefres=isForce;
    }

    public void getPropositionTypeList(final boolean isPullRefresh) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", mCurrPage + "");
        // A null or empty city is left out of the request instead of being sent blank.
        if(!TextUtils.isEmpty(mCurrCityCode)) {
            map.put("city", mCurrCityCode);
        }
        if (!mPropositionType.equals("-1")) {//-1标识请求全部
            map.put("type", mPropositionType);
        }

        MyBasePresenter.getInstance(mContext).progressShow(false, getResources().getString(R.string.loading))
                .addRequestParams(map)
                .getPropositionList(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean response) {
                        // Cleared on any successful response, including one with no rows.
                        isChangeCityForceRefres=false;
                        // response.response is cast to ArrayList, so any other type there would
                        // throw ClassCastException.
                        ArrayList list = (ArrayList) response.response;
                        if (isPullRefresh) {
                            // Old rows are cleared before new ones arrive, so a refresh with no
                            // results leaves the adapter empty.
                            mAdapter.clearList();
                        }

                        if ((null != list) && (list.size() > 0)) {
                            // After a refresh clears the rows, the page goes through setList; a
                            // load-more onto existing rows goes through addList.
                            if ((mAdapter.getList()==null) || (mAdapter.getList().size() <= 0)) {
                                mAdapter.setList(list);
                            } else {
                                mAdapter.addList(list);
                            }
                            myRecyclerView.onLoadCompleted();
                        } else {
                            // An empty page rolls the counter back. A load-more of page 3 drops it
                            // to 2, while an empty pull refresh drops page 1 to 0, so the next
                            // load-more asks for page 1 again.
                            mCurrPage--;
                            myRecyclerView.onLoadComplete();
                        }
                    }

                    @Override
                    public void onFailure(BaseDataBean response) {
                        // A failed load-more rolls the page back so the same page can be retried.
                        // A pull refresh made no increment, so its page stays.
                        if (!isPullRefresh) {
                            mCurrPage--;
                        }
                        myRecyclerView.onLoadComplete();
                    }

                    @Override
                    public void onError(String errorCode) {
                        // Same rollback rule as onFailure, applied when the request ends with only
                        // an error code.
                        if (!isPullRefresh) {
                            mCurrPage--;
                        }
                        myRecyclerView.onLoadComplete();
                    }
                });
    }
}

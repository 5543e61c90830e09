/*
 * Puts an XRecyclerView inside a SwipeRefreshLayout and adds an image that scrolls the list back
 * to the top when tapped. Pull-to-refresh comes only from the SwipeRefreshLayout, and load-more
 * comes from the XRecyclerView footer. Both are passed to one OnRefreshListener. They share the
 * isRefreshing flag, so only one request runs at a time, and each one turns the other trigger off
 * while it runs. After each request the caller must call onLoadComplete or onLoadCompleted, which
 * clears the flag and turns the triggers back on where the caller allows it.
 */
package com.dalnoren.daling.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class MyRecyclerView extends RelativeLayout {

    private Context mContext;
    private SwipeRefreshLayout swipeRefreshLayout;
    private XRecyclerView xRecyclerView;
    private ImageView mImageToTop;
    private Handler mHandler = new Handler();
    private View mView;
    private OnRefreshListener onRefreshListener;
    /**
     * Set when either trigger starts a request, and cleared only by onLoadComplete or
     * onLoadCompleted. While it is true, further refresh or load-more events are ignored.
     */
    private boolean isRefreshing = false;
    /**
     * Keeps the caller's choice from setEnabled, so finishing a load-more turns swipe refresh back
     * on only if the caller had not turned it off.
     */
    private boolean mCanRefresh = true;
    /**
     * Keeps the caller's choice from setLoadingMoreEnabled, so finishing a refresh turns load-more
     * back on only if it was allowed.
     */
    private boolean mCanLoadMore = true;

    /**
     * Read once, when the field is initialised. For example, a screen width of 1080 gives a limit
     * of 3240, which the alpha listener hands to XRecyclerView.
     */
    private int mScrollHeight = Global.screenWidth * 3;

    public MyRecyclerView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout to this view, so mView is this
        // layout and the lookups below search the new children.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_my_recyclerview, this);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swiperefresh_my);
        xRecyclerView = (XRecyclerView) mView.findViewById(R.id.recyclerview_my);
        mImageToTop = (ImageView) mView.findViewById(R.id.image_my_recyclerview_to_top);

        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        // The list's own pull-refresh is off, so the SwipeRefreshLayout is the only source of
        // refresh events.
        xRecyclerView.setPullRefreshEnabled(false);

        xRecyclerView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            @Override
            public int setLimitHeight() {
                return mScrollHeight;
            }

            @Override
            public void onAlphaChange(int alphaValues) {

            }
        });

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (onRefreshListener != null && !isRefreshing) {
                    onRefreshListener.onLoadMore();
                    isRefreshing = true;
                    // Swipe refresh is turned off while more items load, so pulling down cannot
                    // start a second request before completion.
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshListener != null && !isRefreshing) {
                    onRefreshListener.onRefresh();
                    isRefreshing = true;
                    // Load-more is turned off during a refresh, matching the way a load-more turns
                    // off the swipe.
                    xRecyclerView.setLoadingMoreEnabled(false);
                }
            }
        });

        mImageToTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                xRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    public void addHeaderView(View view) {
        xRecyclerView.addHeaderView(view);
    }

    public void addFooterView(View view) {
        xRecyclerView.setFootView(view);
    }

    public void  setFooterViewLayout() {
        xRecyclerView.setFooterViewLayout();
        xRecyclerView.setFootViewText(mContext.getResources().getString(R.string.loading),
                mContext.getResources().getString(R.string.proposition_no_more_data_remind));
    }

    public XRecyclerView getCurrRecyclerView() {
        return xRecyclerView;
    }

    public void setEmptyView(View view) {
        xRecyclerView.setEmptyView(view);
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Overrides View.setEnabled but only affects the swipe gesture, not this layout. The value is
     * also remembered so that later completions respect it.
     */
    @Override
    public void setEnabled(boolean able) {
        swipeRefreshLayout.setEnabled(able);
        mCanRefresh = able;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        xRecyclerView.setLoadingMoreEnabled(enabled);
        mCanLoadMore = enabled;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return xRecyclerView.getLayoutManager();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        xRecyclerView.setAdapter(adapter);
    }

    /**
     * Completion for when there is no more data. It clears the flag, stops the spinner and marks
     * the list as having no more items, then turns the triggers back on as the remembered flags
     * allow.
     */
    public void onLoadComplete() {
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        xRecyclerView.setNoMore(true);

        if (mCanRefresh){
            swipeRefreshLayout.setEnabled(true);
        }

        if (mCanLoadMore) {
            xRecyclerView.setLoadingMoreEnabled(true);
        }
    }

    /**
     * Ordinary completion. loadMoreComplete ends the footer's loading state without marking the
     * end of the data, then the same re-enable rules apply as in onLoadComplete.
     */
    public void onLoadCompleted() {
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        xRecyclerView.loadMoreComplete();


        if (mCanRefresh){
            swipeRefreshLayout.setEnabled(true);
        }

        if (mCanLoadMore) {
            xRecyclerView.setLoadingMoreEnabled(true);
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        xRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Expects setAdapter to have been called first, since it notifies whatever adapter the list
     * currently holds.
     */
    public void notifyDataSetChanged() {
        xRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * One listener handles both gestures: onRefresh for a pull-down and onLoadMore for reaching
     * the footer.
     */
    public interface OnRefreshListener {
        public void onRefresh();
        public void onLoadMore();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }
}

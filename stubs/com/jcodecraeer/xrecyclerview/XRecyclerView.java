// Stand-in for XRecyclerView (not served here): a RecyclerView with header views, a load-more footer,
// load-more through LoadingListener, an empty view and a scroll-height listener. Its own pull-to-refresh is
// left out: every caller turns it off (the app's lists refresh through a SwipeRefreshLayout).
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    private static final int TYPE_FOOTER_BASE = -1000;
    private static final int TYPE_HEADER_BASE = 10002;
    private static final int STATE_LOADING = 0;
    private static final int STATE_COMPLETE = 1;
    private static final int STATE_NOMORE = 2;

    private final List<View> headerViews = new ArrayList<>();
    private View footView;
    /** A new type for each footer view, so a holder of an earlier footer is never reused. */
    private int footerType = TYPE_FOOTER_BASE;
    private ProgressBar footProgress;
    private TextView footText;
    private String loadingText = "正在加载...";
    private String noMoreText = "没有更多了";
    private int footState = STATE_COMPLETE;
    private View emptyView;

    private Adapter userAdapter;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private ScrollAlphaChangeListener scrollAlphaListener;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData;
    private boolean isNoMore;
    private int scrolledY;
    private int lastAlphaHeight = -1;

    private final AdapterDataObserver forwardObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // the app's partial rebinds (ChatListView, SkillDetailCommentAdapter) give positions that count
            // the refresh header (position 0) and the header views; this stand-in draws no refresh header
            wrapAdapter.notifyItemRangeChanged(positionStart - 1, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition + headerViews.size(), toPosition + headerViews.size());
        }
    };

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmpty();
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFooterViewLayout();
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Told of the height scrolled from the top, up to setLimitHeight(). */
    public interface ScrollAlphaChangeListener {
        void onAlphaChange(int alpha);

        int setLimitHeight();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setScrollAlphaChangeListener(ScrollAlphaChangeListener listener) {
        scrollAlphaListener = listener;
    }

    /** Every caller turns pull-to-refresh off; this stand-in has none to turn on. */
    public void setPullRefreshEnabled(boolean enabled) {
    }

    /**
     * In this stub, turning loading more off only stops onLoadMore calls; the footer still takes
     * the last row. In XRecyclerView, the footer is also left out of the list while loading more
     * is off.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /** The spinner's look; the footer uses the platform's small progress bar. */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * This stub ignores the style. XRecyclerView passes it to the spinner of its load-more footer.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** Puts the caller's view in the footer's place; the loading states leave it as it is. */
    public void setFootView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footView = view;
        footerType--;
        footProgress = null;
        footText = null;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** Puts the built-in footer (spinner and text for loading and for no more data) in place. */
    public void setFooterViewLayout() {
        Context context = getContext();
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, pad, pad / 2, pad);
        footer.addView(progress, lp);
        TextView text = new TextView(context);
        text.setPadding(0, pad, 0, pad);
        footer.addView(text);
        setFootView(footer);
        footProgress = progress;
        footText = text;
        setFootState(footState);
    }

    public void setFootViewText(String loading, String noMore) {
        loadingText = loading;
        noMoreText = noMore;
        setFootState(footState);
    }

    /** Shown instead of the list while the adapter has no items. */
    public void setEmptyView(View view) {
        emptyView = view;
        checkEmpty();
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        setFootState(isNoMore ? STATE_NOMORE : STATE_COMPLETE);
    }

    /** While no more is set, reaching the end asks for nothing. */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        setFootState(noMore ? STATE_NOMORE : STATE_COMPLETE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (userAdapter != null) {
            userAdapter.unregisterAdapterDataObserver(forwardObserver);
        }
        userAdapter = adapter;
        wrapAdapter = new WrapAdapter();
        wrapAdapter.registerAdapterDataObserver(emptyObserver);
        super.setAdapter(wrapAdapter);
        adapter.registerAdapterDataObserver(forwardObserver);
        checkEmpty();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrolledY = canScrollVertically(-1) ? Math.max(0, scrolledY + dy) : 0;
        if (scrollAlphaListener != null) {
            int height = Math.min(scrolledY, scrollAlphaListener.setLimitHeight());
            if (height != lastAlphaHeight) {
                lastAlphaHeight = height;
                scrollAlphaListener.onAlphaChange(height);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled
                || isLoadingData || isNoMore || userAdapter == null) {
            return;
        }
        int count = userAdapter.getItemCount();
        if (count == 0) {
            return;
        }
        LayoutManager manager = getLayoutManager();
        int last;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else {
            last = getChildCount() == 0 ? -1 : getChildAdapterPosition(getChildAt(getChildCount() - 1));
        }
        if (last >= headerViews.size() + count - 1) {
            isLoadingData = true;
            setFootState(STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    private void setFootState(int state) {
        footState = state;
        if (footText == null) {
            return;
        }
        footProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        footText.setVisibility(state == STATE_COMPLETE ? View.GONE : View.VISIBLE);
        footText.setText(state == STATE_LOADING ? loadingText : noMoreText);
    }

    private void checkEmpty() {
        if (emptyView == null || userAdapter == null) {
            return;
        }
        boolean empty = userAdapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View view) {
            super(view);
        }
    }

    /** The user's adapter with the header views before it and the footer after it. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return headerViews.size() + userAdapter.getItemCount() + (footView == null ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) {
                return TYPE_HEADER_BASE + position;
            }
            int inner = position - headerViews.size();
            if (inner >= userAdapter.getItemCount()) {
                return footerType;
            }
            return userAdapter.getItemViewType(inner);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == footerType) {
                detach(footView);
                return new FixedViewHolder(footView);
            }
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
                View header = headerViews.get(viewType - TYPE_HEADER_BASE);
                detach(header);
                return new FixedViewHolder(header);
            }
            return userAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            onBindViewHolder(holder, position, new ArrayList<Object>());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof FixedViewHolder) {
                return;
            }
            userAdapter.onBindViewHolder(holder, position - headerViews.size(), payloads);
        }

        private void detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}

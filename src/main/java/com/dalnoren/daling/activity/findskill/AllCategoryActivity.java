/*
 * Shows skill categories as two linked lists fed from the same Global.mSkillCategoryList: the left
 * list marks a selected category and the right list scrolls through them. Tapping a left row jumps
 * the right list to the same index. While the user drags or flings the right list, its first
 * visible row becomes the left selection. Both paths rely on row i of each list standing for the
 * same entry of the shared list.
 */
package com.dalnoren.daling.activity.findskill;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.adapter.findskill.CategoryOneAdapter;
import com.dalnoren.daling.adapter.findskill.CategoryTwoAdapter;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.OptionOfToolBar;

public class AllCategoryActivity extends BaseToolBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,AbsListView.OnScrollListener{

    private ListView mListViewOne;
    private ListView mListViewTwo;
    private CategoryOneAdapter mOneAdapter;
    private CategoryTwoAdapter mTwoAdapter;

    //记录当前滚动状态
    private int mScrollState;
    //左侧分类滚动的当前item
    private int mCurrOneItem;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }


    private void initView() {
        mListViewOne = (ListView) findViewById(R.id.lv_all_category_one);
        mListViewTwo = (ListView) findViewById(R.id.lv_all_category_two);

        mListViewOne.setOnItemClickListener(this);
        mListViewTwo.setOnScrollListener(this);

        mOneAdapter = new CategoryOneAdapter(this,Global.mSkillCategoryList);
        mTwoAdapter = new CategoryTwoAdapter(this,Global.mSkillCategoryList);

        mListViewOne.setAdapter(mOneAdapter);
        mListViewTwo.setAdapter(mTwoAdapter);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_category;
    }

    @Override
    public void toolbarOption(OptionOfToolBar toolbarOption) {
        toolbarOption.title = getResources().getString(R.string.all);
        super.toolbarOption(toolbarOption);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        //设置mListViewOne的Item选中
        mOneAdapter.setSelectItem(position);
        // notifyDataSetInvalidated makes the left list rebuild its rows so the new selection is
        // drawn.
        mOneAdapter.notifyDataSetInvalidated();
        //设置mListViewTwo的Item显示到顶部
        mListViewTwo.setSelection(position);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // mScrollState starts at 0, which equals SCROLL_STATE_IDLE. onScroll calls made during
        // layout or after the setSelection jump from onItemClick therefore leave the left
        // selection alone, and only user scrolling updates it.
        if (mScrollState == SCROLL_STATE_IDLE) {
            return;
        }
        // mCurrOneItem starts at 0, so the left list is refreshed only when the top row changes,
        // for example from 0 to 3, and not on every scroll event.
        if (mCurrOneItem != firstVisibleItem && firstVisibleItem >= 0){
            mCurrOneItem = firstVisibleItem;
            //设置mListViewOne的Item默认选中
            mOneAdapter.setSelectItem(mCurrOneItem);
            mOneAdapter.notifyDataSetInvalidated();
        }

    }
}

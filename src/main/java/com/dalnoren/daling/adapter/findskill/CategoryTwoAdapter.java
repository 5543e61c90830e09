/*
 * Lists second-level categories. Each row shows a group's "title" and fills its NoScrollGridView
 * with a CategoryItemAdapter over the group's "child" list, whose cells open the category screens.
 */
package com.dalnoren.daling.adapter.findskill;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryTwoAdapter extends BaseAdapter {

    private List<Map<String, Object>> mList = new ArrayList<>();
    private Context context;

    public CategoryTwoAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Map dataMap = mList.get(i);
        // Unchecked cast: "child" must hold a list of maps with "title", "thumb" and "id" strings,
        // because CategoryItemAdapter reads its size and entries directly.
        List<Map<String, String>> list = (List<Map<String, String>>)dataMap.get("child");

        ViewHold mHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.a_category_two_item, null);
            mHolder = new ViewHold();
            mHolder.mGridView = view.findViewById(R.id.gridView_category_two_item);
            mHolder.mTxtTitle = view.findViewById(R.id.tv_category_two_item_title);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHold) view.getTag();
        }

        // A new inner adapter is made on every call, so a reused row's grid always shows the
        // children of the current group.
        CategoryItemAdapter adapter = new CategoryItemAdapter(context, list);

        // Joining with "" shows a missing title as "null".
        mHolder.mTxtTitle.setText( dataMap.get("title")+"");
        mHolder.mGridView.setAdapter(adapter);
        return view;
    }

    private static class ViewHold {
        private TextView mTxtTitle;
        private NoScrollGridView mGridView;
    }
}

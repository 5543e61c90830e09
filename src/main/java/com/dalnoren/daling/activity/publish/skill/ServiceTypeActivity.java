/*
 * Shows the skill categories from Global.mSkillCategoryList in an expandable list and returns the
 * chosen sub-entry. Each group is a map whose "child" key holds a list of maps with "title" and
 * "id". Clicking a group updates its arrow through the adapter; clicking a child returns that
 * entry's title and id as "servicetype" and "serviceid" with result code 1007 and closes the
 * screen.
 */
package com.dalnoren.daling.activity.publish.skill;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.adapter.publish.ServiceTypeAdapter;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.view.OptionOfToolBar;

import java.util.ArrayList;
import java.util.Map;

/**
 * 该类描述选择服务类型的列表选择的界面
 *
 */

public class ServiceTypeActivity extends BaseToolBarActivity implements View.OnClickListener {

    private ExpandableListView mListView;
    private ServiceTypeAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Groups are categories and children are the selectable service types.
        mListView = (ExpandableListView) findViewById(R.id.expand_service_type);
        mAdapter = new ServiceTypeAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false leaves the default handling in place, so the group still expands
                // or collapses after its arrow is updated.
                mAdapter.setGroupArrow(parent,
                        groupPosition);
                return false;
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The cast depends on every group map storing its children under "child" as a list
                // of string maps.
                ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) mAdapter
                        .getList().get(groupPosition).get("child");
                Map<String, String> childAtPosition = list.get(childPosition);
                Log.e("哈哈",childAtPosition.get("title")+","+childAtPosition.get("id"));
                Intent intent = new Intent();
                intent.putExtra("servicetype", childAtPosition.get("title"));
                intent.putExtra("serviceid", childAtPosition.get("id"));
                // Result code 1007 tells the caller a service type was chosen; pressing back sets
                // no result.
                setResult(1007,intent);
                finish();
                return false;
            }
        });
        // The data is taken from the shared global list, so the categories must be loaded there
        // before this screen opens, or the list shows nothing.
        mAdapter.setList(Global.mSkillCategoryList);
    }

    @Override
    public void toolbarOption(OptionOfToolBar option) {
        option.title = getResources().getString(R.string.service_type);
        super.toolbarOption(option);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

}

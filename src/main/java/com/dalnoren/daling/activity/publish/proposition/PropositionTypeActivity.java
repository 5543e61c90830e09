/*
 * Shows the proposition categories in a ListView. On creation it attaches an adapter and fills it
 * from the shared Global.mPropositionCategoryList cache, asking the server only when that cache is
 * null. A successful request writes the list into the cache before showing it, so later openings
 * of this screen reuse it without another request.
 */
package com.dalnoren.daling.activity.publish.proposition;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.adapter.publish.PropositionTypeAdapter;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.view.OptionOfToolBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PropositionTypeActivity extends BaseToolBarActivity implements View.OnClickListener {


    private ListView mListView;
    private PropositionTypeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listview_proposition_type);
        mAdapter = new PropositionTypeAdapter(this);
        // The adapter is attached before any data exists, so the list appears as soon as setList
        // is called, whether that happens now or when the request answers.
        mListView.setAdapter(mAdapter);

        // Use the cached categories when available, otherwise load them
        if(Global.mPropositionCategoryList == null) {
            getPropositionTypeList();
        }else {
            mAdapter.setList(Global.mPropositionCategoryList);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_proposition_type;
    }

    @Override
    public void toolbarOption(OptionOfToolBar options) {
        options.title = getResources().getString(R.string.proposition_type);
        super.toolbarOption(options);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void getPropositionTypeList() {
        Map<String,String> params = new HashMap<>();
        // The request sends an empty parameter map and shows a progress indicator with the loading
        // text while it runs.
        MyBasePresenter.getInstance(this).progressShow(true, getResources().getString(R.string.loading)).addRequestParams(params).getPropositionTypeList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                // The response is cast to a map without a check, so a response of another shape
                // throws here.
                Map<String,Object> map = (Map<String, Object>) baseDataBean.response;
                // If the map has no "requires_label" entry, the cache stays null and the next
                // opening of this screen requests the list again.
                Global.mPropositionCategoryList = (ArrayList) map.get("requires_label");
                mAdapter.setList(Global.mPropositionCategoryList);
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }
}

/*
 * First step of reporting content: lists report reasons and passes the chosen one to
 * ComplainTwoActivity. Reasons come from the "report_reason" list cached in
 * Global.mConfigureInfoMap, and getConfigureInfo fetches the whole configuration when that list is
 * missing. The Next button proceeds only once the adapter holds a selected reason, then starts
 * step two with request code 323. When step two returns result 1009 after a successful report,
 * this screen finishes too, so both steps close together.
 */
package com.dalnoren.daling.activity.complain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.adapter.complain.ComplainListAdapter;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.view.MyListView;
import com.dalnoren.daling.view.OptionOfToolBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComplainOneActivity extends BaseToolBarActivity implements View.OnClickListener {
    private MyListView mListView;
    private TextView mTxtNext;
    /**
     * Also the source of the selected reason id read when Next is clicked.
     */
    private ComplainListAdapter mAdapter;
    /**
     * 举报的内容ID
     */

    private String mContentId = "";
    /**
     * 举报类型
     */
    private String mKind = "1";
    /**
     * 投诉类型ID
     */
    private String mComplainId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complain_one;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "id" extra becomes "contentid" for step two, and "kind" is forwarded unchanged.
        mContentId = getIntent().getStringExtra("id");
        mKind = getIntent().getStringExtra("kind");
        initView();
    }



    private void initView() {
        mListView = (MyListView) findViewById(R.id.listview_complain_one);
        mTxtNext = (TextView) findViewById(R.id.tv_complain_one_next);
        mTxtNext.setOnClickListener(this);
        mAdapter = new ComplainListAdapter(this);
        mListView.setAdapter(mAdapter);
        // Selecting a reason marks Next as selected with white text, showing it can be used.
        mAdapter.setOnComplainReasonSelectedListener(new ComplainListAdapter.OnComplainReasonSelectedListener() {
            @Override
            public void complainSelected(String complainId) {
                mComplainId = complainId;
                mTxtNext.setSelected(true);
                mTxtNext.setTextColor(ContextCompat.getColor(ComplainOneActivity.this,R.color.white));
            }
        });
        // The cached list from an earlier configuration load; null means it is not loaded or the
        // key is absent, so the configuration is fetched.
        ArrayList<Map<String, String>> complainReasonList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("report_reason");
        if(null==complainReasonList){
            getConfigureInfo();
        }else {
            mAdapter.setList(complainReasonList);
        }
    }

    @Override
    public void toolbarOption(OptionOfToolBar toolbarOption) {
        toolbarOption.title = getResources().getString(R.string.complain);
        super.toolbarOption(toolbarOption);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_complain_one_next) {
            // The selection is read from the adapter at click time; an empty id means nothing was
            // chosen, so the click does nothing.
            mComplainId = mAdapter.getCurrSelectedComplainId();
            if(TextUtils.isEmpty(mComplainId)){
                return;
            }
            Intent intent = new Intent(this, ComplainTwoActivity.class);
            intent.putExtra("complainid",mComplainId);
            intent.putExtra("contentid",mContentId);
            intent.putExtra("kind",mKind);
            // Only the result code is checked on return, so the request code 323 is not used to
            // tell results apart.
            startActivityForResult(intent,323);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //举报成功
        if(resultCode==1009){
            finish();
        }
    }

    /**
     * 获取所有配置
     */
    private void getConfigureInfo(){
        HashMap<String, String> params = new HashMap<>();
        // Sent with no parameters; failure and error leave the list empty.
        MyBasePresenter.getInstance(this).progressShow(true, getResources().getString(R.string.loading)).addRequestParams(params).getConfigureInfo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean object) {
                //加载成功
                Global.mConfigureInfoMap = (Map<String, Object>) object.response;
                Global.mPropositionCategoryList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("requires_label");
                Global.mSkillDanWeiList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("unit");
                Global.mPropositionCategoryList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("requires_label");
                //获取所有国家&城市
                Global.mHotCitiesList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("city");
                ArrayList<Map<String, String>> complainReasonList = (ArrayList<Map<String, String>>) Global.mConfigureInfoMap.get("report_reason");
                mAdapter.setList(complainReasonList);
            }

            @Override
            public void onFailure(BaseDataBean object) {
            }

            @Override
            public void onError(String t) {
            }
        });
    }
}

/*
 * Second step of reporting content: collects the user's description and submits the report. It
 * receives the "contentid", "kind" and "complainid" extras from ComplainOneActivity. A text
 * watcher keeps mComplainContent trimmed and toggles the submit button's colour and selected
 * state. Submitting is ignored while the text is empty; otherwise complainReport sends four
 * parameters, and on success shows a toast, sets result 1009 and finishes, which also makes step
 * one finish.
 */
package com.dalnoren.daling.activity.complain;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.data.BaseDataBean;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.retrofit.utils.BaseListener;
import com.dalnoren.daling.retrofit.utils.MyBasePresenter;
import com.dalnoren.daling.view.OptionOfToolBar;

import java.util.HashMap;

public class ComplainTwoActivity extends BaseToolBarActivity implements View.OnClickListener {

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
    /**
     * 投诉内容
     */
    private String mComplainContent = "";

    private EditText mEditContent;
    private TextView mTxtSubmit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complain_two;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentId = getIntent().getStringExtra("contentid");
        mKind = getIntent().getStringExtra("kind");
        mComplainId = getIntent().getStringExtra("complainid");
        initView();
    }



    private void initView() {
        mEditContent = (EditText) findViewById(R.id.edit_complain_two_content);
        mTxtSubmit = (TextView) findViewById(R.id.tv_complain_two_next);
        mTxtSubmit.setOnClickListener(this);
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming makes whitespace-only input count as empty: "  " becomes "", so the
                // button turns grey and unselected.
                mComplainContent = s.toString().trim();
                if(TextUtils.isEmpty(mComplainContent)){
                    mTxtSubmit.setTextColor(ContextCompat.getColor(ComplainTwoActivity.this,R.color.text_color_1));
                    mTxtSubmit.setSelected(false);
                }else {
                    mTxtSubmit.setTextColor(ContextCompat.getColor(ComplainTwoActivity.this,R.color.white));
                    mTxtSubmit.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void toolbarOption(OptionOfToolBar toolbarOption) {
        toolbarOption.title = getResources().getString(R.string.complain);
        super.toolbarOption(toolbarOption);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_complain_two_next) {
            // The button's look is only visual; this check on the trimmed text is what blocks
            // empty reports.
            if(TextUtils.isEmpty(mComplainContent)){
                return;
            }

            complainReport();

        }
    }

    /**
     * 举报
     */
    private void complainReport(){
        HashMap<String, String> params = new HashMap<>();
        // Server keys: content id, reason id as "typeid", kind, and the trimmed description.
        params.put("contentid", mContentId);
        params.put("typeid", mComplainId);
        params.put("kind", mKind);
        params.put("content", mComplainContent);

        MyBasePresenter.getInstance(this).progressShow(true, getResources().getString(R.string.loading)).addRequestParams(params).complainReport(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean object) {
                //加载成功
                Global.showToast(getResources().getString(R.string.report_success), ComplainTwoActivity.this);
                // 1009 matches the result code ComplainOneActivity checks to close itself.
                setResult(1009);
                finish();
            }

            // Failure and error do nothing, so the screen stays open with its text and the user
            // can submit again.
            @Override
            public void onFailure(BaseDataBean object) {
            }

            @Override
            public void onError(String t) {
            }
        });
    }
}

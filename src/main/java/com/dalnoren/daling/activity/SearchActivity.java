package com.dalnoren.daling.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.findskill.SkillCategoryListActivity;
import com.dalnoren.daling.activity.proposition.PropositionListActivity;
import com.dalnoren.daling.utils.DalnorenBroadcastUtils;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEditSearch;
    private TextView mTxtCancel;
    private String mSearchContent;
    /**
     * 0 searches skills, any other value searches propositions.
     */
    private int mSearchType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // A missing extra defaults to 0, a skill search.
        mSearchType = getIntent().getIntExtra("skillOrPropositionType", 0);
        initView();
    }

    public void initView() {
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        mTxtCancel = (TextView) findViewById(R.id.tv_search_cancel);

        if (mSearchType == 0) {
            mEditSearch.setHint("技能服务");
        } else {
            mEditSearch.setHint("提案");
        }

        mTxtCancel.setOnClickListener(this);

        mEditSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter delivers both down and up events. Only ACTION_DOWN acts, so one press
                // starts one search.
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    switch (keyEvent.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            mSearchContent = mEditSearch.getText().toString().trim();
                            // Input is trimmed first, so whitespace-only text counts as empty.
                            if (!TextUtils.isEmpty(mSearchContent)) {

                                Intent intent = null;

                                if (mSearchType == 0) {
                                    // Only skill searches set this flag, so the refresh broadcast
                                    // follows only those.
                                    hasSearched = true;
                                    intent = new Intent(SearchActivity.this, SkillCategoryListActivity.class);
                                    intent.putExtra("searchcontent", mSearchContent);
                                } else {
                                    intent = new Intent(SearchActivity.this, PropositionListActivity.class);
                                    intent.putExtra("searchcontent", mSearchContent);
                                }
                                startActivity(intent);
                                return true;
                            } else {

                                // The snackbar is shown and the event is not consumed; false is
                                // returned below.
                                Snackbar.make(mEditSearch, getResources().getString(R.string.search_not_empty), Snackbar.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
                return false;
            }
        });

    }

    private boolean hasSearched = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search_cancel:
                // Tells the skill screen to refresh its suggestions after a search, then closes
                // this screen.
                if (hasSearched) {
                    DalnorenBroadcastUtils dalnorenBroadcastUtils = new DalnorenBroadcastUtils(this);
                    dalnorenBroadcastUtils.sendBroadcast("refresh_skill_guess_you_like",null);
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity first. The broadcast is still sent
        // afterwards.
        super.onBackPressed();
        if (hasSearched) {
            DalnorenBroadcastUtils dalnorenBroadcastUtils = new DalnorenBroadcastUtils(this);
            dalnorenBroadcastUtils.sendBroadcast("refresh_skill_guess_you_like",null);
        }
    }
}

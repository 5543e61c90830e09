/*
 * Builds the moments feed screen: a status bar set up by StatusBarUtil, a vertical MyRecyclerView
 * backed by MomentsAdapter, and a header with a cover image, avatar and nickname. The header
 * images are sized from Global.screenWidth when the screen is created. The toolbar title comes
 * from R.string.moments through toolbarOption.
 */
package com.dalnoren.daling.activity.moments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.BaseToolBarActivity;
import com.dalnoren.daling.adapter.moments.MomentsAdapter;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.StatusBarUtil;
import com.dalnoren.daling.view.MyRecyclerView;
import com.dalnoren.daling.view.OptionOfToolBar;

public class MomentsActivity extends BaseToolBarActivity implements View.OnClickListener {
    private View mHeaderView;
    private ImageView mImageHeaderAvatar, mImageHeaderBg;
    private TextView mTxtHeaderName;
    private MyRecyclerView mRecyclerView;
    private MomentsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.StatusBarLightMode(this);
        initView();
    }

    private void initView() {
        mRecyclerView = (MyRecyclerView) findViewById(R.id.recyclerview_moments);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new MomentsAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mHeaderView = LayoutInflater.from(this).inflate(R.layout.view_moments_header, null);
        // The header is inflated without a parent and handed to the recycler view, so its child
        // views are looked up on mHeaderView rather than on the activity.
        mRecyclerView.addHeaderView(mHeaderView);
        mImageHeaderBg = mHeaderView.findViewById(R.id.image_moments_header_bg);
        mImageHeaderAvatar = mHeaderView.findViewById(R.id.image_moments_header_avatar);
        mTxtHeaderName = mHeaderView.findViewById(R.id.tv_moments_header_nickname);

        // The cover spans full width and is half as tall as the screen width, and the avatar is a
        // square one eighth of it. With screenWidth 1080 that gives a cover 540 px tall and a
        // 135×135 avatar. Integer division drops remainders, so 1000 gives 500 and 125.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Global.screenWidth / 2);
        mImageHeaderBg.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(Global.screenWidth / 8, Global.screenWidth / 8);
        mImageHeaderAvatar.setLayoutParams(params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_moments;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void toolbarOption(OptionOfToolBar optionOfToolBar) {
        optionOfToolBar.title = getResources().getString(R.string.moments);
        super.toolbarOption(optionOfToolBar);
    }
}

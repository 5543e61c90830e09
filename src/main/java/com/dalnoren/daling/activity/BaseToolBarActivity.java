package com.dalnoren.daling.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalnoren.daling.R;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.StatusBarUtil;
import com.dalnoren.daling.view.OptionOfToolBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Subclass layouts must contain R.id.toolbar_base_activity, or mToolbar is null and setup fails.
 * Every instance sits in BaseActivity.CONTEXTLIST from onCreate until onDestroy.
 */
public abstract class BaseToolBarActivity extends AppCompatActivity {
    public OptionOfToolBar optionOfToolBar;
    public Toolbar mToolbar;
    /**
     * Static and shared by all screens, separate from CONTEXTLIST. Entries stay until popActivity
     * or popAllActivity removes them.
     */
    public static ArrayList<Context> RongContextList = new ArrayList<Context>();
    boolean hasSetTitle = false;

    protected abstract int getLayoutId();

    OnBackClickListener onBackClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.CONTEXTLIST.add(this);

        StatusBarUtil.StatusBarLightMode(this);
        setContentView(getLayoutId());
        mToolbar = (Toolbar) findViewById(R.id.toolbar_base_activity);
        setSupportActionBar(mToolbar);
        // The back listener runs before finish, so it still sees a live activity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnBackClick();
                finish();
            }
        });
    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // On the first resume, default options replace any set earlier. The flag keeps later
        // resumes from resetting the toolbar.
        if (!hasSetTitle) {
            toolbarOption(new OptionOfToolBar());

            hasSetTitle = true;
        }
    }

    /**
     * A null argument is ignored. titleStyle and leftIconIds above 1 are used as resources, 0
     * selects the default, and 1 or negative keeps the current one. An empty title clears the
     * text; an empty subtitle or a zero logo leaves it unchanged. A null rightView removes the
     * current right view.
     */
    public void toolbarOption(OptionOfToolBar options) {
        if (options != null) {
            optionOfToolBar = options;
            if (!TextUtils.isEmpty(optionOfToolBar.title)) {
                mToolbar.setTitle(optionOfToolBar.title);
            } else {
                mToolbar.setTitle("");
            }
            if (optionOfToolBar.titleStyle > 1) {
                mToolbar.setTitleTextAppearance(this, optionOfToolBar.titleStyle);
            } else if (optionOfToolBar.titleStyle == 0) {
                mToolbar.setTitleTextAppearance(this, R.style.ToolbarTitle);
            }

            if (!TextUtils.isEmpty(optionOfToolBar.subtitle)) {
                mToolbar.setSubtitle(optionOfToolBar.subtitle);
            }
            if (optionOfToolBar.logoIds != 0) {
                mToolbar.setLogo(optionOfToolBar.logoIds);
            }
            if (optionOfToolBar.leftIconIds > 1) {
                mToolbar.setNavigationIcon(optionOfToolBar.leftIconIds);
            } else if (optionOfToolBar.leftIconIds == 0) {
                mToolbar.setNavigationIcon(R.mipmap.pic_arrow_black_left);
            }

            if (optionOfToolBar.rightView != null) {
                if (mCurrRightView != null) {
                    mToolbar.removeView(mCurrRightView);
                }
                mToolbar.addView(optionOfToolBar.rightView);
                mCurrRightView = optionOfToolBar.rightView;
            } else if (mCurrRightView != null) {
                mToolbar.removeView(mCurrRightView);
            }

        }
    }

    public void setToolbarBg(int drableId){
        mToolbar.setBackgroundResource(drableId);
    }

    public void setToolbarBackgroudColor(int alpha,int red, int green, int blue) {
        mToolbar.setBackgroundColor(Color.argb(alpha,red,green,blue));
    }


    /**
     * At most one custom view sits on the toolbar's right. Each setter removes the previous one
     * before adding its own.
     */
    private View mCurrRightView;

    public TextView setToolbarRightView(String str) {
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        TextView tv = new TextView(this);
        tv.setLayoutParams(params);
        tv.setText(str);
        tv.setTextSize(14);
        int p = Global.dipTopx(this, 10F);
        tv.setPadding(p, p, Global.dipTopx(this, 15F),  p);
        tv.setTextColor(getResources().getColor(R.color.text_color_1));

        if (mCurrRightView != null) {
            mToolbar.removeView(mCurrRightView);
        }
        mToolbar.addView(tv);
        mCurrRightView = tv;
        return tv;
    }

    public ImageView setToolbarRightImageView(int imageId) {
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ImageView imageView = new ImageView(this);

        imageView.setLayoutParams(params);
        imageView.setImageResource(imageId);
        int p = Global.dipTopx(this, 10F);
        imageView.setPadding(p, p, Global.dipTopx(this, 15F),  p);


        if (mCurrRightView != null) {
            mToolbar.removeView(mCurrRightView);
        }
        mToolbar.addView(imageView);
        mCurrRightView = imageView;
        return imageView;
    }

    public ImageView setToolbarRightImageView(String imageurl) {
        // Height is a fifteenth of the screen width, for example 1080 / 15 = 72 px.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Global.screenWidth/15);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(params);
        int p = Global.dipTopx(this, 3F);
        imageView.setPadding(p, p, Global.dipTopx(this, 15F), p);
        // Loading with the application context ties the request to the app rather than to this
        // activity.
        Glide.with(getApplicationContext()).load(imageurl).into(imageView);

        if (mCurrRightView != null) {
            mToolbar.removeView(mCurrRightView);
        }
        mToolbar.addView(imageView);
        mCurrRightView = imageView;
        return imageView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On stop the flag is recomputed instead of cleared. Another screen of the app may already
        // have resumed.
        Global.mAppIsForeground = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring state finishes every tracked activity, this one included, and empties the
        // list.
        if (BaseActivity.CONTEXTLIST != null) {
            for (int i = 0; i < BaseActivity.CONTEXTLIST.size(); i++) {
                ((Activity) BaseActivity.CONTEXTLIST.get(i)).finish();
            }
            BaseActivity.CONTEXTLIST.clear();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Global.mAppIsForeground = Global.isForeground(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            BaseActivity.CONTEXTLIST.remove(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void popAllActivity() {

        try {
            // A context that is not an Activity makes the cast throw. The catch then skips the
            // clear.
            for (Context context : RongContextList) {
                if (context != null) {
                    ((Activity) context).finish();
                }
            }
            RongContextList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void popActivity(Context context) {
        if (RongContextList.contains(context)) {
            ((Activity) context).finish();
            RongContextList.remove(context);
        }
    }

    /**
     * Duplicates are ignored, so one popActivity call fully removes a context.
     */
    public void addActivity(Context context) {
        if (!RongContextList.contains(context)) {
            RongContextList.add(context);
        }
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    public void OnBackClick() {
        if (onBackClickListener != null) {
            onBackClickListener.onBackClick();
        }
    }

    public interface OnBackClickListener {
        void onBackClick();
    }
}

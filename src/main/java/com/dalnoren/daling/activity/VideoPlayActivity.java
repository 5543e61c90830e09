/*
 * Plays one video whose URL and thumbnail URL arrive as intent extras, and closes when the
 * surrounding layout is tapped. The player gets a source only when the video URL is non-empty. The
 * thumbnail loads through Glide whether or not that source was set, with a default icon shown
 * while loading and on error. Playback starts either through the player's start callback or
 * through a delayed auto-start. Leaving the foreground releases all players.
 */
package com.dalnoren.daling.activity;

import android.arch.lifecycle.Lifecycle;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnoren.daling.R;
import com.dalnoren.daling.utils.GlideApp;
import com.dalnoren.daling.view.MyJCVideoPlayerStandard;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class VideoPlayActivity extends BaseActivity {
    private String mThumbUrl = "";// 视频缩略图url
    private String mVideoUrl = "";// 视频url
    private MyJCVideoPlayerStandard mJcVideoPlayerStandard;
    private RelativeLayout mRelativeMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        mThumbUrl = getIntent().getStringExtra("videothumb");
        mVideoUrl = getIntent().getStringExtra("videourl");

        mRelativeMain = (RelativeLayout) findViewById(R.id.relative_video_play_main);

        mJcVideoPlayerStandard = (MyJCVideoPlayerStandard) findViewById(R.id.jc_video);
        if (!TextUtils.isEmpty(mVideoUrl)) {
            // With an empty or missing URL no source is set, but the thumbnail still loads and the
            // delayed start still runs.
            mJcVideoPlayerStandard.setUp(mVideoUrl, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
        }
        // 显示缩略图
        GlideApp.with(getApplicationContext())
                .load(mThumbUrl)
                .placeholder(R.mipmap.pic_default_icon)
                .error(R.mipmap.pic_default_icon)
                .into(mJcVideoPlayerStandard.thumbImageView);

        mRelativeMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //停止播放后台播放
                JCVideoPlayer.releaseAllVideos();
                finish();
            }
        });
        // The custom player reports a start request through this callback, and the activity
        // answers by calling startVideo itself.
        mJcVideoPlayerStandard.setOnPlayListenning(new MyJCVideoPlayerStandard.OnPlayListenning() {
            @Override
            public void onStartPlaying() {
                mJcVideoPlayerStandard.startVideo();
            }
        });

        // Auto-start is posted to run 200 ms later instead of being called directly during
        // onCreate; a screen paused or closed by then stays stopped.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // 延迟自动开始播放
                if (mJcVideoPlayerStandard != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    mJcVideoPlayerStandard.startVideo();
                }
            }
        }, 200);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here stops playback whenever the screen leaves the foreground, which is why
        // the delayed start checks for RESUMED before playing.
        JCVideoPlayer.releaseAllVideos();
    }


    @Override
    public void onBackPressed() {
        // When the player's backPress returns true it has handled the press itself, so the
        // activity stays open. Otherwise normal back handling closes it.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}

package com.dalnoren.daling.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnoren.daling.R;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class MyJCVideoPlayerStandard extends JCVideoPlayerStandard {

    private OnPlayListenning onPlayListenning;
    private ImageView mImagePlayer;
    private ImageView mImageThumb;

    public interface OnPlayListenning {
        void onStartPlaying();
    }

    public MyJCVideoPlayerStandard(Context context) {
        super(context);
    }

    public MyJCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mImagePlayer = (ImageView) findViewById(R.id.start);
        mImageThumb = (ImageView) findViewById(R.id.thumb);
        // The start button and the thumbnail only notify the listener. Neither calls playOrPause()
        // here, so a listener decides what a tap does.
        mImagePlayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartPlay();
            }
        });
        mImageThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartPlay();
            }
        });


    }

    /**
     * 播放暂停逻辑实现
     * 1.播放
     * 2.暂停
     * 3.继续播放
     * 4.重新开始
     */
    public void playOrPause() {
        Log.i("JieCaoVideoPlayer", "onClick start [" + this.hashCode() + "] ");
        // A null or empty url shows a toast and returns without changing any state.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
            return;
        }
        //播放（初始状态或出错状态）
        if (currentState == 0 || currentState == 7) {
            // Non-"file" urls off Wi-Fi show the dialog and stop before preparing, unless
            // WIFI_TIP_DIALOG_SHOWED is already set.
            if (!url.startsWith("file") && !JCUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                showWifiDialog();
                return;
            }
            prepareMediaPlayer();
            // This reads currentState after prepareVideo() has run, so the event code reflects the
            // state left by that call.
            onEvent(currentState == 7 ? 1 : 0);
        } else if (currentState == 2) {//暂停
            onEvent(3);
            Log.d("JieCaoVideoPlayer", "pauseVideo [" + this.hashCode() + "] ");
            // This pauses the shared JCMediaManager player, then moves the UI to state 5, the
            // state a later call resumes from.
            JCMediaManager.instance().mediaPlayer.pause();
            setUiWitStateAndScreen(5);

        }else if (currentState == 5) {//继续播放
            onEvent(4);
            JCMediaManager.instance().mediaPlayer.start();
            setUiWitStateAndScreen(2);
        } else if (currentState == 6) {//重新开始
            onEvent(2);
            prepareMediaPlayer();
        }
    }

    public void setOnPlayListenning(OnPlayListenning onPlayListenning) {
        this.onPlayListenning = onPlayListenning;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void onStartPlay() {
        if (onPlayListenning != null) {
            onPlayListenning.onStartPlaying();
        }
    }
}

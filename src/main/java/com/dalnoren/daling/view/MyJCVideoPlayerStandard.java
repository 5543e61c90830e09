/*
 * Video player view built on JCVideoPlayerStandard that sends taps on its start icon and thumbnail
 * to an optional OnPlayListenning callback instead of changing playback. playOrPause moves
 * playback one step according to the inherited currentState: normal or error goes to preparing,
 * playing to paused, paused to playing, and auto-complete to preparing again. The host registers a
 * listener with setOnPlayListenning and decides for itself when to call playOrPause.
 */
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
import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class MyJCVideoPlayerStandard extends JCVideoPlayerStandard {

    /**
     * Stays null until setOnPlayListenning is called; onStartPlay checks for that.
     */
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
        // A view holds only one click listener, so this replaces any listener super.init put on
        // these views. A tap here only notifies the callback and leaves currentState unchanged.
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
        // TextUtils.isEmpty treats null and "" alike. Either one shows the toast and returns
        // before any state branch, so playback state never changes without a url.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
            return;
        }
        //播放（初始状态或出错状态）
        if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR) {
            if (!url.startsWith("file") && !JCUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                showWifiDialog();
                return;
            }
            prepareMediaPlayer();
            // This reads currentState after prepareMediaPlayer() has run, so the event code reflects the
            // state left by that call.
            onEvent(currentState == CURRENT_STATE_ERROR ? JCUserAction.ON_CLICK_START_ERROR : JCUserAction.ON_CLICK_START_ICON);
        } else if (currentState == CURRENT_STATE_PLAYING) {//暂停
            onEvent(JCUserAction.ON_CLICK_PAUSE);
            Log.d("JieCaoVideoPlayer", "pauseVideo [" + this.hashCode() + "] ");
            // This pauses the shared JCMediaManager player, then moves the UI to CURRENT_STATE_PAUSE, the
            // state a later call resumes from.
            JCMediaManager.instance().mediaPlayer.pause();
            setUiWitStateAndScreen(CURRENT_STATE_PAUSE);

        }else if (currentState == CURRENT_STATE_PAUSE) {//继续播放
            // Resume restarts the same shared player rather than preparing it again, so playback
            // continues from where the pause left it.
            onEvent(JCUserAction.ON_CLICK_RESUME);
            JCMediaManager.instance().mediaPlayer.start();
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
        } else if (currentState == CURRENT_STATE_AUTO_COMPLETE) {//重新开始
            // After playback completes, the media is prepared from scratch, so it starts again
            // from the beginning.
            onEvent(JCUserAction.ON_CLICK_START_AUTO_COMPLETE);
            prepareMediaPlayer();
        }
    }

    public void setOnPlayListenning(OnPlayListenning onPlayListenning) {
        this.onPlayListenning = onPlayListenning;
    }

    /**
     * With no listener registered, a tap on the start icon or thumbnail does nothing.
     */
    public void onStartPlay() {
        if (onPlayListenning != null) {
            onPlayListenning.onStartPlaying();
        }
    }
}

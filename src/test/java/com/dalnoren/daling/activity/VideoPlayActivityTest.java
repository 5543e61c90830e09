/*
 * Follows a page's open_video call from WebActivity into VideoPlayActivity and checks the player's
 * states. The player holds the given url and starts in the normal state. It moves to preparing
 * after 250 ms of main-looper time, and returns to normal when a tap on the background finishes
 * the screen.
 */
package com.dalnoren.daling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.view.MyJCVideoPlayerStandard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void pageVideoPlaysAndATapClosesIt() throws Exception {
        Jobs.cookie();
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", Jobs.backend().baseUrl() + "h5/about_us")).setup().get();
        String video = Jobs.backend().baseUrl() + "files/clip.mp4";
        // call runs the page's bridge on a separate thread and then idles the main looper. The
        // empty thumb is accepted.
        WebPageProtocolsTest.call(page, "open_video", "{\"url\":\"" + video + "\",\"thumb\":\"\"}");
        Intent next = shadowOf(page).getNextStartedActivity();

        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, next).setup().get();
        MyJCVideoPlayerStandard view = (MyJCVideoPlayerStandard) player.findViewById(R.id.jc_video);
        assertEquals(video, view.url);
        assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, view.currentState);
        // Preparing begins only from delayed main-looper work, so the state is NORMAL right after
        // setup and PREPARING once 250 ms have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, view.currentState);

        player.findViewById(R.id.relative_video_play_main).performClick();
        assertTrue(player.isFinishing());
        assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, view.currentState);
    }
}

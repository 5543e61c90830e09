/*
 * Checks that the moments screen, opened for a newly signed-in member, shows its header
 * background, avatar and nickname, and that the background gets a nonzero height.
 */
package com.dalnoren.daling.activity.moments;

import static org.junit.Assert.assertTrue;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MomentsJobTest {

    @Test
    public void momentsScreenOpensWithItsHeader() throws Exception {
        Jobs.signInNewMember();
        MomentsActivity moments = Robolectric.buildActivity(MomentsActivity.class).setup().get();
        assertTrue(moments.findViewById(R.id.image_moments_header_bg).isShown());
        assertTrue(moments.findViewById(R.id.image_moments_header_avatar).isShown());
        assertTrue(moments.findViewById(R.id.tv_moments_header_nickname).isShown());
        // isShown passes even for a zero-sized view; the height check proves layout gave the
        // background room.
        assertTrue(moments.findViewById(R.id.image_moments_header_bg).getHeight() > 0);
    }
}

/*
 * Tests the member profile UserInfoMainActivity, opened from a dating card or from a skill detail.
 * It covers what the profile shows, its private-chat link, and how like and unlike reach the home
 * screen or the server. openProfileFromCard builds the scene with the DateJobTest helpers. It
 * returns main, the card intent, the profile and the member's name in an Object array, and the
 * tests cast these back by index 0 to 3.
 */
package com.dalnoren.daling.activity;

import static com.dalnoren.daling.fragment.DateJobTest.dislikeUntil;
import static com.dalnoren.daling.fragment.DateJobTest.drainCards;
import static com.dalnoren.daling.Jobs.idOf;
import static com.dalnoren.daling.activity.findskill.SkillSupport.newPublisher;
import static com.dalnoren.daling.activity.findskill.SkillSupport.publishSkill;
import static com.dalnoren.daling.activity.findskill.SkillSupport.startMain;
import static com.dalnoren.daling.Jobs.idleFor;
import static com.dalnoren.daling.fragment.DateJobTest.openDating;
import static com.dalnoren.daling.fragment.DateJobTest.topCard;
import static com.dalnoren.daling.fragment.DateJobTest.topName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.date.MatchPairSuccessActivity;
import com.dalnoren.daling.activity.findskill.SkillDetailActivity;
import com.dalnoren.daling.activity.findskill.SkillDetailJobTest;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.XingZuoQueryUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Jobs.FixedGeocoder.class)
public class UserInfoMainJobTest {

    /** Signs in, registers a member born on 25 Dec who may like back, opens the card's profile. */
    private static Object[] openProfileFromCard(boolean likesBack) throws Exception {
        Jobs.signInNewMember();
        drainCards();
        // Appending digits from index 7 of a fresh phone number makes each run's nickname
        // distinct. A second newPhone call supplies the number the member registers with.
        String name = "资料" + Jobs.newPhone().substring(7);
        String token = Jobs.register(Jobs.newPhone(), "secret1", name);
        // The 25 Dec birthday gives the member a sign the first test can tell apart from the
        // viewer's.
        Jobs.post("v1/member/update", token, "field", "birthday", "value", "1990-12-25");
        // When likesBack is true, the new member has already liked the viewer, so a like from the
        // profile completes a pair.
        if (likesBack) {
            Jobs.post("v1/friends/add", token, "touserid", (String) Global.USERINFOMAP.get("id"));
        }
        MainActivity main = openDating();
        // Dislikes cards until the new member's card is on top, then taps its mask to open the
        // profile.
        dislikeUntil(main, name);
        topCard(main).findViewById(R.id.maskView).performClick();
        ShadowActivity.IntentForResult card = shadowOf(main).getNextStartedActivityForResult();
        // The profile is started for result with request code 1111 and the member's id. The same
        // intent is later used to build the profile and to deliver its result.
        assertEquals(1111, card.requestCode);
        assertEquals(idOf(token), card.intent.getStringExtra("id"));
        // Drains the plain started intents so later awaits only see new starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            assertNotNull(card);
        }
        UserInfoMainActivity profile = Robolectric.buildActivity(UserInfoMainActivity.class, card.intent).setup().get();
        // An activity built on its own has no recorded caller, so main is set as the calling
        // activity for the result path.
        shadowOf(profile).setCallingActivity(main.getComponentName());
        Jobs.await(() -> profile.findViewById(R.id.tv_user_info_name) != null);
        assertEquals(name, ((TextView) profile.findViewById(R.id.tv_user_info_name)).getText().toString());
        return new Object[]{main, card.intent, profile, name};
    }

    @Test
    public void cardProfileShowsTheMemberChatsAndLikeSwipesTheCard() throws Exception {
        Object[] opened = openProfileFromCard(true);
        MainActivity main = (MainActivity) opened[0];
        UserInfoMainActivity profile = (UserInfoMainActivity) opened[2];
        String name = (String) opened[3];
        // the shown member's sign (25 Dec), not the viewer's (5 May)
        assertEquals(XingZuoQueryUtils.querryXingZuo(profile, 12, 25),
                ((TextView) profile.findViewById(R.id.tv_user_info_xingzuo)).getText().toString());
        assertNotNull(profile.findViewById(R.id.tv_skill_circle_ta_publishes));

        Jobs.findText(profile.getWindow().getDecorView(), "私聊").performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(((Intent) opened[1]).getStringExtra("id"), chat.getData().getQueryParameter("targetId"));

        profile.findViewById(R.id.image_user_info_fav).performClick();
        assertTrue(profile.isFinishing());
        // Liking finishes the profile with result code 1015. receiveResult then hands that code
        // and the result intent to main, matched by the card intent.
        assertEquals(1015, shadowOf(profile).getResultCode());
        shadowOf(main).receiveResult((Intent) opened[1], 1015, shadowOf(profile).getResultIntent());
        // Advances 900 ms of main-looper time so delayed work posted while handling the result
        // runs before the match screen is awaited.
        idleFor(900);
        Intent match = Jobs.awaitStarted(main);
        assertEquals(MatchPairSuccessActivity.class.getName(), match.getComponent().getClassName());
        // The match screen's info extra is a map that carries the liked member's nickname.
        assertEquals(name, ((java.util.Map<?, ?>) match.getSerializableExtra("info")).get("nickname"));
    }

    @Test
    public void likeFromAProfileOpenedFromASkillDetailReachesTheServer() throws Exception {
        String token = newPublisher();
        // The skill belongs to a separate publisher, and the viewer's home screen is started next.
        // The header avatar on its detail screen starts the publisher's profile, which is built
        // from that started intent.
        String id = publishSkill(token, "陪练网球", "80", "303", 0);
        startMain();
        SkillDetailActivity detail = SkillDetailJobTest.detail(id).get();
        detail.findViewById(R.id.image_skill_detail_header_avatar).performClick();
        UserInfoMainActivity profile = Robolectric.buildActivity(UserInfoMainActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        Jobs.await(() -> profile.findViewById(R.id.image_user_info_fav) != null);
        profile.findViewById(R.id.image_user_info_fav).performClick();
        assertTrue(profile.isFinishing());
        // Checks the like on the server: the publisher's memberinfo reports likeds as "1" once the
        // request has landed.
        Jobs.await(() -> "1".equals(((Map<?, ?>) Jobs.post("v1/member/memberinfo", token).get("response")).get("likeds")));
    }

    @Test
    public void unlikeFromProfileSwipesTheCardLeftAndBackLeaves() throws Exception {
        Object[] opened = openProfileFromCard(true);
        MainActivity main = (MainActivity) opened[0];
        UserInfoMainActivity profile = (UserInfoMainActivity) opened[2];
        profile.findViewById(R.id.image_user_info_no_fav).performClick();
        assertEquals(1015, shadowOf(profile).getResultCode());
        shadowOf(main).receiveResult((Intent) opened[1], 1015, shadowOf(profile).getResultIntent());
        idleFor(900);
        // After an unlike, either the member's card has left the top or the empty view shows
        // because that card was the last one. A further 100 ms must pass with no screen started.
        Jobs.await(() -> !opened[3].equals(topName(main)) || main.findViewById(R.id.relative_date_frag_empty).isShown());
        idleFor(100);
        assertNull(shadowOf(main).getNextStartedActivity());

        // A fresh profile built from the same intent finishes when its back text is tapped.
        UserInfoMainActivity again = Robolectric.buildActivity(UserInfoMainActivity.class, (Intent) opened[1]).setup().get();
        Jobs.findText(again.getWindow().getDecorView(), "返回").performClick();
        assertTrue(again.isFinishing());
    }
}

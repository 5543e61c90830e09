/*
 * Robolectric tests of the dating tab's card stack: swiping and buttons, the match screen,
 * per-card sign badges, first-swipe reminders, the empty state and paging. The public static
 * helpers register members, open the tab, read the top card, press the buttons, drag a card and
 * empty the signed-in member's deck. Each test signs in a fresh member and calls drainCards first,
 * so only members registered afterwards reach the screen.
 */
package com.dalnoren.daling.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dalnoren.daling.Jobs;
import com.dalnoren.daling.R;
import com.dalnoren.daling.activity.MainActivity;
import com.dalnoren.daling.activity.date.MatchPairSuccessActivity;
import com.dalnoren.daling.cardslide.CardSlidePanel;
import com.dalnoren.daling.data.Global;
import com.dalnoren.daling.utils.XingZuoQueryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DateJobTest {

    /** Registers a member that likes the given one; returns its id. */
    public static String memberLiking(String name, String likedId) throws Exception {
        // The new member adds likedId as a friend, which is how the liked member is shown to have
        // been liked.
        String token = Jobs.register(Jobs.newPhone(), "secret1", name);
        Jobs.post("v1/friends/add", token, "touserid", likedId);
        return Jobs.idOf(token);
    }

    /** Opens MainActivity and its dating tab; waits for the first load. */
    public static MainActivity openDating() {
        // Clicking the dating tab starts the first card load; 150 ms of idling lets it arrive
        // before callers read the panel.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.view_date).performClick();
        Jobs.idleFor(150);
        return main;
    }

    public static View topCard(MainActivity main) {
        CardSlidePanel panel = main.findViewById(R.id.image_slide_panel);
        // The last child is taken as the card on top of the stack.
        return panel.getChildAt(panel.getChildCount() - 1);
    }

    public static String topName(MainActivity main) {
        return ((TextView) topCard(main).findViewById(R.id.card_user_name)).getText().toString();
    }

    public static int cardCount(MainActivity main) {
        // Counts the adapter's items, which, as the paging test shows, do not drop as cards fly
        // out.
        return ((CardSlidePanel) main.findViewById(R.id.image_slide_panel)).getAdapter().getCount();
    }

    /** Presses a button under the cards and lets the card fly out and the replies arrive. */
    public static void press(MainActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        // The 300 ms idle plays the fly-out; the real sleep lets work off the main looper finish,
        // and the short idle then runs what it posted.
        Jobs.idleFor(300);
        Thread.sleep(50);
        Jobs.idleFor(10);
    }

    /** Sends cards away to the left until the named member's card is on top. */
    public static void dislikeUntil(MainActivity main, String name) throws Exception {
        // At most 300 dislikes, then the assertion: a member who never comes up fails the test
        // instead of looping forever.
        Jobs.await(() -> cardCount(main) > 0);
        for (int i = 0; i < 300 && !name.equals(topName(main)); i++) {
            press(main, R.id.image_slide_del);
            // Each press waits until a named card is on top again before the name is compared.
            Jobs.await(() -> !topName(main).isEmpty());
        }
        assertEquals(name, topName(main));
    }

    /** The view with this id in a shown popup window, or null. */
    public static View inPopup(int id) {
        // Window roots are searched newest first, so the most recently shown popup wins when
        // several hold the id.
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = roots.get(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void drag(CardSlidePanel panel, View card, float dx) {
        long t = SystemClock.uptimeMillis();
        // The drag starts from the card's centre in panel coordinates.
        float x = (card.getLeft() + card.getRight()) / 2f, y = (card.getTop() + card.getBottom()) / 2f;
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of dx/5 each, 10 ms apart; with dx = -0.2 × width they land at -0.04, -0.08 …
        // -0.2 of the width, and the up event is at the full dx after 60 ms.
        for (int i = 1; i <= 5; i++) {
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        Jobs.idleFor(300);
    }

    /** Deals the signed-in member every card there is, so the screen only gets members registered later. */
    public static void drainCards() throws Exception {
        String token = Jobs.myToken();
        // Each call deals the signed-in member a batch; the loop stops at the first empty
        // response, when nothing is left to deal.
        while (!((List<?>) Jobs.post("v1/member/huayihua", token).get("response")).isEmpty()) {
            assertNotNull(token);
        }
    }

    @Test
    public void swipeRightOnAMemberWhoLikedMeOpensTheMatchScreen() throws Exception {
        Jobs.signInNewMember();
        drainCards();
        // A bystander registered before the liking member, so the card stack has another card
        // before the one that matters.
        Jobs.register(Jobs.newPhone(), "secret1", "路人");
        // The name takes the new phone number from index 7 on, so it differs between runs.
        String name = "喜欢" + Jobs.newPhone().substring(7);
        String otherId = memberLiking(name, (String) Global.USERINFOMAP.get("id"));

        MainActivity main = openDating();
        dislikeUntil(main, name);
        CardSlidePanel panel = main.findViewById(R.id.image_slide_panel);
        // A zero width would make every drag distance zero.
        assertTrue(panel.getWidth() > 0);
        // A drag right by 0.6 of the width likes the card; since that member already liked this
        // one, the match screen starts.
        drag(panel, topCard(main), panel.getWidth() * 0.6f);
        Intent match = Jobs.awaitStarted(main);
        assertEquals(MatchPairSuccessActivity.class.getName(), match.getComponent().getClassName());

        MatchPairSuccessActivity success = Robolectric.buildActivity(MatchPairSuccessActivity.class, match).setup().get();
        assertEquals("你和" + name + "相互感兴趣",
                ((TextView) success.findViewById(R.id.tv_match_pair_success_name)).getText().toString());
        success.findViewById(R.id.tv_match_pair_success_chat).performClick();
        Intent chat = shadowOf(success).getNextStartedActivity();
        // The chat intent's data names a private conversation with the other member as targetId.
        assertEquals(otherId, chat.getData().getQueryParameter("targetId"));
        assertEquals("private", chat.getData().getLastPathSegment());
        int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
        success.findViewById(R.id.tv_match_pair_success_share).performClick();
        // Sharing adds exactly one window.
        assertEquals(windows + 1, WindowManagerGlobal.getInstance().getWindowViews().size());
        success.findViewById(R.id.tv_match_pair_success_continue).performClick();
        assertTrue(success.isFinishing());
    }

    @Test
    public void cardsShowTheirOwnSignAndFirstSwipesEachRemindOnce() throws Exception {
        Jobs.signInNewMember();
        drainCards();
        // Three members with known birthdays; the first, 12-25, is expected on the top card.
        String[] birthdays = {"1990-12-25", "1990-03-25", "1990-08-01"};
        for (String birthday : birthdays) {
            String token = Jobs.register(Jobs.newPhone(), "secret1", "卡片" + birthday);
            Jobs.post("v1/member/update", token, "field", "birthday", "value", birthday);
        }
        MainActivity main = openDating();
        // Exactly the three cards registered after draining.
        Jobs.await(() -> cardCount(main) == 3);
        // each card's sign badge has its own sign's colour, whatever the cards below show
        TextView sign = topCard(main).findViewById(R.id.tv_cardslide_item_gender_xingzuo);
        assertEquals(XingZuoQueryUtils.querryXingZuo(main, 12, 25), sign.getText().toString());
        Map<String, Integer> rgb = XingZuoQueryUtils.getXingZuoBackground(sign.getText().toString(), main);
        // The badge's fill must equal the RGB that XingZuoQueryUtils gives for the card's own
        // sign.
        assertEquals(Color.rgb(rgb.get("red"), rgb.get("green"), rgb.get("blue")),
                ((GradientDrawable) sign.getBackground()).getColor().getDefaultColor());
        String left = main.getString(R.string.left_slide_title), right = main.getString(R.string.right_slide_title);

        CardSlidePanel panel = main.findViewById(R.id.image_slide_panel);
        String first = topName(main);
        // a short drag puts the card back; a long one to the left sends it away as a dislike
        drag(panel, topCard(main), -panel.getWidth() * 0.2f);
        assertEquals(first, topName(main));
        assertNull(inPopup(R.id.tv_date_remind_title));
        // At 0.6 of the width to the left the card goes as a dislike, and the first one brings the
        // left-slide reminder with the avatar prompt.
        drag(panel, topCard(main), -panel.getWidth() * 0.6f);
        Jobs.await(() -> inPopup(R.id.tv_upload_real_avatar_modify) != null);
        assertEquals(left, ((TextView) inPopup(R.id.tv_date_remind_title)).getText().toString());
        // the member has no real avatar yet: the reply's other.realauth "0" asks for one
        inPopup(R.id.tv_upload_real_avatar_modify).performClick();
        inPopup(R.id.tv_date_remind_confirm).performClick();
        assertNull(inPopup(R.id.tv_date_remind_title));
        // Confirming closes the reminder and records under "leftslide" that it was shown.
        assertEquals("leftslide", Global.readTempData(main, "leftslide"));

        // The second dislike brings only the avatar prompt; the reminder title is gone once the
        // prompt is tapped.
        press(main, R.id.image_slide_del);
        Jobs.await(() -> inPopup(R.id.tv_upload_real_avatar_modify) != null);
        inPopup(R.id.tv_upload_real_avatar_modify).performClick();
        assertNull(inPopup(R.id.tv_date_remind_title));

        press(main, R.id.image_slide_like);
        // The first like brings the right-slide reminder; cancelling also records it, under
        // "rightslide".
        assertEquals(right, ((TextView) inPopup(R.id.tv_date_remind_title)).getText().toString());
        inPopup(R.id.tv_date_remind_cancel).performClick();
        assertEquals("rightslide", Global.readTempData(main, "rightslide"));
    }

    @Test
    public void emptyListShowsReloadAndFewCardsLeftLoadMore() throws Exception {
        Jobs.signInNewMember();
        drainCards();
        MainActivity main = openDating();
        View empty = main.findViewById(R.id.relative_date_frag_empty);
        Jobs.await(() -> empty.getVisibility() == View.VISIBLE);
        // With no cards, the like/dislike buttons are hidden beside the empty view.
        assertEquals(View.GONE, main.findViewById(R.id.linear_date_frag_likeorno).getVisibility());

        for (int i = 0; i < 12; i++) {
            Jobs.register(Jobs.newPhone(), "secret1", "新人" + i);
        }
        main.findViewById(R.id.tv_date_frag_reload).performClick();
        // Reloading after 12 registrations fetches a first page of 10, starting with the earliest
        // registered.
        Jobs.await(() -> cardCount(main) == 10);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_date_frag_likeorno).getVisibility());
        assertEquals("新人0", topName(main));

        for (int i = 0; i < 6; i++) {
            press(main, R.id.image_slide_del);
        }
        // Six cards gone, seven left: the adapter still counts 10 and nothing more is fetched.
        assertEquals(10, cardCount(main));
        press(main, R.id.image_slide_del);
        // three cards left: the next page is fetched
        Jobs.await(() -> cardCount(main) == 12);
        // Cards 8 to 11 are liked away with the empty view still hidden, leaving 新人11 on top.
        for (int i = 7; i < 11; i++) {
            press(main, R.id.image_slide_like);
            assertEquals(View.GONE, empty.getVisibility());
        }
        assertEquals("新人11", topName(main));
        press(main, R.id.image_slide_like);
        // Liking the last card shows the empty view without finishing the activity.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertFalse(main.isFinishing());
    }
}

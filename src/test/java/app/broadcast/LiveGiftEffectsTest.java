package app.broadcast;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.github.jinatonic.confetti.ConfettiView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.ChatMessage2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.base2.SessionState;

/** The live gifts' effects on the receiving screen, from the app's start. Ada uses the app, Bob is the other phone. */
@RunWith(RobolectricTestRunner.class)
public class LiveGiftEffectsTest extends LiveTestBase {

    /**
     * Bob's gift of that picture, whose name gives its confetti effect ("..._confetto-<kind>"), flies
     * over the host's live as confetti, gone when the last confetto is; the gift's line then comes
     * into the chat.
     */
    void confettiGiftFlies(String gift) throws Exception {
        LiveVideoBroadcastActivity screen = live.liveWithBob(AppDriver.logIn(LiveJobsTest.ADA, "secret1"));
        ViewGroup stage = screen.findViewById(R.id.broadcast_gif_animation_view);
        // the confetti views that came onto the effects layer, and those that left it
        List<View> shown = new ArrayList<>(), gone = new ArrayList<>();
        stage.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ConfettiView) shown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (child instanceof ConfettiView) gone.add(child);
            }
        });
        bob.command(SessionState.DEFAULT.account.getUserId(), 404, "2|20@/stickers/grpg/" + gift + ".png@false|<gcnt>1</gcnt><gtype>4</gtype>");
        waitFor(gift + " on the host's screen", () -> shown.size() == 1);
        for (int seconds = 0; gone.isEmpty() && seconds < 30; seconds++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(gift + " gone", 1, gone.size());
        GridView chat = screen.findViewById(R.id.broadcast_chat_grid_view);
        String received = screen.getString(R.string.broadcast_gift_received);
        waitFor("the gift's line in the chat", () -> received.equals(((ChatMessage2) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1)).getText()));
    }

    @Test
    public void aPointConfettiGiftFliesOverTheHostsLive() throws Exception {
        confettiGiftFlies("stars_confetto-point");
    }

    @Test
    public void aTouchConfettiGiftFliesOverTheHostsLive() throws Exception {
        confettiGiftFlies("petals_confetto-touch");
    }

    @Test
    public void anExplosionConfettiGiftFliesOverTheHostsLive() throws Exception {
        confettiGiftFlies("fireworks_confetto-exp");
    }

    @Test
    public void aShimmerConfettiGiftFliesOverTheHostsLive() throws Exception {
        confettiGiftFlies("glitter_confetto-shim");
    }
}

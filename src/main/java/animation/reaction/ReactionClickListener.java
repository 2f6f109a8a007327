package animation.reaction;

import android.view.View;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.ChatMessage2;

import app.util.CrashReporter;

/**
 * A tap on a player's picture in a game effect (kind 0: a letter buyer, kind 1: a bravo sender)
 * opens that player's card, as a tap on a chat sender does.
 */
public final class ReactionClickListener implements View.OnClickListener {
    public final BroadcastEffects effects;
    public final ChatMessage2 person;
    public final int kind;

    public ReactionClickListener(BroadcastEffects effects, ChatMessage2 person, int kind) {
        this.effects = effects;
        this.person = person;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        try {
            ((LiveVideoBroadcastActivity) effects.activity).broadcastController.showProfileView(person);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

/*
 * A single AsyncCallback whose kind, fixed at construction, selects one of eleven success
 * behaviours (0 to 10) covering story touch handling, broadcast chat scrolling, reaction and
 * slide-in animations, match banners, gift counts, menu forwarding and a word game; first, second
 * and third hold whatever objects that kind casts them to. Several kinds wrap this object in a new
 * helper (touch listener, runnable or completion listener) so that later events come back through
 * it. Any other kind hands its params to a UiRunnable on the current activity's UI thread, and
 * onFailed acts only for those other kinds, passing the failure to second. Kinds 5, 6, 7, 9 and
 * the default branch have no try block, so their exceptions reach the caller.
 */
package app.story;

import app.base2.ActivityStack;
import app.base2.AsyncCallback;
import app.broadcast.BitmapLoadCallback;
import app.broadcast.BroadcastPanel;
import app.broadcast.BroadcastTaskRunnable;
import app.broadcast.game.BroadcastGameAnimator;
import app.broadcast.game.BroadcastWordGame;
import app.broadcast.game.MultiCallbackListener;
import app.broadcast.game.QuestionEntry;
import app.broadcast.invite.InviteSlideIn;
import app.call.BroadcastOverlay;
import app.call.ResultCallback;
import app.candy2.UiRunnable;
import app.ui.CallbackDispatcher;
import app.ui.TouchDispatcher;
import app.util.StoryElementCodec;
import app.util.CrashReporter;
import animation.reaction.BroadcastEffects;
import animation.reaction.MatchBannerRunnable;
import animation.reaction.ReactionEntranceRunnable;
import animation.reaction.ViewTask;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.StoryCallbackListener;

import android.graphics.Point;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;

public final class TaskCallback implements AsyncCallback
{
    // selects which behaviour onSuccesfull and onFailed run
    public final int kind;
    /**
     * Untyped slots: each kind casts them differently, so a value of the wrong type fails with
     * ClassCastException only when that kind runs.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The parameter order is third, kind, first, second, unlike the field order; callers must
     * follow it or the casts in the chosen kind fail.
     */
    public TaskCallback(Object third, int kind, Object first, Object second)
    {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    /**
     * Shortcut for kind 0: a story element codec whose owner list is checked, the view that may
     * get a touch listener, and a StoryCallbackListener stored in third.
     */
    public TaskCallback(StoryElementCodec first, ViewGroup second, StoryCallbackListener third)
    {
        kind = 0;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Shortcut for kind 5: first is the layout to show and second the gif host it is shown in.
     */
    public TaskCallback(BroadcastEffects third, ViewGroup second, RelativeLayout first)
    {
        kind = 5;
        this.third = third;
        this.second = second;
        this.first = first;
    }


    @Override
    public void onSuccesfull(Object... params)
    {
        switch (kind)
        {
        case 0:
            try
            {
                // owner must be an ArrayList or null; a null or empty list leaves the view
                // untouched, while a non-empty one installs a TouchDispatcher that routes touches
                // back to this callback with code 3.
                ArrayList list = (ArrayList) ((StoryElementCodec)first).owner;

                if (list != null && list.size() > 0)
                {
                    ((ViewGroup)second).setOnTouchListener(new TouchDispatcher(this, 3));
                }
            } catch (Exception exception)
            {
                CrashReporter.instance.report(exception, true);
            }
            break;

        case 1:
            try
            {
                ((View)first).setVisibility(View.VISIBLE);

                // The live chat (third: the panel's chat helper, app.broadcast2.BroadcastController,
                // helper the BroadcastPanel) scrolls to its last message when it shows one of its
                // last two rows: with 20 rows, a last visible position of 18 or more posts the
                // runnable. (The first commit read a missing app.feed.FeedLoader here, and reset
                // and reloaded its data source.)
                BroadcastPanel panel = (BroadcastPanel) ((app.broadcast2.BroadcastController) third).helper;
                // second is only tested for null: a null second skips the scroll even when the
                // last rows are visible.
                if (second != null
                        && panel.chatGrid.getLastVisiblePosition() >= panel.chatAdapter.getCount() - 2)
                {
                    ((View)first).post(new BroadcastTaskRunnable(this, 6));
                }
            }
            catch (Exception exception)
            {
                CrashReporter.instance.report(exception, true);
            }
            break;

        case 2:
        {
            BroadcastOverlay overlay = (BroadcastOverlay) ((ViewTask)third).payload;
            Point start = (Point)first;
            Point end = (Point)second;
            try
            {
                // start.x takes end.x so the exit begins where the previous movement ended, and
                // end.x becomes minus the view's measured width, so a 200-pixel-wide view stops at
                // x = -200, fully past the left edge; y values stay as they were, both Points are
                // changed in place, and completion goes to a CallbackDispatcher wrapping this with
                // code 24.
                start.x = end.x;

                end.x = (-((View) overlay.view).getMeasuredWidth());

                ((BroadcastEffects) overlay.primary).animateReactionSimple(
                        (View) overlay.view,
                        start,
                        end,
                        new CallbackDispatcher(this, 24),
                        0L,
                        true);
            }
            catch (Exception e)
            {
                CrashReporter.instance.report(e, true);
            }
            break;
        }
        case 3:
            // A null params array does nothing; otherwise params[0] must be the view just created.
            if(params != null)
            {
                try
                {
                    View createdView = (View)params[0];

                    // first is a shared two-slot View array filled over several calls: tag
                    // "streamer" goes to slot 0, "joiner" to slot 1, any other tag is ignored, and
                    // a later view with the same tag replaces that slot.
                    if(!"streamer".equals(createdView.getTag())){
                        if("joiner".equals(createdView.getTag()))
                            ((View[])first)[1]= createdView;
                    }
                    else
                    {
                        ((View[])first)[0]= createdView;
                    }

                    // Only once both slots are filled are the two views added, hidden, to the
                    // broadcast gif animation layout, and MatchBannerRunnable is posted so it runs
                    // on a later turn of the UI thread, after the additions.
                    if(((View[])first)[0] != null && ((View[])first)[1] != null){
                        RelativeLayout broadcastView = (RelativeLayout) ((BroadcastEffects)third).root.findViewById(R.id.broadcast_gif_animation_view);
                        ((View[])first)[0].setVisibility(View.INVISIBLE);
                        ((View[])first)[1].setVisibility(View.INVISIBLE);

                        broadcastView.addView(((View[])first)[0]);
                        broadcastView.addView(((View[])first)[1]);
                        broadcastView.post(new MatchBannerRunnable(this, broadcastView));
                    }
                    // This break leaves the switch directly; the one below is reached only after
                    // the catch or when params is null.
                    break;
                }catch(Exception e)
                {
                    CrashReporter.instance.report(e, true);
                }
            }
            break;

        case 4:
            try
            {
                // third supplies the host, views, model and multiplier captured by the entrance
                // runnable, and first and second add the two points for the gift-count step.
                ReactionEntranceRunnable reactionEntranceRunnable = (ReactionEntranceRunnable)third;

                BroadcastEffects.tickGiftCount(
                        reactionEntranceRunnable.host,
                        reactionEntranceRunnable.layout,
                        reactionEntranceRunnable.imageView,
                        reactionEntranceRunnable.gifView,
                        reactionEntranceRunnable.badgeView,
                        reactionEntranceRunnable.model,
                        (Point)first,
                        (Point)second,
                        reactionEntranceRunnable.multiplier);
            }
            catch (Exception exception2)
            {
                CrashReporter.instance.report(exception2, true);
            }
            break;


        case 5:
        {
            RelativeLayout relativeLayout = (RelativeLayout)first;
            ViewGroup gifHost = (ViewGroup)(second);
            // Unlike most kinds this one has no try block, so a cast or layout failure propagates
            // to whoever calls onSuccesfull.
            BroadcastEffects.showGifLayout(gifHost, relativeLayout, null);
            break;
        }

        case 6:
        {
            PopupMenu popupMenu = (PopupMenu)first;
            MenuItem menuItem = (MenuItem)second;
            ((ChatActivity)third).onOptionsItemSelected(menuItem);
            break;
        }

        case 7:
        {
            RelativeLayout secondLayout = (RelativeLayout)second;
            RelativeLayout firstLayout = (RelativeLayout)first;
            ((BroadcastGameAnimator)third).removeGameView(firstLayout, secondLayout, null);
            break;
        }

        case 8:
            try
            {
                // third is the game, first the question entry and second the callback handed on to
                // the reward display.
                BroadcastWordGame.showDiamondReward((BroadcastWordGame)third, (QuestionEntry)first, (ResultCallback)second);
            }
            catch (Exception exception)
            {
                CrashReporter.instance.report(exception, true);
            }
            break;

        // first is a member view whose cross mark is made visible before the trophy is shown in
        // the game's view layout; the trophy's completion goes to a MultiCallbackListener wrapping
        // this with code 8.
        case 9:
        {
            ((View)first).findViewById(R.id.broadcast_wordgame_member_cross).setVisibility(View.VISIBLE);
            BroadcastWordGame game = (BroadcastWordGame)third;
            LinearLayout layout = (LinearLayout) game.rootLayout.findViewById(R.id.broadcast_wordgame_view_layout);
            game.controller.effects.showWinnerTrophy(layout, R.drawable.icon_emoji_looser, null, new MultiCallbackListener(this, 8));
            break;
        }

        case 10:
        {
            InviteSlideIn slideIn = (InviteSlideIn)third;
            Point start = (Point)first;
            Point end = (Point)second;
            try
            {
                // As in kind 2, start.x takes end.x first; for a 120-pixel view end.x then becomes
                // -120 when animate is set, or the screen width such as 1080 when it is not, and
                // completion goes to a MultiCallbackListener with code 13.
                start.x = end.x;
                View view = slideIn.view;
                // An item that came in from the right exits off the left edge, one from the left
                // exits off the right edge.
                if (slideIn.animate)
                {
                    end.x = -view.getMeasuredWidth();
                }
                else
                {
                    end.x = slideIn.screenSize.x;
                }
                slideIn.activity.broadcastController.effects.animateReactionSimple(view, start, end, new MultiCallbackListener(this, 13), 0L, true);
            }
            catch (Exception e)
            {
                CrashReporter.instance.report(e, true);
            }
            break;
        }


        default:
        {
            // Any kind outside 0 to 10 passes this callback and the original params to a
            // UiRunnable with code 9 and runs it on the current activity's UI thread.
            ActivityStack.getCurrentActivity().runOnUiThread(new UiRunnable(
                            this,
                            params, 9));
            break;
        }
        }
    }


    @Override
    public void onFailed(Object... params)
    {
        switch (kind)
        {
            // Kinds 0 to 10 ignore failure: no view changes and no other callback is told.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                break;
            default:
                // For any other kind, second must be an AsyncCallback or null; a non-null value of
                // another type throws ClassCastException here.
                AsyncCallback finishCallback = (AsyncCallback)(second);
                if(finishCallback != null)
                {
                    finishCallback.onFailed();
                }
        }
    }
}

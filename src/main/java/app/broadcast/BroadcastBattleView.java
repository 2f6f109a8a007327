/*
 * Builds and updates the overlay of a live-stream battle: score texts and proportional score bars,
 * the top three gift avatars per side, the countdown, the VS gif, player avatars, the prepare and
 * active SVGA animations, and the win or lose result. The fields activity, screenSize,
 * broadcastController, battleModel and battleContainer are shared by all methods and must be set
 * first. Most methods look up children of battleContainer by id, so it must hold the battle
 * layout. updateBattleScore is the main entry for new MatchState data and drives the gift icons,
 * score texts and animateScoreBars. Later steps of animations are handed to callback objects that
 * receive this instance.
 */
package app.broadcast;

import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.AnimatorBuilder;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Participant;

import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.call2.TaskCallback;
import app.payout.NoOpCallback;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DeferredUiTask;
import helpers.ValueUtils;

import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifIOException;
import pl.droidsonroids.gif.GifImageView;

public final class BroadcastBattleView {
    public LiveVideoBroadcastActivity activity;
    /**
     * The screen size in pixels; it sets the animation geometry and the total width split between
     * the score bars.
     */
    public Point screenSize;
    public BroadcastPanel broadcastController;
    public Participant battleModel;
    /**
     * Holds the battle layout; removeBattleView can also find it by the tag "battle-view" when
     * this field is null.
     */
    public ViewGroup battleContainer;

    /**
     * Plays a zoom-in on the text, with each listener holding the other animation; only the
     * zoom-out listener gets the callback.
     */
    public final void animateScoreText(TextView tv, int scale, NoOpCallback callback) {
        try {
            Animation zoomIn = AnimationUtils.loadAnimation(activity, R.anim.live_stream_battle_zoom_in);
            Animation zoomOut = AnimationUtils.loadAnimation(activity, R.anim.live_stream_battle_zoom_out);

            // The scale is stored as a view tag keyed by the zoom-out animation id only when it is
            // positive, so 0 leaves any earlier tag in place.
            if (scale > 0) {
                tv.setTag(R.anim.live_stream_battle_zoom_out, scale);
            }

            zoomIn.setAnimationListener(new AnimationRepeatListener(tv, zoomOut));

            zoomOut.setAnimationListener(new AnimationRepeatListener(tv, zoomIn, callback));

            tv.startAnimation(zoomIn);
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }


    /**
     * Adds a "+N" counter with a diamond icon to the battle container; a count of zero or less
     * adds nothing.
     */
    public final void showDiamondBonus(int diamonds, boolean collapsed) {
        LiveVideoBroadcastActivity a = activity;
        if (diamonds > 0) {
            try {
                LinearLayout counterWrapper = new LinearLayout(a);
                counterWrapper.setOrientation(LinearLayout.HORIZONTAL);
                counterWrapper.setGravity(Gravity.CENTER);

                ImageView diamondImage = new ImageView(a);
                int imgSize = AppUtils.dpToPx(a, 30);
                diamondImage.setLayoutParams(new LinearLayout.LayoutParams(imgSize, imgSize));
                diamondImage.setImageDrawable(a.getDrawable(R.drawable.icon_diamond_blue));

                TextView diamondCount = new TextView(a);
                diamondCount.setTypeface(null, Typeface.BOLD);
                diamondCount.setShadowLayer(-2, 1, 1, a.getResources().getColor(R.color.darkPink));
                diamondCount.setTextSize(20);
                // For 25 diamonds the text reads "+ 25".
                diamondCount.setText("+ " + String.valueOf(diamonds));
                diamondCount.setTextColor(a.getResources().getColor(R.color.material_cyan_400));

                // The vertical gradient spans one line height, from yellowlight at the top to
                // yellowGreenColor at the bottom, and CLAMP keeps the end colours beyond that
                // span.
                LinearGradient gradientShader = new LinearGradient(
                        0, 0, 0, diamondCount.getLineHeight(),
                        new int[]{a.getResources().getColor(R.color.yellowlight),
                                a.getResources().getColor(R.color.yellowGreenColor)
                        },
                        new float[]{0, 1}, Shader.TileMode.CLAMP);
                diamondCount.getPaint().setShader(gradientShader);
                diamondCount.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                ((LinearLayout.LayoutParams) diamondImage.getLayoutParams()).leftMargin =
                        AppUtils.dpToPx(a, 5);
                ((LinearLayout.LayoutParams) diamondImage.getLayoutParams()).gravity = Gravity.CENTER;
                ((LinearLayout.LayoutParams) diamondCount.getLayoutParams()).gravity = Gravity.CENTER;

                // The text is added before the icon, so the icon sits to its right with a 5 dp
                // left margin.
                counterWrapper.addView(diamondCount);
                counterWrapper.addView(diamondImage);

                counterWrapper.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                // The wrapper is added invisible; the posted DeferredAction2 gets the wrapper and
                // the collapsed flag and runs after the current UI message.
                counterWrapper.setVisibility(View.INVISIBLE);
                battleContainer.addView(counterWrapper);
                counterWrapper.post(new DeferredAction2(this, counterWrapper, collapsed));
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }


    /**
     * Any VS gif already hosted is removed first, so repeated calls leave one gif in the layout.
     */
    public final void showVsGif() {
        AppCompatActivity a = activity;
        ViewGroup layerLayout = a.findViewById(R.id.broadcast_gif_animation_view);
        removeVsGif(layerLayout);
        GifImageView splashGif = new GifImageView(a);
        // This tag string must match the one removeVsGif searches for.
        splashGif.setTag("vs-aniamate-gif");
        int svgSize = AppUtils.dpToPx(a, 40);
        splashGif.setLayoutParams(new ViewGroup.LayoutParams(svgSize, svgSize));
        // CallbackTask action 7 receives the layout and the new gif view once the gif has loaded.
        ImageLoader.getInstance().loadGif(
                "file:///android_asset/battle/battle_vs_animate.gif", splashGif, new CallbackTask(this, 7, layerLayout, splashGif));
    }


    /**
     * A null state is ignored; any exception along the way is reported and stops the remaining
     * updates.
     */
    public final void updateBattleScore(MatchState battleState) {
        if (battleState != null) {
            try {
                updateGiftIcons(battleState, battleState.selfGifts, true);
                updateGiftIcons(battleState, battleState.guestGifts, false);

                // update scores
                TextView scoreL =
                        battleContainer.findViewById(R.id.broadcast_battle_score_text_left);
                TextView scoreR =
                        battleContainer.findViewById(R.id.broadcast_battle_score_text_right);
                scoreL.setText(String.valueOf(battleState.selfDiamonds));
                scoreR.setText(String.valueOf(battleState.guestDiamonds));
                animateScoreText(scoreL, 1, null);
                animateScoreText(scoreR, 1, null);

                TextView giftCount = battleContainer.findViewById(R.id.broadcast_battle_bottom_gift_count);
                // The gift counter shows self over guest, for example "3/5".
                giftCount.setText(battleState.selfGiftCount + "/" + battleState.guestGiftCount);
                animateScoreText(giftCount, 1, null);

                animateScoreBars(battleState);
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }


    /**
     * The container is looked up by tag when the field is null. Chat is disabled and the VS gif
     * removed even when no container is found.
     */
    public final void removeBattleView() {
        AppCompatActivity a = activity;
        RelativeLayout layerLayout = a.findViewById(R.id.broadcast_join_player_layout);
        if (battleContainer == null) {
            battleContainer = (ViewGroup) layerLayout.findViewWithTag("battle-view");
        }

        if (battleContainer != null) {
            layerLayout.removeView(battleContainer);
        }

        broadcastController.chatEnabled = false;
        removeVsGif(null);
    }


    /**
     * A null layout falls back to the gif animation layout of the activity.
     */
    public final void removeVsGif(ViewGroup layerLayout) {
        if (layerLayout == null) {
            layerLayout = activity.findViewById(R.id.broadcast_gif_animation_view);
        }

        View hostedGif = layerLayout.findViewWithTag("vs-aniamate-gif");
        if (hostedGif != null) {
            broadcastController.effects.removeViewAndNotify(layerLayout, hostedGif, null);
        }
    }


    /**
     * image1 carries the battle model's own booking and image2 the given one. Each booking is kept
     * as a view tag and read back to build its profile image URL, and both loads share one
     * MediaLoadCallback that knows both views and the layout.
     */
    public final void loadPlayerAvatars(Booking booking2) {
        AppCompatActivity a = activity;
        ViewGroup layerLayout = a.findViewById(R.id.broadcast_gif_animation_view);
        removeVsGif(layerLayout);
        ImageView image1 = new ImageView(a);
        ImageView image2 = new ImageView(a);
        Booking booking1 = battleModel.getBooking();
        image1.setTag(booking1);
        image2.setTag(booking2);
        MediaLoadCallback avatarCallback = new MediaLoadCallback(
                this, image1, booking1, image2, booking2, layerLayout);

        ImageLoader.getInstance().loadWithCallback(
                ImageLoader.buildProfileImageUrl((Booking) image1.getTag(), "smallImage=true&circle=true"),
                avatarCallback, new String[]{"circle"});
        ImageLoader.getInstance().loadWithCallback(
                ImageLoader.buildProfileImageUrl((Booking) image2.getTag(), "smallImage=true&circle=true"),
                avatarCallback, new String[]{"circle"});
    }


    /**
     * Plays the prepare SVGA over a rectangle the size of the screen; ActionCallback with action 0
     * receives the gif layout.
     */
    public final void playPrepareAnimation() throws MalformedURLException, NoSuchAlgorithmException, GifIOException {
        ViewGroup battleGifLayout = activity.findViewById(R.id.broadcast_gif_animation_view);
        Rect svgSize = new Rect();
        svgSize.right = screenSize.x;
        svgSize.bottom = screenSize.y;
        ActionCallback prepareCallback = new ActionCallback(this, battleGifLayout, 0);
        app.util.AnimationLoader.getInstance().display(battleGifLayout, 
        "battle/battle_prepare.svga", svgSize, 1, null, prepareCallback, null);
    }


    /**
     * Gift icons are a 7.5th of the screen width, for example 144 px on a 1080 px wide screen.
     * Both image views share one LayoutParams instance.
     */
    public final void playActiveAnimation(ViewGroup battleView, ImageView image1, ImageView image2) throws MalformedURLException, NoSuchAlgorithmException, GifIOException {
        Point ss = screenSize;

        int giftIconSize = (int) Math.round((double) ss.x / 7.5);

        RelativeLayout.LayoutParams giftIconParams = new RelativeLayout.LayoutParams(giftIconSize, giftIconSize);
        image1.setLayoutParams(giftIconParams);
        image2.setLayoutParams(giftIconParams);

        // On a 1080x1920 screen the end points are (-144, 1012) for icon 2 and (1224, 662) for
        // icon 1, and the start points are (103, 975) for icon 1 and (797, 783) for icon 2.
        int giftIcon2EndX = -giftIconSize;
        int giftIcon2EndY = (int) Math.round(0.527 * ss.y);

        int giftIcon1EndX = ss.x + giftIconSize;
        int giftIcon1EndY = (int) Math.round(0.345 * ss.y);

        int giftIcon1StartX = (int) Math.round(0.095 * ss.x);

        int giftIcon1StartY = (int) Math.round(0.508 * ss.y);

        int giftIcon2StartX = (int) Math.round(0.738 * ss.x);

        int giftIcon2StartY = (int) Math.round(0.408 * ss.y);

        // both icons start outside the screen, on opposite sides
        image1.setX(giftIcon2EndX);
        image1.setY(giftIcon2EndY);
        image2.setX(giftIcon1EndX);
        image2.setY(giftIcon1EndY);

        Rect svgSize = new Rect();
        svgSize.right = ss.x;
        svgSize.bottom = ss.y;

        // TaskCallback action 2 receives the battle view and both icons; it is handed to the
        // loader next to the icon animator.
        TaskCallback removeGiftViews = new TaskCallback(this, battleView, image1, image2, 2);

        // The animator gets the start points and end points of both icons, in the order icon 1
        // start, icon 2 start, icon 2 end, icon 1 end.
        ViewAnimationCallback giftIconsAnimator = new ViewAnimationCallback(
                this, battleView, image1, image2,
                giftIcon1StartX, giftIcon1StartY,
                giftIcon2StartX, giftIcon2StartY,
                giftIcon2EndX, giftIcon2EndY,
                giftIcon1EndX, giftIcon1EndY);

        app.util.AnimationLoader.getInstance().display(battleView, 
        "battle/battle_active.svga", svgSize, 1, giftIconsAnimator, removeGiftViews, null);
    }


    /**
     * start puts the result in the left half (offset 0) and otherwise in the right half (offset of
     * half the measured width); winMode picks the winner or loser text and assets. This uses
     * measured sizes, so the container must already be laid out. Nothing happens without a
     * container.
     */
    public final void showBattleResult(boolean start, boolean winMode) {
        if (battleContainer != null) {
            int scaleX;
            if (start) {
                scaleX = 0;
            } else {
                scaleX = battleContainer.getMeasuredWidth() / 2;
            }

            String gifLabel = winMode ? "laughemoji.zip" : "cryemoji2.zip";
            String imageFile = winMode ? "highscore.zip" : "failed.zip";
            LiveVideoBroadcastActivity a = activity;
            int imgScaleSquare = battleContainer.getMeasuredWidth() / 3;
            int imgScaleHalf = battleContainer.getMeasuredHeight() / 2;
            int imgLeftMargin = battleContainer.getMeasuredWidth() / 2;
            int imgTopMargin = battleContainer.getMeasuredHeight();
            TextView resultLabel = new TextView(a);
            resultLabel.setText(AppUtils.getString(winMode ? R.string.battle_winner_text : R.string.battle_loser_text));
            resultLabel.setTypeface(null, Typeface.BOLD);
            resultLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            resultLabel.setTextColor(a.getResources().getColor(R.color.nearWhite));
            battleContainer.addView(resultLabel);
            // DeferredUiTask gets half the container height, the label and the horizontal offset,
            // and runs after the current UI message.
            resultLabel.post(new DeferredUiTask(this, imgScaleHalf, resultLabel, scaleX));


            AnimationParams aniParams = AnimationParams.createCentered();
            aniParams.activity = a;
            aniParams.container = battleContainer;
            aniParams.source = gifLabel;
            // With a 900x300 container and start false, the offset is 450, the animation is
            // 300x150, the left margin is 450 + (450 - 300) / 2 = 525 and the top margin is (300 -
            // 150) / 2 = 75.
            aniParams.leftMargin = scaleX + ((battleContainer.getMeasuredWidth() / 2 - imgScaleSquare) / 2);
            aniParams.topMargin = (battleContainer.getMeasuredHeight() - imgScaleHalf) / 2;
            aniParams.minWidth = imgScaleSquare;
            aniParams.minHeight = imgScaleHalf;
            aniParams.centered = false;
            aniParams.delayMillis = 7000L;
            aniParams.speed = 1.0f;
            aniParams.repeatCount = 100;
            aniParams.loop = true;
            aniParams.listener = new BattleTitleAnimation(this, start, scaleX, resultLabel);
            LottieAnimationView gifView = AnimationLoader.INSTANCE.createView(aniParams);
            // The view is stored under a tag key that depends on start, so each side's animation
            // is kept under its own key.
            battleContainer.setTag(start ?
                    R.id.action_broadcast_startbattle : R.id.broadcast_tools_battle_title, gifView);


            // A win also plays a second animation covering the whole half: half the container
            // width, the full height and the same offset.
            if (winMode) {
                AnimationParams aniParams2 = AnimationParams.createCentered();
                aniParams2.activity = a;
                aniParams2.container = battleContainer;
                aniParams2.source = imageFile;
                aniParams2.leftMargin = scaleX;
                aniParams2.topMargin = 0;
                aniParams2.minWidth = imgLeftMargin;
                aniParams2.minHeight = imgTopMargin;
                aniParams2.centered = false;
                aniParams2.delayMillis = 7000L;
                aniParams2.speed = 1.0f;
                aniParams2.repeatCount = 10;
                aniParams2.listener = new NoOpCallback(2);
                AnimationLoader.INSTANCE.createView(aniParams2);
            }
        }
    }


    /**
     * Hides the three gift slots of one side and shows up to three gifts with distinct ids, in
     * list order, each with its sender's avatar. For ids A, A, B, C, D the slots show A, B and C.
     * A null state or list leaves the slots unchanged.
     */
    public final void updateGiftIcons(MatchState battleState, ArrayList<ChatMessage2> playerGifts, boolean playerSide) {
        if (battleState != null && playerGifts != null) {
            final ArrayList<ChatMessage2> processedGifts = new ArrayList<>();

            ImageView giftIcon = battleContainer.findViewById(
                    playerSide ? R.id.broadcast_battle_gift_l1 : R.id.broadcast_battle_gift_r1);
            giftIcon.setVisibility(View.GONE);
            giftIcon = battleContainer.findViewById(
                    playerSide ? R.id.broadcast_battle_gift_l2 : R.id.broadcast_battle_gift_r2);
            giftIcon.setVisibility(View.GONE);
            giftIcon = battleContainer.findViewById(
                    playerSide ? R.id.broadcast_battle_gift_l3 : R.id.broadcast_battle_gift_r3);
            giftIcon.setVisibility(View.GONE);

            int i = 0;
            outerLoop:
            for (ChatMessage2 gift : playerGifts) {
                // Gifts whose id has already been shown are skipped; ids are compared with equals,
                // so a gift with a null id throws.
                if (processedGifts.size() > 0) {
                    for (ChatMessage2 pgift : processedGifts) {
                        if (pgift.getId().equals(gift.getId())) {
                            continue outerLoop;
                        }
                    }
                }

                if (i == 0) {
                    giftIcon = battleContainer.findViewById(
                            playerSide ? R.id.broadcast_battle_gift_l1 : R.id.broadcast_battle_gift_r1);
                } else if (i == 1) {
                    giftIcon = battleContainer.findViewById(
                            playerSide ? R.id.broadcast_battle_gift_l2 : R.id.broadcast_battle_gift_r2);
                } else if (i == 2) {
                    giftIcon = battleContainer.findViewById(
                            playerSide ? R.id.broadcast_battle_gift_l3 : R.id.broadcast_battle_gift_r3);
                } else {
                    // The loop stops at the fourth distinct gift, because there are only three
                    // slots.
                    break;
                }

                giftIcon.setVisibility(View.VISIBLE);
                broadcastController.loadAvatarImage(giftIcon, gift);
                ++i;
                processedGifts.add(gift);
            }
        }
    }


    /**
     * With no state, the centre bar is reset to 40 dp and the rest is split in half, with any odd
     * pixel going to the right. With a state, the bars away from the centre are animated in
     * proportion to each side's diamonds. A total of zero changes nothing.
     */
    public final void animateScoreBars(MatchState battleState) {
        ViewGroup tx1 = battleContainer.findViewById(R.id.broadcast_battle_score_bg_left);
        ViewGroup tx2 = battleContainer.findViewById(R.id.broadcast_battle_score_bg_center);
        ViewGroup tx3 = battleContainer.findViewById(R.id.broadcast_battle_score_bg_right);

        int halfScore = 0;
        Point ss = screenSize;
        AppCompatActivity a = activity;
        if (battleState == null) {
            int scoreCalc = AppUtils.dpToPx(a, 40);
            tx2.getLayoutParams().width = scoreCalc;
            halfScore = (ss.x - tx2.getLayoutParams().width) / 2;
            tx1.getLayoutParams().width = halfScore;
            tx3.getLayoutParams().width = ss.x - tx2.getLayoutParams().width - tx1.getLayoutParams().width;
        } else {
            // Here the centre bar keeps its current width, and the two side bars share what
            // remains of the screen width.
            halfScore = (ss.x - tx2.getLayoutParams().width) / 2;
            int fullScore = battleState.selfDiamonds + battleState.guestDiamonds;
            // Example on a 1080 px screen with a 120 px centre: 30 to 10 diamonds gives 720 and
            // 240 px. 1 to 99 gives 10 px for self, which is raised to 216 px, leaving 744 px for
            // the guest.
            if (fullScore > 0) {
                // each side keeps at least a fifth of the screen width
                int minWidth = Math.round(0.2F * ss.x);
                float px1 = (battleState.selfDiamonds * (float) (halfScore * 2)) / fullScore;
                px1 = Math.round(px1);

                int[] px = new int[2];
                px[0] = (int) px1;
                px[1] = ss.x - tx2.getLayoutParams().width - px[0];

                if (px[0] < minWidth) {
                    px[0] = minWidth;
                    px[1] = ss.x - tx2.getLayoutParams().width - px[0];
                }

                if (px[1] < minWidth) {
                    px[1] = minWidth;
                    px[0] = ss.x - tx2.getLayoutParams().width - px[1];
                }

                // Both side bars animate to their target widths over 500 ms.
                int anDur = 500;
                AnimatorBuilder ab1 = new AnimatorBuilder(tx1);
                ab1.setWidthTarget(px[0]);
                ab1.setDuration(anDur);
                ab1.start();

                AnimatorBuilder ab2 = new AnimatorBuilder(tx3);
                ab2.setWidthTarget(px[1]);
                ab2.setDuration(anDur);
                ab2.start();
            }
        }
    }


    /**
     * Shows the remaining seconds as minutes and seconds; 125 gives 2 minutes and 5 seconds.
     * Nothing happens without a container.
     */
    public final void updateCountdown(int battleTime) {
        if (battleContainer != null) {
            TextView timeText = battleContainer.findViewById(R.id.broadcast_battle_time);
            int minutes = battleTime / 60;
            int seconds = battleTime - (minutes * 60);
            String text = "";
            int count = minutes;
            // Minutes below 10 are built with ValueUtils.appendIntToString and the "0" prefix; 10
            // or more are shown as they are, so 100 minutes shows three digits.
            if (count < 10) {
                text = ValueUtils.appendIntToString(count, "0");
            } else {
                text = String.valueOf(count);
            }

            count = seconds;
            // Seconds are padded to two digits, so 5 becomes ":05".
            if (count < 10) {
                text += ":0" + seconds;
            } else {
                text += ":" + seconds;
            }
            timeText.setText(text);
        }
    }
}

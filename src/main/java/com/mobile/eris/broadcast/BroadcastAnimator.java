/*
 * Runs the overlay animations of a live broadcast screen one at a time: gift animations, a sliding
 * gift-sender banner, a new-joiner banner, a group welcome card and floating hearts. Each queued
 * animation is a Thread whose only job is to post its UI work to the activity's main thread. It is
 * stored in animationThreads under an id from nextThreadId and started by mayStartNextThread,
 * which uses animationInProgress to let one run while the rest wait. The final callback of each
 * queued animation removes its views and calls mayStartNextThread(null), which starts the oldest
 * queued entry. Gift animations also play an asset sound through ExoPlayer instances kept in
 * playersMap, and doOnFinish stops the sounds and drops the queue.
 */
package com.mobile.eris.broadcast;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.facefilter.FaceGraphic;
import com.mobile.eris.custom.DropAnimationView;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.PeriscopeLayout;
import com.mobile.eris.img.ImageUtil;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Broadcast;
import com.mobile.eris.model.BroadcastChat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pl.droidsonroids.gif.GifImageView;

public class BroadcastAnimator {
    /**
     * Hook handed to the view handler's startFaceMasking in createFaceAnimationThread. Its
     * implementation there receives a canvas and a FaceGraphic and moves the face gift through
     * GiftFaceAnimatorData. It ends the gift when updateTarget returns false.
     */
    public interface Callback {
        void draw(Canvas canvas, FaceGraphic graphic);
    }
    /**
     * Ten gradient colors for the sender and joiner banners, indexed by the last decimal digit of
     * the profile id, so every digit 0-9 has an entry. The second gradient color is the next
     * entry, wrapping from the last back to the first. Example: profile id 1234 gives index 4
     * (turquoiseColor) and end index 5 (pastelOrangeColor); id 59 gives index 9 and wraps to index
     * 0.
     */
    public static int[] colorArray = new int[]{
            R.color.dustColor ,
            R.color.yellowlight ,
            R.color.grassColor ,
            R.color.pastelBlueColor,
            R.color.turquoiseColor,
            R.color.pastelOrangeColor,
            R.color.icebergColor,
            R.color.coralColor,
            R.color.fadedGreenColor,
            R.color.palePurpleColor
    };
    /**
     * Screen whose views are looked up by id and on whose UI thread every animation step runs.
     */
    LiveVideoBroadcastActivity currentActivity;
    /**
     * Rebuilt with the current user agent on each sound start in playGiftMusic, and only read
     * there.
     */
    DefaultDataSourceFactory dataSourceFactory;
    /**
     * User-agent string from Util.getUserAgent, passed to the data source factory.
     */
    String playerInfo;
    /**
     * Queue gate, read and written only inside the synchronized mayStartNextThread. It is true
     * from the moment a queued animation is started until a later selection finds nothing to
     * start.
     */
    boolean animationInProgress;
    /**
     * Sound players keyed by animation id. playGiftMusic empties the map through stopPlayer before
     * adding one, so after each call at most one entry remains.
     */
    Map<Long,SimpleExoPlayer> playersMap = new HashMap<>();
    /**
     * Animations not yet started, keyed by a unique, increasing id taken from the millisecond time
     * at which they were queued.
     */
    Map<Long,Thread> animationThreads = new ConcurrentHashMap<Long,Thread>();
    /**
     * Last id handed out; combined with the clock it keeps ids strictly increasing.
     */
    private long lastThreadId;
    /**
     * Returns the current time in milliseconds, or one more than the previous id if the clock has
     * not moved past it, so two requests in the same millisecond still get distinct, ordered ids.
     * Example: last id 1000 and clock 1000 give 1001; a later clock of 1005 gives 1005.
     * Synchronized so concurrent callers never share an id, since ids serve as both map keys and
     * queue order.
     */
    private synchronized Long nextThreadId(){
        long now = DateUtil.getCurrentDateInMillis();
        lastThreadId = Math.max(now, lastThreadId + 1);
        return lastThreadId;
    }
    /**
     * Keeps the activity for view lookups and UI-thread posting; no views are touched until an
     * animation starts.
     */
    public BroadcastAnimator(LiveVideoBroadcastActivity currentActivity){
        this.currentActivity = currentActivity;
    }
    /**
     * Aligns the heart layout's bottom edge with the top of the show-love view. It does this by
     * setting the bottom margin to the distance from that view's screen y to the bottom of the
     * screen.
     */
    private void resizeHeartArea(){
        PeriscopeLayout heartAnimationLayout = (PeriscopeLayout) currentActivity.findViewById(R.id.broadcast_heart_animation_layout);
        View showLoveLayout = currentActivity.findViewById(R.id.broadcast_show_love);
        RelativeLayout.LayoutParams heartParams = (RelativeLayout.LayoutParams) heartAnimationLayout.getLayoutParams();

        int[] heartAreaLocation = {0,0};
        showLoveLayout.getLocationOnScreen(heartAreaLocation);

        int heartAreaX = heartAreaLocation[0];
        int heartAreaY = heartAreaLocation[1];
        Point screenSize = ScreenUtil.getScreenSize(currentActivity);

        int heartAreaMarginLeft = 0;
        int heartAreaMarginTop = 0;
        int heartAreaMarginRight = 0;
        // Example: screen height 1920 and a show-love top at 1700 give a bottom margin of 220, so
        // hearts rise from just above that view.
        int heartAreaMarginBottom = Math.round(screenSize.y - heartAreaY);

        heartParams.setMargins(heartAreaMarginLeft, heartAreaMarginTop, heartAreaMarginRight, heartAreaMarginBottom);
        heartAnimationLayout.setLayoutParams(heartParams);
    }
    /**
     * Resizes the heart area first so the hearts start from the current show-love position, then
     * adds ten hearts on the UI thread.
     */
    public void startHeartAnimation(){
        final PeriscopeLayout heartAnimationLayout = (PeriscopeLayout) currentActivity.findViewById(R.id.broadcast_heart_animation_layout);

        resizeHeartArea();

        // Posting to the view's queue runs the additions after the layout pass triggered by the
        // new margins.
        heartAnimationLayout.post(new Runnable() {
            @Override
            public void run() {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ten hearts per call. A failure while adding one is printed and the loop
                        // goes on with the next.
                        for (int i = 0; i < 10; i++) {
                            try{
                                heartAnimationLayout.addHeart();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Sizes a gift image from its drawable's intrinsic size, converted through
     * ScreenUtil.getPixel. It scales the image down to at most 70% of screen width and then 70% of
     * screen height, keeping the aspect ratio, and sets RelativeLayout centering by gift type. The
     * slide and zoom animations later read these explicit pixel sizes from the layout params.
     */
    private void setGiftImageParams(GifImageView giftImage, int targetWidth, int targetHeight, String gifType){
        int width = Math.round(ScreenUtil.getPixel(giftImage.getContext(), targetWidth));
        int height = Math.round(ScreenUtil.getPixel(giftImage.getContext(), targetHeight));

        // A zero dimension leaves the layout params as addView set them, and also avoids the
        // divisions below.
        if(width != 0 && height != 0){
            Point screenSize = ScreenUtil.getScreenSize(giftImage.getContext());
            int newWidth = width;
            int newHeight = height;

            // Example: a 1000x500 image on a 1080x1920 screen exceeds 756 (70% of 1080). It
            // becomes 756 wide and 756*500/1000 = 378 tall; 378 is under 1344, so the height check
            // leaves it.
            if(width > screenSize.x * .7f){
               newWidth = Math.round(screenSize.x * .7f);
               newHeight = newWidth * height / width;
            }
            if(newHeight > screenSize.y * .7f){
               newHeight = Math.round(screenSize.y * .7f);
               // Recomputed from the original width and height so the ratio holds even when both
               // caps apply.
               newWidth = width * newHeight / height;
            }

            RelativeLayout.LayoutParams giftImageParams = new RelativeLayout.LayoutParams(newWidth, newHeight);

            // -1 is RelativeLayout.TRUE. giftc centers horizontally for its vertical slide, gifcc
            // centers both ways for its zoom, and every other type centers vertically for a
            // horizontal slide.
            if("giftc".equals(gifType)){
                giftImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            }else if("gifcc".equals(gifType)){
                giftImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                giftImageParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            }else{
                giftImageParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            }

            giftImage.setLayoutParams(giftImageParams);
        }
    }
    /**
     * Stops and releases every sound player and empties the map. Exceptions go to the app handler,
     * so callers at animation ends still reach their mayStartNextThread call.
     */
    public void stopPlayer(){
        try {
            if(playersMap != null){
                for(SimpleExoPlayer player : playersMap.values()){
                    if(player != null) {
                        player.stop();
                        player.release();
                    }
                }

                playersMap.clear();
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }
    /**
     * Stops all sounds, then interrupts and discards every queued thread. Queued threads are only
     * ever started from this map, so none of them starts afterwards; animations already running
     * keep their own callbacks.
     */
    public void doOnFinish(){
        stopPlayer();

        if(animationThreads != null){
            for(Thread thread : animationThreads.values()){
                thread.interrupt();
            }

            animationThreads.clear();
        }
    }
    /**
     * Plays a gift sound from the app assets at a tenth of full volume, replacing any sound
     * already playing. The file is chosen by gifOrder modulo 10: "23" plays mp3/gift3.mp3 and "7"
     * plays gift7.mp3. A non-numeric gifOrder throws and is passed to the exception handler, with
     * nothing played. With played false the call only stops current sounds.
     */
    public void playGiftMusic(final Long threadId, String gifOrder, boolean played, boolean isRepeat) {
        try{
            // A repeating sound always plays. Otherwise the view handler may refuse, and with no
            // handler the sound plays.
            if(isRepeat || currentActivity.getBroadcastViewHandler() == null ||
               currentActivity.getBroadcastViewHandler().canPlayGiftMusic()) {
                // Stopped before the new player is built so only one gift sound is heard at a
                // time.
                stopPlayer();

                if (played) {
                    String uri = "asset:///mp3/gift" + (Integer.parseInt(gifOrder) % 10) + ".mp3";
                    SimpleExoPlayer player = new SimpleExoPlayer.Builder(currentActivity.getApplicationContext()).setTrackSelector(new DefaultTrackSelector(currentActivity.getApplicationContext())).setLoadControl(new DefaultLoadControl()).build();

                    // Stored under the animation id so stopPlayer, called when the animation ends,
                    // releases it.
                    playersMap.put(threadId, player);

                    playerInfo = Util.getUserAgent(currentActivity.getApplicationContext(), "ExoPlayerInfo");
                    dataSourceFactory = new DefaultDataSourceFactory(currentActivity.getApplicationContext(), playerInfo);

                    if (isRepeat) {
                        player.setRepeatMode(Player.REPEAT_MODE_ALL);
                    }

                    player.setVolume(0.1f);
                    // prepare with resetPosition true and resetState false starts from the
                    // beginning of the asset, and setPlayWhenReady starts playback once it is
                    // buffered.
                    player.prepare(new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                            .createMediaSource(MediaItem.fromUri(Uri.parse(uri))), true, false);
                    player.setPlayWhenReady(true);
                }
            }
        }catch (Exception ex){
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * The single place where queued animations start; synchronized so two callbacks cannot start
     * two at once. With null (called when an animation finishes) it starts the entry with the
     * smallest id, the oldest, or clears animationInProgress when the queue is empty. With an id
     * (called right after queuing, or when a sender banner ends) it starts that entry only if
     * nothing is running; otherwise the entry waits for a later null call.
     */
    private synchronized void mayStartNextThread(Long previousThreadId){
        try{
            if(previousThreadId == null || animationInProgress) {
                if(previousThreadId == null){
                    if(animationThreads.size() > 0){
                        Long nextThreadKey = null;

                        // Linear scan for the minimum key, because ConcurrentHashMap keeps no
                        // order while ids from nextThreadId rise with queue time. Example: keys
                        // 1005, 1001 and 1003 pick 1001.
                        for(Long currentKey : animationThreads.keySet()){
                            if(nextThreadKey == null){
                                nextThreadKey = currentKey;
                            }else if(currentKey < nextThreadKey){
                                nextThreadKey = currentKey;
                            }
                        }

                        if(nextThreadKey != null){
                            Thread nextThread = animationThreads.get(nextThreadKey);

                            if(nextThread != null){
                                animationInProgress = true;
                                // Removed before start so each Thread is started once; starting
                                // the same Thread twice would throw.
                                animationThreads.remove(nextThreadKey);
                                nextThread.start();
                            }else{
                                animationInProgress = false;
                            }
                        }else{
                            animationInProgress = false;
                        }
                    }else{
                        animationInProgress = false;
                    }
                }
            }else{
                // If the id is no longer queued, for example because a null call already started
                // it, nothing happens and the flag stays false.
                Thread nextThread = animationThreads.get(previousThreadId);

                if(nextThread != null) {
                    animationInProgress = true;
                    animationThreads.remove(previousThreadId);
                    nextThread.start();
                }
            }
        }catch (Exception ex){
            ExceptionHandler.getInstance().handleSoft(ex);
        }
    }
    /**
     * Shows a banner with the sender's avatar, shortened name, gift image and diamond count. It
     * slides in from the left, stays three seconds and slides out, running at once outside the
     * queue. When it leaves it asks mayStartNextThread to start this gift's queued animation,
     * whose id startGiftAnimation stored as the chat's id.
     */
    private void animateDiamondSender(final BroadcastChat broadcastChat, final String imageUrl, final Integer diamondChangeCount){
        try{
            // The floating "+ N" label starts together with the banner and does not wait for the
            // image download.
            animatePlusDiamondAmount(diamondChangeCount);

            final MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();

            final RelativeLayout viewLayout = (RelativeLayout) currentActivity.findViewById(R.id.broadcast_gif_animation_view);
            final RelativeLayout giftSenderLayout = (RelativeLayout) currentActivity.getLayoutInflater().inflate(R.layout.broadcast_gift_sender, null);

            giftSenderLayout.setVisibility(RelativeLayout.INVISIBLE);

            View giftSenderBroadcast = giftSenderLayout.findViewById(R.id.broadcast_giftsender_linear);

            String profileIdText = String.valueOf(broadcastChat.getProfileId());
            // Last character of the decimal profile id, read as a digit 0-9 and used as the
            // colorArray index.
            int startColorIndex = Integer.parseInt(profileIdText.substring(profileIdText.length()-1));
            int startColor = mainActivity.getResources().getColor(colorArray[startColorIndex]);
            int endColor = mainActivity.getResources().getColor((startColorIndex + 1) > (colorArray.length - 1) ? colorArray[0] : colorArray[(startColorIndex + 1)]);

            GradientDrawable gd = new GradientDrawable();
            gd.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
            // Both gradient colors get alpha 95 out of 255 so the video stays visible behind the
            // banner.
            gd.setColors(new int[]{ColorUtils.setAlphaComponent(startColor,95), ColorUtils.setAlphaComponent(endColor,95)});
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(35);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                giftSenderBroadcast.setBackground(gd);
            }else{
                giftSenderBroadcast.setBackgroundDrawable(gd);
            }

            // The tag lets banners added later find this one and stack above it.
            giftSenderLayout.setTag("giftSender");

            final ImageView profileImage = giftSenderLayout.findViewById(R.id.broadcast_profile_image);
            final TextView name = giftSenderLayout.findViewById(R.id.broadcast_profile_name);
            final GifImageView gifImage = giftSenderLayout.findViewById(R.id.broadcast_gift_image);
            final TextView diamondCount = giftSenderLayout.findViewById(R.id.broadcast_diamont_count);

            name.setText(StringUtil.cut(broadcastChat.getName(), 15, true));

            if(diamondChangeCount != null){
                diamondCount.setText("+ " + String.valueOf(diamondChangeCount));
            }else{
                diamondCount.setText("");
            }

            String profileImageUrl = CommonUtil.getBaseUrl() + "/image?fileId=" + broadcastChat.getProfilePhotoId() + "&personId=" + broadcastChat.getProfileId() +
                    "&sex=" + broadcastChat.getGender() + "&smallImage=true&circle=true";

            // The avatar loads on its own and does not decide when the banner appears.
            mainActivity.getDelegator().getClient().downloadImage(profileImageUrl, profileImage, "circle");

            // The banner is added to the overlay and animated only from this gift-load callback.
            mainActivity.getDelegator().getClient().downloadImageAsGif(imageUrl, gifImage, new ImageUtil.GiftLoader() {
                @Override
                public void onGiftLoaded(Drawable giftDrawable) {
                    viewLayout.addView(giftSenderLayout);

                    // Posted so the banner has been measured before its width and y offset are
                    // used.
                    giftSenderLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Point screenSize = ScreenUtil.getScreenSize(currentActivity);
                                // Half of the longer screen side, so the banner sits at the same
                                // height in either orientation. Example: 1080x1920 gives 960, and
                                // the banner's top is placed one 65-unit step (converted by
                                // ScreenUtil.getPixel) above that.
                                int y = Math.max(screenSize.x, screenSize.y);
                                y = y / 2;
                                int pixel = ScreenUtil.getPixel(currentActivity, 65);
                                giftSenderLayout.setY(y - pixel);

                                // Each earlier sender banner found at the same y moves this one up
                                // one more step, so simultaneous gifts stack instead of
                                // overlapping. The scan covers every child except the last, which
                                // is this banner.
                                for (int i = 0; i < (viewLayout.getChildCount() - 1); i++) {
                                    if(viewLayout.getChildAt(i).getTag() != null && viewLayout.getChildAt(i).getTag().equals("giftSender") &&
                                       viewLayout.getChildAt(i).getY() == giftSenderLayout.getY()){
                                        giftSenderLayout.setY(giftSenderLayout.getY() - pixel);
                                    }
                                }

                                // Starts fully off the left edge, so the slide to x = getPixel(10)
                                // brings it into view.
                                giftSenderLayout.setX(0 - giftSenderLayout.getMeasuredWidth());
                                giftSenderLayout.setVisibility(RelativeLayout.VISIBLE);

                                ObjectAnimator periscopeAnimator = ObjectAnimator.ofFloat(giftSenderLayout, "x",
                                        ScreenUtil.getPixel(currentActivity, 10));

                                periscopeAnimator.setDuration(500);
                                periscopeAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {}

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // After the slide-in the banner's own diamond count zooms
                                        // in; a null count leaves that text blank.
                                        if(diamondChangeCount != null){
                                            diamondCount.setVisibility(TextView.VISIBLE);

                                            Animation animation = AnimationUtils.loadAnimation(currentActivity,R.anim.live_stream_gift_diamond_zoom_out);

                                            diamondCount.startAnimation(animation);
                                        }

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The measured width is read at slide-out time, so
                                                // the banner ends fully off the left edge.
                                                ObjectAnimator periscopeAnimator = ObjectAnimator.ofFloat(giftSenderLayout, "x", 0 - giftSenderLayout.getMeasuredWidth());

                                                periscopeAnimator.setDuration(500);
                                                periscopeAnimator.addListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                        viewLayout.removeView(giftSenderLayout);

                                                        // Passes this gift's queued id instead of null. The
                                                        // gift starts now if the queue is idle; otherwise it
                                                        // waits for the next animation to finish.
                                                        mayStartNextThread(broadcastChat.getId());
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {

                                                    }
                                                });

                                                periscopeAnimator.start();
                                            }
                                        }, 3000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {}

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {}
                                });

                                periscopeAnimator.start();
                            }catch (Exception ex){
                                ExceptionHandler.getInstance().handle(ex);
                            }
                        }
                    });
                }
            }, "loadAsBitmap");
        }catch (Exception ex){
            ExceptionHandler.getInstance().handle(ex);
        }
    }
    /**
     * Floats a bold yellow "+ N" label at the diamond counter's x, from a third of the screen
     * height to the counter's y minus getPixel(30), over 1.5 seconds, then removes it. A null
     * count shows nothing.
     */
    private void animatePlusDiamondAmount(final Integer diamondChangeCount){
        if(diamondChangeCount != null){
            try{
                final RelativeLayout viewLayout = (RelativeLayout) currentActivity.findViewById(R.id.broadcast_gif_animation_view);
                View diamondLayout = currentActivity.findViewById(R.id.broadcast_diamond_layout);
                int[] profileImageLocation = {0,0};

                // Screen coordinates of the diamond counter give the label's x and its end y.
                diamondLayout.getLocationOnScreen(profileImageLocation);

                int xPoint = profileImageLocation[0];
                int yPoint = profileImageLocation[1];

                Point screenSize = ScreenUtil.getScreenSize(currentActivity);

                final TextView diamondCount = new TextView(currentActivity);

                diamondCount.setTypeface(null, Typeface.BOLD);
                diamondCount.setTextColor(currentActivity.getResources().getColor(R.color.yellowlight));
                diamondCount.setShadowLayer(2, 3, 3, currentActivity.getResources().getColor(R.color.yellowGreenColor));
                diamondCount.setTextSize(ScreenUtil.getPixel(currentActivity, 13));
                diamondCount.setText("+ " + diamondChangeCount);
                diamondCount.setVisibility(TextView.VISIBLE);

                RelativeLayout.LayoutParams diamondCountParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                diamondCount.setLayoutParams(diamondCountParams);

                viewLayout.addView(diamondCount);

                // Example: on a 1920-high screen the label starts at y 640 and moves to the
                // counter's y minus the 30-unit offset.
                diamondCount.setY(screenSize.y / 3);
                diamondCount.setX(xPoint);

                ObjectAnimator moveGiftImageAnimation = ObjectAnimator.ofFloat(diamondCount,"y",yPoint - ScreenUtil.getPixel(currentActivity, 30));

                moveGiftImageAnimation.setDuration(1500);

                moveGiftImageAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removed when the move ends so the labels do not pile up in the overlay.
                        viewLayout.removeView(diamondCount);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                moveGiftImageAnimation.start();
            }catch (Exception ex){
                ExceptionHandler.getInstance().handle(ex);
            }
        }
    }
    /**
     * Slides a sized gift image to the screen centre, holds it five seconds and slides it off. It
     * then removes the image, stops its sound and starts the next queued animation. giftc and face
     * types drop from above and leave upward; giflc enters from the left and leaves right; gifrc
     * enters from the right and leaves left.
     */
    private void doGiftSlideAnimation(final GifImageView giftImage, final Drawable giftDrawable, final RelativeLayout gifAnimationLayout, final String gifType){
        ObjectAnimator moveGiftObjectAnimation = null;
        Point screen = ScreenUtil.getScreenSize(giftImage.getContext());
        // Types starting with "face" use the top drop and are also centred horizontally here,
        // since setGiftImageParams gave them only vertical centering.
        final boolean faceGift = gifType != null && gifType.startsWith("face");

        if("giftc".equals(gifType) || faceGift){
            // The target y centres the image. Example: a 1920-high screen and a 378-high image
            // give 960 - 189 = 771, starting from y = -378, just above the top.
            moveGiftObjectAnimation = ObjectAnimator.ofFloat(giftImage,"y", screen.y / 2 - giftImage.getLayoutParams().height / 2);
            giftImage.setY(0 - giftImage.getLayoutParams().height);

            if(faceGift){
                giftImage.setX(screen.x / 2 - giftImage.getLayoutParams().width / 2);
            }
        }else if("giflc".equals(gifType)){
            moveGiftObjectAnimation = ObjectAnimator.ofFloat(giftImage,"x", screen.x / 2 - giftImage.getLayoutParams().width / 2);
            // Starts one image width left of the screen and moves right to the horizontal centre.
            giftImage.setX(0 - giftImage.getLayoutParams().width);
        }else if("gifrc".equals(gifType)){
            moveGiftObjectAnimation = ObjectAnimator.ofFloat(giftImage,"x", screen.x / 2 - giftImage.getLayoutParams().width / 2);
            // Starts beyond the right edge, at screen width plus image width, and moves left to
            // the centre.
            giftImage.setX(screen.x + giftImage.getLayoutParams().width);
        }else{
            // Any other type leaves the image hidden, starts no animation and advances the queue.
            gifAnimationLayout.removeView(giftImage);
            stopPlayer();
            mayStartNextThread(null);
            return;
        }

        // The exit slide below uses the same one-second duration.
        moveGiftObjectAnimation.setDuration(1000);

        moveGiftObjectAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // The five-second hold before the exit slide is timed from the end of the entry
                // slide.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator moveGiftObjectAnimation = null;

                        try{
                            if("giftc".equals(gifType) || faceGift){
                                moveGiftObjectAnimation = ObjectAnimator.ofFloat(giftImage,"y", 0 -  giftImage.getLayoutParams().height);
                            }else if("giflc".equals(gifType)){
                                moveGiftObjectAnimation = ObjectAnimator.ofFloat(giftImage,"x", screen.x + giftImage.getLayoutParams().width);
                            }else if("gifrc".equals(gifType)){
                                moveGiftObjectAnimation = ObjectAnimator.ofFloat(giftImage,"x", 0 - giftImage.getLayoutParams().width);
                            }else{
                                return;
                            }

                            moveGiftObjectAnimation.setDuration(1000);

                            moveGiftObjectAnimation.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The view removal is posted to the main looper so it runs
                                    // after this end callback has returned.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            gifAnimationLayout.removeView(giftImage);
                                        }
                                    });

                                    stopPlayer();

                                    // The sound is stopped and the queue advanced only after the
                                    // exit slide, so the next queued animation does not overlap
                                    // this one.
                                    mayStartNextThread(null);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });

                            moveGiftObjectAnimation.start();
                        }catch (Exception ex){
                            ExceptionHandler.getInstance().handle(ex);
                        }
                    }
                }, 5000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Made visible only after its start position is off screen, so it never flashes at the
        // centre.
        giftImage.setVisibility(ImageView.VISIBLE);

        moveGiftObjectAnimation.start();
    }
    /**
     * Zooms a centred gift in with live_stream_gift_zoom_in, holds it five seconds and zooms it
     * out with live_stream_gift_zoom_out. It then removes the view, stops the sound and starts the
     * next queued animation.
     */
    private void doGiftCCAnimation(final GifImageView giftImage, final Drawable giftDrawable, final RelativeLayout gifAnimationLayout, final String gifType){
        final Animation zoomin = AnimationUtils.loadAnimation(currentActivity, R.anim.live_stream_gift_zoom_in);
        final Animation zoomout = AnimationUtils.loadAnimation(currentActivity, R.anim.live_stream_gift_zoom_out);

        Animation.AnimationListener zoomInListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation a) {}

            @Override
            public void onAnimationRepeat(Animation a) {}

            @Override
            public void onAnimationEnd(Animation a) {
                // The finished zoom-in is cleared before the zoom-out is started on the same view
                // after the hold.
                giftImage.clearAnimation();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        giftImage.startAnimation(zoomout);
                    }
                }, 5000);
            }
        };

        Animation.AnimationListener zoomOutListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {}

            @Override
            public void onAnimationRepeat(Animation a) {}

            @Override
            public void onAnimationEnd(Animation a) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        gifAnimationLayout.removeView(giftImage);
                    }
                });

                stopPlayer();

                mayStartNextThread(null);
            }
        };

        // Both listeners are attached before the zoom-in starts; the zoom-out is started only from
        // the zoom-in listener.
        zoomout.setAnimationListener(zoomOutListener);
        zoomin.setAnimationListener(zoomInListener);

        giftImage.setVisibility(ImageView.VISIBLE);

        giftImage.startAnimation(zoomin);
    }
    /**
     * Builds the queued task for a face gift. On the UI thread it downloads the gift into a
     * GifImageView that is never added to a layout and serves only as a done marker through its
     * tag. It then restarts face masking with a draw callback that moves the gift with the
     * detected face, and arms a 15-second watchdog. The sound starts on the first drawn frame, so
     * a gift with no frame drawn stays silent.
     */
    private Thread createFaceAnimationThread(final Long threadId, final BroadcastChat broadcastChat, final String imageUrl, final String gifOrder, final String gifType) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final GifImageView giftImage = new GifImageView(currentActivity);

                            ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImageAsGif(imageUrl, giftImage, new ImageUtil.GiftLoader() {
                                @Override
                                public void onGiftLoaded(Drawable giftDrawable) {
                                    try {
                                        // Per-gift face state: the first-frame flag and the
                                        // started flag read by the watchdog, plus updateTarget,
                                        // whose false result is treated as the end.
                                        final GiftFaceAnimatorData giftFaceAnimatorData = new GiftFaceAnimatorData(currentActivity, giftDrawable, gifType);

                                        // Masking is stopped first so the new callback replaces
                                        // any face effect already running.
                                        currentActivity.getBroadcastViewHandler().stopFaceMasking(true);
                                        currentActivity.getBroadcastViewHandler().startFaceMasking(null, new Callback() {
                                            @Override
                                            public void draw(Canvas canvas, FaceGraphic faceGraphic) {
                                                try {
                                                    if (gifOrder != null) {
                                                        // The flag makes the sound start once, on the first
                                                        // frame, instead of on every redraw.
                                                        if (!giftFaceAnimatorData.isFirstFataDataObtained()) {
                                                            giftFaceAnimatorData.setFirstFataDataObtained(true);

                                                            playGiftMusic(threadId, gifOrder, true, false);
                                                        }
                                                    }

                                                    boolean updated = giftFaceAnimatorData.updateTarget(canvas, faceGraphic);

                                                    // A false result ends the gift: the tag marks it
                                                    // done for the watchdog, the sound stops, the next
                                                    // queued animation starts and masking is switched
                                                    // off.
                                                    if (!updated) {
                                                        giftImage.setTag("finished");

                                                        stopPlayer();

                                                        mayStartNextThread(null);

                                                        currentActivity.getBroadcastViewHandler().stopFaceMasking(true);
                                                    }
                                                } catch (Exception ex) {
                                                    ExceptionHandler.getInstance().handleSoft(ex);
                                                }
                                            }
                                        });

                                        // Watchdog: 15 seconds after the load, a gift whose tag is
                                        // still unset is stopped. If the face animation never
                                        // started and the screen is still active, the same gift is
                                        // queued again under the same id as a plain GIF animation,
                                        // then the queue advances. A face animation that started
                                        // but did not finish is dropped without requeueing.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                currentActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (giftImage != null) {
                                                            if (giftImage.getTag() == null) {
                                                                stopPlayer();

                                                                currentActivity.getBroadcastViewHandler().stopFaceMasking(true);

                                                                if (!currentActivity.isFinishing() && !currentActivity.isPaused() && !giftFaceAnimatorData.isFaceGiftAnimationStarted()) {
                                                                    animationThreads.put(threadId, createGifAnimationThread(threadId, broadcastChat, imageUrl, gifOrder, gifType));
                                                                }

                                                                mayStartNextThread(null);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }, 15000);
                                    } catch (Exception ex) {
                                        ExceptionHandler.getInstance().handleSoft(ex);
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ExceptionHandler.getInstance().handle(ex);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the queued task for a GIF gift. On the UI thread it starts the gift sound and
     * downloads the GIF into a hidden GifImageView. Once the GIF loads, the image is added and
     * sized, and after layout the zoom animation runs for gifcc types and the slide animation for
     * all others.
     */
    private Thread createGifAnimationThread(final Long threadId, final BroadcastChat broadcastChat, final String imageUrl, final String gifOrder, final String gifType){
        return new Thread(new Runnable() {
            @Override
            public void run() {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The sound starts before the download, so it can play while the image
                            // is still loading.
                            if (gifOrder != null)
                                playGiftMusic(threadId, gifOrder, true, false);

                            final RelativeLayout gifAnimationLayout = (RelativeLayout) currentActivity.findViewById(R.id.broadcast_gif_animation_view);
                            final GifImageView giftImage = new GifImageView(currentActivity);

                            // GONE keeps the image out of sight until its animation makes it
                            // visible.
                            giftImage.setVisibility(GifImageView.GONE);

                            ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImageAsGif(imageUrl, giftImage, new ImageUtil.GiftLoader() {
                                @Override
                                public void onGiftLoaded(Drawable gifDrawable) {
                                    try {
                                        gifAnimationLayout.addView(giftImage);

                                        setGiftImageParams(giftImage,gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight(), gifType);

                                        // Posted so the size from setGiftImageParams is applied
                                        // before the animation reads the layout params.
                                        giftImage.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // startsWith, so any type that begins with gifcc
                                                // takes the zoom path.
                                                if (gifType.startsWith("gifcc")) {
                                                    doGiftCCAnimation(giftImage, gifDrawable, gifAnimationLayout, gifType);
                                                } else {
                                                    doGiftSlideAnimation(giftImage, gifDrawable, gifAnimationLayout, gifType);
                                                }
                                            }
                                        });
                                    } catch (Exception ex) {
                                        ExceptionHandler.getInstance().handleSoft(ex);
                                    }
                                }
                            });
                        }catch (Exception ex){
                            ExceptionHandler.getInstance().handle(ex);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the queued task for a gift without a GIF type. The image is loaded as a bitmap into
     * an ImageViewObserver, and its load listener hands the drawable to the drop animation view.
     * The queue advances when the drop animation reports it has finished; no sound is played for
     * these gifts.
     */
    public Thread createDropviewAnimationThread(final BroadcastChat broadcastChat, final String imageUrl, final Integer diamondChangeCount) throws Exception{
        return new Thread(new Runnable() {
            @Override
            public void run() {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            final ImageViewObserver giftImage = new ImageViewObserver(currentActivity);

                            // The listener is set before the download starts so the load event
                            // reaches it.
                            giftImage.setImageChangeListener(new ImageViewObserver.OnImageChangeListener() {
                                @Override
                                public void imageLoaded(Bitmap image) {
                                    try{
                                        DropAnimationView dropAnimationView = (DropAnimationView) currentActivity.findViewById(R.id.broadcast_drop_animation_view);

                                        dropAnimationView.setDrawables(giftImage.getDrawable());
                                        dropAnimationView.setAnimationControl(new DropAnimationView.AnimationControl() {
                                            @Override
                                            public void onAnimationFinished() {
                                                mayStartNextThread(null);
                                            }
                                        });
                                        dropAnimationView.startAnimation();
                                    }catch (Exception ex){
                                        ExceptionHandler.getInstance().handleSoft(ex);
                                    }
                                }
                            });

                            ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImage(imageUrl, giftImage, "loadAsBitmap");
                        }catch (Exception ex){
                            ExceptionHandler.getInstance().handleSoft(ex);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a "member joined" banner above the bottom bar. It slides in from the right edge to the
     * horizontal centre, stays three seconds, slides off to the left, is removed and starts the
     * next queued animation. The banner is added only after the joiner's avatar has loaded.
     */
    private void animateNewJoin(final BroadcastChat broadcastChat) {
        try{
            final MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
            final RelativeLayout viewLayout = (RelativeLayout) currentActivity.findViewById(R.id.broadcast_gif_animation_view);
            final RelativeLayout newJoinLayout = (RelativeLayout) currentActivity.getLayoutInflater().inflate(R.layout.broadcast_new_joined, null);

            newJoinLayout.setVisibility(RelativeLayout.INVISIBLE);

            View newJoinBroadcast = newJoinLayout.findViewById(R.id.broadcast_newjoiner_linear);

            String profileIdText = String.valueOf(broadcastChat.getProfileId());
            int startColorIndex = Integer.parseInt(profileIdText.substring(profileIdText.length()-1));
            int startColor = mainActivity.getResources().getColor(colorArray[startColorIndex]);
            int endColor = mainActivity.getResources().getColor((startColorIndex + 1) > (colorArray.length - 1) ? colorArray[0] : colorArray[(startColorIndex + 1)]);

            GradientDrawable gd = new GradientDrawable();
            gd.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
            // Vertical gradient from alpha 40 to alpha 80 out of 255, with both colors chosen from
            // the profile id's last digit as for the sender banner.
            gd.setColors(new int[]{ColorUtils.setAlphaComponent(startColor,40), ColorUtils.setAlphaComponent(endColor,80)});
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(35);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                newJoinBroadcast.setBackground(gd);
            }else{
                newJoinBroadcast.setBackgroundDrawable(gd);
            }

            final ImageViewObserver profileImage = newJoinLayout.findViewById(R.id.broadcast_profile_image);

            final TextView messageText = newJoinLayout.findViewById(R.id.broadcast_newjoin_msg);

            messageText.setText(StringUtil.getString(R.string.broadcast_member_joined, new Object[]{StringUtil.cut(broadcastChat.getName(), 15, true)}));

            String imageUrl = CommonUtil.getBaseUrl() + "/image?fileId=" + broadcastChat.getProfilePhotoId() + "&personId=" + broadcastChat.getProfileId() +
                    "&sex=" + broadcastChat.getGender() + "&smallImage=true&circle=true";

            // Registered before downloadImage is called at the end of this method, so the load
            // event is not missed; the banner is added and animated from inside it.
            profileImage.setImageChangeListener(new ImageViewObserver.OnImageChangeListener() {
                @Override
                public void imageLoaded(Bitmap image) {
                    viewLayout.addView(newJoinLayout);

                    newJoinLayout.post(new Runnable() {
                        @Override
                        public void run() {

                            try{
                                Point screenSize = ScreenUtil.getScreenSize(currentActivity);

                                View bottomLayout = currentActivity.findViewById(R.id.broadcast_bottom_layout);
                                // The banner's bottom sits getPixel(40) above the top of the
                                // bottom layout.
                                newJoinLayout.setY(bottomLayout.getY() - newJoinLayout.getMeasuredHeight() - ScreenUtil.getPixel(currentActivity, 40));

                                newJoinLayout.setX(screenSize.x);
                                newJoinLayout.setVisibility(RelativeLayout.VISIBLE);

                                // Example: a 1080-wide screen and a 600-wide banner slide from x
                                // 1080 to 540 - 300 = 240.
                                ObjectAnimator periscopeAnimator = ObjectAnimator.ofFloat(newJoinLayout, "x", screenSize.x/2 - newJoinLayout.getMeasuredWidth()/2);

                                periscopeAnimator.setDuration(500);
                                periscopeAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {}

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ObjectAnimator periscopeAnimator = ObjectAnimator.ofFloat(newJoinLayout, "x", 0 - newJoinLayout.getMeasuredWidth());

                                                periscopeAnimator.setDuration(500);
                                                periscopeAnimator.addListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                        viewLayout.removeView(newJoinLayout);

                                                        mayStartNextThread(null);
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {

                                                    }
                                                });

                                                periscopeAnimator.start();
                                            }
                                        }, 3000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {}

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {}
                                });

                                periscopeAnimator.start();
                            }catch (Exception ex){
                                ExceptionHandler.getInstance().handle(ex);
                            }
                        }
                    });
                }
            });

            mainActivity.getDelegator().getClient().downloadImage(imageUrl, profileImage, "circle");
        }catch (Exception ex){
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Shows the group welcome card with a message that depends on whether this user is the
     * broadcaster, plus the group name and photo. It drops from above to the screen centre in 600
     * ms, stays five seconds, rises back out, is removed and starts the next queued animation. The
     * card is added only after the group photo has loaded.
     */
    private void animateGroupInfo(final Broadcast broadcast) {
        try{
            final MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
            final RelativeLayout viewLayout = (RelativeLayout) currentActivity.findViewById(R.id.broadcast_gif_animation_view);
            final RelativeLayout groupWelcomeLayout = (RelativeLayout) currentActivity.getLayoutInflater().inflate(R.layout.broadcast_group_welcome, null);

            groupWelcomeLayout.setVisibility(RelativeLayout.INVISIBLE);

            TextView messageText = groupWelcomeLayout.findViewById(R.id.broadcast_groupwelcome_msg);
            final TextView groupNameText = groupWelcomeLayout.findViewById(R.id.broadcast_groupwelcome_name);
            final ImageViewObserver groupPhoto = groupWelcomeLayout.findViewById(R.id.broadcast_groupwelcome_photo);

            if(currentActivity.getBroadcastViewHandler().isBroadcaster()){
                messageText.setText(StringUtil.getString(R.string.broadcast_groupwelcome_broadcaster));
            }else{
                messageText.setText(StringUtil.getString(R.string.broadcast_groupwelcome_player));
            }

            groupNameText.setText(broadcast.getGroup().getName());

            // startGroupInfoAnimation queues this only for a broadcast whose group and group id
            // are set.
            String photoUrl = CommonUtil.getBaseUrl() + "/image?fileId=" + broadcast.getGroup().getFileId() + "&mobileApp=true";

            groupPhoto.setImageChangeListener(new ImageViewObserver.OnImageChangeListener() {
                @Override
                public void imageLoaded(Bitmap image) {
                    viewLayout.addView(groupWelcomeLayout);

                    groupWelcomeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Point screenSize = ScreenUtil.getScreenSize(currentActivity);

                                groupWelcomeLayout.setX(screenSize.x/2 - groupWelcomeLayout.getMeasuredWidth()/2);
                                groupWelcomeLayout.setY(0 - groupWelcomeLayout.getMeasuredHeight());
                                groupWelcomeLayout.setVisibility(RelativeLayout.VISIBLE);

                                // Example: a 1920-high screen and a 400-high card move from y -400
                                // to 960 - 200 = 760.
                                ObjectAnimator periscopeAnimator = ObjectAnimator.ofFloat(groupWelcomeLayout, "y", screenSize.y/2 - groupWelcomeLayout.getMeasuredHeight()/2);

                                periscopeAnimator.setDuration(600);
                                periscopeAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {}

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ObjectAnimator periscopeAnimator = ObjectAnimator.ofFloat(groupWelcomeLayout, "y",
                                                        0 - groupWelcomeLayout.getMeasuredHeight());

                                                periscopeAnimator.setDuration(600);
                                                periscopeAnimator.addListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {}

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                        viewLayout.removeView(groupWelcomeLayout);

                                                        mayStartNextThread(null);
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {}

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {}
                                                });

                                                periscopeAnimator.start();
                                            }
                                        }, 5000);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {}

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {}
                                });

                                periscopeAnimator.start();
                            }catch (Exception ex){
                                ExceptionHandler.getInstance().handle(ex);
                            }
                        }
                    });
                }
            });

            mainActivity.getDelegator().getClient().downloadImage(photoUrl, groupPhoto, "circle");
        }catch (Exception ex){
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Queued task for a new-joiner banner. The thread only posts animateNewJoin to the UI thread,
     * and threadId is not read inside.
     */
    public Thread createNewJoinerThread(final Long threadId, final BroadcastChat broadcastChat) throws Exception{
        return new Thread(new Runnable() {
            @Override
            public void run() {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            animateNewJoin(broadcastChat);
                        }catch (Exception ex){
                            ExceptionHandler.getInstance().handleSoft(ex);
                        }
                    }
                });
            }
        });
    }
    /**
     * Queued task for the group welcome card. The thread only posts animateGroupInfo to the UI
     * thread.
     */
    public Thread createGroupInfoThread(final Long threadId, final Broadcast broadcast) throws Exception{
        return new Thread(new Runnable() {
            @Override
            public void run() {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            animateGroupInfo(broadcast);
                        }catch (Exception ex){
                            ExceptionHandler.getInstance().handleSoft(ex);
                        }
                    }
                });
            }
        });
    }
    /**
     * Queues a new-joiner banner and starts it at once if no animation is running. Otherwise it
     * waits until earlier entries finish, which are taken in id order.
     */
    public void startNewJoinAnimation(final BroadcastChat broadcastChat){
        try{
            Long threadId = nextThreadId();

            broadcastChat.setId(threadId);

            // Queued before the start attempt so mayStartNextThread can find it by id.
            animationThreads.put(threadId, createNewJoinerThread(threadId, broadcastChat));

            mayStartNextThread(threadId);
        }catch (Exception ex){
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Queues the welcome card only when the broadcast has a group with an id; otherwise nothing is
     * queued.
     */
    public void startGroupInfoAnimation(final Broadcast broadcast){
        try{
            if(broadcast.getGroup() != null && broadcast.getGroup().getId() != null){
                Long threadId = nextThreadId();

                animationThreads.put(threadId, createGroupInfoThread(threadId, broadcast));

                mayStartNextThread(threadId);
            }
        }catch (Exception ex){
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Classifies a gift from its image URL and queues one face, GIF or drop animation under a
     * fresh id. It then shows the sender banner at once. The queued animation starts when that
     * banner leaves if the queue is idle, or later when earlier animations finish.
     */
    public void startGiftAnimation(final BroadcastChat broadcastChat, String imageUrl, final Integer diamondChangeCount){
        try{
            CommonUtil.callGarbageCollector();

            Long threadId = nextThreadId();
            boolean gifAnimation = false;
            String gifOrder = null;
            final String[] gifTypes = new String[]{"gifcc","giftc", "gifrc", "giflc"};

            // The chat carries the queue id so animateDiamondSender can start exactly this gift
            // when its banner ends.
            broadcastChat.setId(threadId);

            // Face gifts are detected anywhere in the original URL, before any suffix is cut, and
            // take precedence over the GIF and drop checks below.
            boolean isFaceGift = imageUrl.contains("_face");
            String gifType = null;

            if(imageUrl.startsWith("http")){
                gifAnimation = true;

                // Everything from the last '^' on is removed before the URL is used for ordering
                // and download.
                if(imageUrl.indexOf("^") != -1) {
                    imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf("^"));
                }

                // The number from StringUtil.fromCharsNumber picks the animation type (modulo 4)
                // and the sound (modulo 10 in playGiftMusic). Example: 6 gives 6 % 4 = 2, so
                // gifrc, and plays gift6.mp3.
                int imageOrder = StringUtil.fromCharsNumber(imageUrl);

                if((imageOrder % 4) < gifTypes.length){
                    gifType = gifTypes[(imageOrder % 4)];
                }

                gifOrder = String.valueOf(imageOrder);
            }else{
                // For relative paths, the file name after the last '/' carries order and type as
                // underscore-separated fields; the path is made absolute with the base URL and
                // "/img".
                String imageNames = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

                imageUrl = CommonUtil.getBaseUrl() + "/img" + imageUrl;

                String[] parts = imageNames.split("_");

                // Example: 12_x_giftc.gif splits into 12, x and giftc.gif, giving gifOrder 12
                // (sound gift2.mp3) and gifType giftc once the extension is cut. Names with fewer
                // than three fields, or another third field, fall through to the drop animation
                // unless the URL marks a face gift.
                if(parts.length > 2 && (parts[2].startsWith("gif") || parts[2].startsWith("face"))){
                    gifAnimation = true;
                    gifOrder = parts[0];
                    gifType = parts[2];

                    if(gifType.contains(".")){
                        gifType = gifType.substring(0,gifType.indexOf("."));
                    }
                }
            }

            if(isFaceGift) {
                animationThreads.put(threadId, createFaceAnimationThread(threadId, broadcastChat, imageUrl, gifOrder, gifType));
            }else if(gifAnimation){
                animationThreads.put(threadId, createGifAnimationThread(threadId, broadcastChat, imageUrl, gifOrder, gifType));
            }else{
                // Drop gifts get no id in their task; they advance the queue through the drop
                // view's finish callback.
                animationThreads.put(threadId, createDropviewAnimationThread(broadcastChat, imageUrl, diamondChangeCount));
            }

            // The banner is not queued. It runs alongside whatever is playing, and its end starts
            // this gift if the queue is idle.
            animateDiamondSender(broadcastChat, imageUrl, diamondChangeCount);
        }catch (Exception ex){
            ExceptionHandler.getInstance().handle(ex);
        }
    }
}

/*
 * Runs a roulette game dialog over a live video broadcast, both for the device that plays it and
 * for devices that only watch it. showRoulette parses tagged state text into a RouletteState and
 * treats stage "S" as the local player (isActive). It then builds a view with a profile header,
 * four target slots and four gifts, and either waits for the start button or, for a watcher, spins
 * at once. spin animates the wheel between the stored angles and, when the player differs from the
 * message's sender, sends the state out through saveState in the same tag format parseState reads.
 * onWin, onTrialEnded and updateSpinButton record outcomes, refresh the counters and swap the
 * start button's action. The state, views and session id are shared fields, so showRoulette must
 * run before the other instance methods use them.
 */
package app.broadcast;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Profile;

import app.base2.SessionState;
import app.galrovex.GalroVexController;
import app.story.AnimationCallback;
import app.storage.ImageLoader;
import app.ui.StickerManager;
import app.util.AppGlobals.AppContainer;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;
import app.util.VersusSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import pl.droidsonroids.gif.GifImageView;

public final class RouletteDialog {

    /**
     * Owning broadcast activity. It supplies the inflater, resources and main handler, and through
     * broadcastController the giftController and messageHandler the game uses.
     */
    public final LiveVideoBroadcastActivity activity;

    /**
     * Dialog currently shown. showRoulette dismisses it and sets it to null on every rebuild, so a
     * rebuild is always followed by a new dialog.
     */
    public AlertDialog dialog;
    /**
     * Inflated roulette layout. Every view field below is looked up in it, and showResult and
     * updateCounters search it again by id.
     */
    public View dialogView;
    /**
     * True only while the parsed stage is "S", meaning this device plays. False means it only
     * replays spins it receives.
     */
    public boolean isActive = false;
    /**
     * Set only for the player, when the account's person id differs from the incoming message's
     * person id. spin then calls saveState to send the state out.
     */
    public boolean userChanged = false;
    /**
     * For the player, a new millisecond timestamp on each showRoulette call. For a watcher, the
     * last received r_sessionId, which lets a repeat of the same session skip rebuilding the view.
     */
    public String sessionId = null;
    /**
     * Game state set by showRoulette. All other instance methods read it and expect it to be
     * non-null.
     */
    public RouletteState state;

    public ImageView wheelView;
    public AppCompatButton startButton;
    public TextView resultView;
    public TextView trialsView;
    public TextView currentTrialView;
    public TextView successView1;
    public TextView successView2;
    public TextView successView3;
    public TextView successView4;
    public TextView successCountView;
    /**
     * Stack fed by pushHalvedReward and drained by sendPoppedReward. It starts null, so it must be
     * assigned before either is called.
     */
    public Stack rewardStack = null;

    public RouletteDialog(LiveVideoBroadcastActivity activity) {
        this.activity = activity;
    }

    /**
     * Copies the shown profile fields into a new Profile and pushes it onto rewardStack with the
     * city value halved by integer division, e.g. "150" becomes "75" and "25" becomes "12". A
     * non-numeric city makes parseInt throw NumberFormatException before anything is pushed.
     */
    public static void pushHalvedReward(RouletteDialog param, Profile profile) {
        Profile gift = new Profile(0);
        gift.setAddress(profile.getAddress());
        gift.setPremium(profile.getPremium());
        gift.setName(profile.getName());
        gift.setPhone(profile.getPhone());
        gift.setEmail(profile.getEmail());
        gift.setCity(String.valueOf(Integer.parseInt(profile.getCity()) / 2));
        gift.setVerified(profile.getVerified());
        param.rewardStack.push(gift);
    }


    /**
     * Pops the latest reward (java.util.Stack throws EmptyStackException when empty) and marks it
     * blocked. It then opens the gift popup with the resolved image URL, the reward's city value
     * and a GameHelper built with mode 5.
     */
    public static void sendPoppedReward(RouletteDialog roulette) {
        Profile reward = (Profile) roulette.rewardStack.pop();
        reward.markBlocked();
        GalroVexController giftController = roulette.activity.broadcastController.giftController;
        giftController.showGiftPopup(reward, resolveImageUrl(reward.getAddress()), reward.getCity(), new GameHelper(roulette, 5));
    }

    public static String resolveImageUrl(String url) {
        if (!url.startsWith("http") && !url.startsWith("file://")) {
            url = AppHelper.getStoredBaseUrl() + "/img" + url;
        }
        return url;
    }


    /**
     * Reads the text of a tag, given with its angle brackets, and returns it as an Integer. It
     * returns null when the tag is absent or not numeric, which lets parseState fall back to its
     * defaults.
     */
    public static Integer parseIntSetting(String xml, String tag) {
        String value = UiUtils.extractTag(xml, tag);
        return value != null && UiUtils.isNumeric(value) ? Integer.parseInt(value) : null;
    }


    // Picks a random slot (0-36) that is not among the excluded ones, giving up after 1000 attempts.
    public static int pickRandomSlot(Integer... excluded) {
        // -1 marks that nothing has been drawn yet, so the first pass skips the check and only
        // draws.
        int slot = -1;
        int attempts = 0;

        // Each pass checks the slot drawn on the previous pass and then draws a new one. The loop
        // therefore draws 1001 times but checks only the first 1000, and if all of those are
        // excluded the last draw is returned unchecked.
        do {
            if (slot != -1) {
                boolean taken = false;
                for (int index = 0; index < excluded.length; ++index) {
                    // Unboxing means a null entry in excluded throws NullPointerException.
                    // parseState passes only slots it has already filled.
                    int value = excluded[index];
                    if (value == slot) {
                        taken = true;
                        break;
                    }
                }
                if (!taken) {
                    return slot;
                }
            }

            // nextInt(37) yields 0 through 36. A new Random is created for every draw.
            slot = (new Random()).nextInt(37);
            ++attempts;
        } while (attempts <= 1000);

        return slot;
    }


    /**
     * A null value yields an empty element such as "<r_coins1></r_coins1>". The value's toString
     * text is inserted as it is.
     */
    public static String wrapXmlTag(Object value, String tag) {
        String text = "";
        if (value != null) {
            text = value.toString();
        }

        return "<" + tag + ">" + text + "</" + tag + ">";
    }

    /**
     * Shows the win or fail text in its colour and queues AnimationTask on the status view's
     * message queue. It then records the outcome in state.failed. Any exception, such as a missing
     * view, is reported rather than thrown.
     */
    public final void showResult(boolean success) {
        try {
            final TextView statusView = (TextView) this.dialogView.findViewById(R.id.broadcast_roulette_result_status);
            final View triangleView = this.dialogView.findViewById(R.id.broadcast_roulette_triangle);
            final View resultPanel = this.dialogView.findViewById(R.id.broadcast_roulette_result);

            if (success) {
                statusView.setText(UiUtils.getString(R.string.broadcast_roulette_result_win));
                statusView.setTextColor(this.activity.getResources().getColor(R.color.successColor));
            } else {
                statusView.setText(UiUtils.getString(R.string.broadcast_roulette_result_fail));
                statusView.setTextColor(this.activity.getResources().getColor(R.color.grapefruitColor));
            }

            statusView.post(new AnimationTask(this, statusView, triangleView, resultPanel, 0));
            this.state.failed = !success;
        } catch (Exception ex) {
            ErrorReporter.instance.reportSafely(ex, true);
        }
    }


    public final void onWin() {
        // successCount must be non-null here. parseState defaults it to 0.
        this.state.successCount = Integer.valueOf(this.state.successCount + 1);

        // When all four slots hold a positive success value, force skips the trial check, so the
        // button switches even if trials remain.
        if (this.state.success1 > 0 && this.state.success2 > 0 && this.state.success3 > 0 && this.state.success4 > 0) {
            this.updateSpinButton(true);
        }

        this.showResult(true);
        this.updateCounters();
    }

    /**
     * Ends a failed trial. The player gets a close button wired to WheelClickListener mode 3,
     * while a watcher has DialogLayoutRunnable mode 0 posted to the main handler after 7 seconds.
     * Both then show the fail result.
     */
    public final void onTrialEnded() {
        if (this.isActive) {
            startButton.setText(UiUtils.getString(R.string.left_menu_close));
            startButton.setOnClickListener(new WheelClickListener(this, 3));
        } else {
            this.activity.getMainHandler().postDelayed(new DialogLayoutRunnable(this, 0), 7000L);
        }

        this.showResult(false);
    }


    /**
     * Builds a RouletteState from tagged text. Absent or non-numeric fields get defaults: 3 trials,
     * trial 0, angles 0, no successes. If anything throws, the exception is reported and the
     * partly filled state is returned as it stands.
     */
    public final RouletteState parseState(String data) {
        RouletteState state = new RouletteState();

        try {
            // Tags are passed with angle brackets because parseIntSetting hands them straight to
            // extractTag. saveState writes the same names without brackets through wrapXmlTag.
            state.trialCount = parseIntSetting(data, "<r_trialCount>");
            if (state.trialCount == null) {
                state.trialCount = 3;
            }

            state.currentTrial = parseIntSetting(data, "<r_currentTrial>");
            if (state.currentTrial == null) {
                state.currentTrial = 0;
            }

            state.degree = parseIntSetting(data, "<r_degree>");
            if (state.degree == null) {
                state.degree = 0;
            }

            state.degreeOld = parseIntSetting(data, "<r_degreeOld>");
            if (state.degreeOld == null) {
                state.degreeOld = 0;
            }

            // Missing target slots are drawn so that none is 0 and none repeats an earlier slot.
            // That is why each later call excludes every slot filled before it.
            state.expected1 = parseIntSetting(data, "<r_expected1>");
            if (state.expected1 == null) {
                state.expected1 = pickRandomSlot(0);  // never picks slot 0
            }

            state.expected2 = parseIntSetting(data, "<r_expected2>");
            if (state.expected2 == null) {
                state.expected2 = pickRandomSlot(0, state.expected1);
            }

            state.expected3 = parseIntSetting(data, "<r_expected3>");
            if (state.expected3 == null) {
                state.expected3 = pickRandomSlot(0, state.expected1, state.expected2);
            }

            state.expected4 = parseIntSetting(data, "<r_expected4>");
            if (state.expected4 == null) {
                state.expected4 = pickRandomSlot(0, state.expected1, state.expected2, state.expected3);
            }

            // Only a present tag whose text Boolean.valueOf reads as true, ignoring case, sets
            // failed. An absent tag or any other text leaves it false.
            String failedStr = UiUtils.extractTag(data, "<r_failed>");
            state.failed = failedStr != null && Boolean.valueOf(failedStr);


            state.success1 = parseIntSetting(data, "<r_success1>");
            if (state.success1 == null) {
                state.success1 = 0;
            }

            state.success2 = parseIntSetting(data, "<r_success2>");
            if (state.success2 == null) {
                state.success2 = 0;
            }

            state.success3 = parseIntSetting(data, "<r_success3>");
            if (state.success3 == null) {
                state.success3 = 0;
            }

            state.success4 = parseIntSetting(data, "<r_success4>");
            if (state.success4 == null) {
                state.success4 = 0;
            }

            // Coins get no default. They stay null unless the tag exists, and a gift drawn below
            // overwrites them.
            state.coins1 = parseIntSetting(data, "<r_coins1>");
            state.coins2 = parseIntSetting(data, "<r_coins2>");
            state.coins3 = parseIntSetting(data, "<r_coins3>");
            state.coins4 = parseIntSetting(data, "<r_coins4>");


            state.successCount = parseIntSetting(data, "<r_successCount>");
            if (state.successCount == null) {
                state.successCount = 0;
            }

            // When a gift URL is missing, a gift is drawn with every earlier URL excluded. Its
            // coins become half its numeric city value, rounded down, so "25" gives 12. If
            // pickGift returns null, the dereference throws and the catch returns the state filled
            // so far.
            state.giftUrl1 = UiUtils.extractTag(data, "<r_giftUrl1>");
            if (state.giftUrl1 == null) {
                state.gift1 = pickGift();
                state.giftUrl1 = state.gift1.getAddress();
                state.coins1 = Integer.parseInt(state.gift1.getCity()) / 2;
            }

            state.giftUrl2 = UiUtils.extractTag(data, "<r_giftUrl2>");
            if (state.giftUrl2 == null) {
                state.gift2 = pickGift(state.giftUrl1);
                state.giftUrl2 = state.gift2.getAddress();
                state.coins2 = Integer.parseInt(state.gift2.getCity()) / 2;
            }

            state.giftUrl3 = UiUtils.extractTag(data, "<r_giftUrl3>");
            if (state.giftUrl3 == null) {
                state.gift3 = pickGift(state.giftUrl1, state.giftUrl2);
                state.giftUrl3 = state.gift3.getAddress();
                state.coins3 = Integer.parseInt(state.gift3.getCity()) / 2;
            }

            state.giftUrl4 = UiUtils.extractTag(data, "<r_giftUrl4>");
            if (state.giftUrl4 == null) {
                state.gift4 = pickGift(state.giftUrl1, state.giftUrl2, state.giftUrl3);
                state.giftUrl4 = state.gift4.getAddress();
                state.coins4 = Integer.parseInt(state.gift4.getCity()) / 2;
            }

            // Left null when absent. showRoulette treats only "S" as the playing device.
            state.stage = UiUtils.extractTag(data, "<r_stage>");
        } catch (Exception ex) {
            ErrorReporter.instance.reportSafely(ex, true);
        }

        return state;

    }


    // Picks a random gift whose url is not among the excluded ones, giving up after 1000 attempts.
    public final Profile pickGift(String... excludedUrls) {
        // null marks that no candidate is pending, so the next pass draws without checking.
        // Rejected or blank gifts are also reset to null.
        Profile gift = null;
        int attempts = 0;

        // As in pickRandomSlot, each pass checks the previous draw before drawing again. Up to
        // 1001 draws are made, and the result is the last draw unchecked, or null if that draw had
        // blank fields or nothing could be drawn.
        do {
            if (gift != null) {
                String url = gift.getAddress();
                boolean taken = false;

                for (int index = 0; index < excludedUrls.length; ++index) {
                    String excluded = excludedUrls[index];
                    if (excluded != null && excluded.equals(url)) {
                        taken = true;
                        break;
                    }
                }
                if (!taken) {
                    return gift;
                }
            }

            // The candidate list is cached on the shared gift controller. It is built by the first
            // call that finds it null and reused by all later calls.
            GalroVexController controller = this.activity.broadcastController.giftController;

            try {
                if (controller.selectedList == null) {
                    controller.selectedList = new ArrayList<>();

                    if (controller.standardPages == null) {
                        // Page maps are loaded only when missing. Standard gifts are grouped into
                        // pages here, and the controller loads the store and face gifts.
                        controller.standardPages = GalroVexController.groupIntoPages(StickerManager.instance.loadStandardGifts());
                    }
                    if (controller.storePages == null) {
                        controller.loadStoreGifts(null, false);
                    }
                    if (controller.facePages == null) {
                        controller.loadFaceGifts(false);
                    }

                    HashMap standardPages = controller.standardPages;
                    if (standardPages != null) {
                        for (List page : (Collection<List>) standardPages.values()) {
                            controller.selectedList.addAll(page);
                        }
                    }

                    HashMap storePages = controller.storePages;
                    if (storePages != null) {
                        for (List page : (Collection<List>) storePages.values()) {
                            controller.selectedList.addAll(page);
                        }
                    }

                    HashMap facePages = controller.facePages;
                    if (facePages != null) {
                        for (List page : (Collection<List>) facePages.values()) {
                            // Face gifts are added only when their status is null, while standard
                            // and store pages are added whole.
                            List freeGifts = new ArrayList();
                            for (Profile item : (List<Profile>) page) {
                                if (item.getStatus() == null) {
                                    freeGifts.add(item);
                                }
                            }

                            controller.selectedList.addAll(freeGifts);
                        }
                    }
                }

                // An empty list leaves gift null, so that pass only counts as an attempt.
                if (controller.selectedList.size() > 0) {
                    int index = (new Random()).nextInt(controller.selectedList.size());
                    if (index >= 0 && index < controller.selectedList.size()) {
                        gift = (Profile) controller.selectedList.get(index);
                    } else {
                        gift = null;
                    }
                } else {
                    gift = null;
                }
            } catch (Exception ex) {
                ErrorReporter.instance.reportSafely(ex, true);
                gift = null;
            }

            // Gifts without an address or city are dropped, because parseState uses the address as
            // the gift URL and parses the city as a number.
            if (gift != null && (UiUtils.isNullOrEmpty(gift.getAddress()) || UiUtils.isNullOrEmpty(gift.getCity()))) {
                gift = null;
            }

            ++attempts;
        } while (attempts <= 1000);

        return gift;
    }


    /**
     * Serializes the state in the tag format parseState reads. It then sends the text through
     * messageHandler with the broadcast's id and command number 434.
     */
    public final void saveState() {
        BroadcastMessageHandler messageHandler = this.activity.broadcastController.messageHandler;
        StringBuffer combined = new StringBuffer();

        try {
            combined.append(wrapXmlTag(this.state.trialCount, "r_trialCount"));
            combined.append(wrapXmlTag(this.state.currentTrial, "r_currentTrial"));
            combined.append(wrapXmlTag(this.state.degree, "r_degree"));
            combined.append(wrapXmlTag(this.state.degreeOld, "r_degreeOld"));
            combined.append(wrapXmlTag(this.state.expected1, "r_expected1"));
            combined.append(wrapXmlTag(this.state.expected2, "r_expected2"));
            combined.append(wrapXmlTag(this.state.expected3, "r_expected3"));
            combined.append(wrapXmlTag(this.state.expected4, "r_expected4"));
            combined.append(wrapXmlTag(Boolean.valueOf(this.state.failed), "r_failed"));
            combined.append(wrapXmlTag(this.state.success1, "r_success1"));
            combined.append(wrapXmlTag(this.state.success2, "r_success2"));
            combined.append(wrapXmlTag(this.state.success3, "r_success3"));
            combined.append(wrapXmlTag(this.state.success4, "r_success4"));
            combined.append(wrapXmlTag(this.state.successCount, "r_successCount"));
            combined.append(wrapXmlTag(this.state.coins1, "r_coins1"));
            combined.append(wrapXmlTag(this.state.coins2, "r_coins2"));
            combined.append(wrapXmlTag(this.state.coins3, "r_coins3"));
            combined.append(wrapXmlTag(this.state.coins4, "r_coins4"));
            combined.append(wrapXmlTag(this.state.giftUrl1, "r_giftUrl1"));
            combined.append(wrapXmlTag(this.state.giftUrl2, "r_giftUrl2"));
            combined.append(wrapXmlTag(this.state.giftUrl3, "r_giftUrl3"));
            combined.append(wrapXmlTag(this.state.giftUrl4, "r_giftUrl4"));
            // The stage is always written as "M", never "S", so a device parsing this text takes
            // the watcher path in showRoulette. Only gift URLs and coins are written, not the gift
            // objects.
            combined.append(wrapXmlTag("M", "r_stage"));
            // Receivers compare this id with their stored sessionId to decide whether to rebuild
            // the view.
            combined.append(wrapXmlTag(this.sessionId, "r_sessionId"));
        } catch (Exception ex) {
            ErrorReporter.instance.reportSafely(ex, true);
        }

        String content = combined.toString();
        messageHandler.sendCommand(messageHandler.broadcastView.broadcast.getId(), content, 434);
    }


    /**
     * Handles each roulette message. It parses the state, decides the role, rebuilds the view when
     * needed, starts a spin for watchers and shows the dialog if one is not already showing.
     * Exceptions are reported, not thrown.
     */
    public final void showRoulette(ChatMessage2 message, String state) {
        try {
            this.isActive = false;
            this.userChanged = false;
            this.state = parseState(state);

            // Stage "S" marks this device as the player. The new timestamp session id never
            // matches the stored one, so every call for the player rebuilds the view.
            if ("S".equals(this.state.stage)) {
                this.isActive = true;
                this.sessionId = String.valueOf(DateUtils.currentTimeMillis());
                SessionState sessionState = SessionState.DEFAULT;

                // This comparison must come before the message fields are overwritten below,
                // because afterwards the ids would always match.
                if (!sessionState.account.getPersonId().equals(message.getPersonId())) {
                    this.userChanged = true;
                }

                // The message is rewritten with the local account's details, so for the player the
                // header shows the account instead of the sender.
                message.setName(sessionState.account.getName());
                message.setSex(sessionState.account.getSex());
                message.setAvatarFileId(sessionState.account.getAvatarFileId());
                message.setAvatarId(sessionState.account.getAvatarId());
                message.setAge(String.valueOf(sessionState.account.getAge()));
                message.setLocation(sessionState.account.getLocation());
                message.setPhone(sessionState.account.getPhone());
                message.setPersonId(sessionState.account.getPersonId());
                message.setCity(sessionState.account.getCity());
            }

            String rcvSessionId = UiUtils.extractTag(state, "<r_sessionId>");

            // The view is rebuilt for the host and whenever a different session arrives.
            if (this.isActive || UiUtils.isNullOrEmpty(rcvSessionId) || !rcvSessionId.equals(this.sessionId)) {
                // A watcher adopts the received id, so a later message with the same id keeps the
                // current view and only spins.
                if (!this.isActive) {
                    this.sessionId = rcvSessionId;
                }

                // The old window is dismissed before the reference is dropped. The null dialog
                // later forces a fresh one.
                if (this.dialog != null)
                    dialog.dismiss();
                dialog = null;

                // Inflated without a parent, so the view stays detached until the dialog builder
                // takes it.
                dialogView = activity.getLayoutInflater().inflate(R.layout.broadcast_roulette, null);
                wheelView = (ImageView) dialogView.findViewById(R.id.broadcast_roulette_wheel);
                startButton = (AppCompatButton) dialogView.findViewById(R.id.broadcast_roulette_startspin);
                resultView = (TextView) dialogView.findViewById(R.id.broadcast_roulette_result);
                ImageView profileImageView = (ImageView) dialogView.findViewById(R.id.broadcast_roulette_profile_image);

                GifImageView gift1 = (GifImageView) dialogView.findViewById(R.id.broadcast_roulette_gift1);
                GifImageView gift2 = (GifImageView) dialogView.findViewById(R.id.broadcast_roulette_gift2);
                GifImageView gift3 = (GifImageView) dialogView.findViewById(R.id.broadcast_roulette_gift3);
                GifImageView gift4 = (GifImageView) dialogView.findViewById(R.id.broadcast_roulette_gift4);


                TextView expected1 = (TextView) dialogView.findViewById(R.id.broadcast_roulette_expected1);
                TextView expected2 = (TextView) dialogView.findViewById(R.id.broadcast_roulette_expected2);
                TextView expected3 = (TextView) dialogView.findViewById(R.id.broadcast_roulette_expected3);
                TextView expected4 = (TextView) dialogView.findViewById(R.id.broadcast_roulette_expected4);

                TextView coins1 = (TextView) dialogView.findViewById(R.id.broadcast_roulette_coins1);
                TextView coins2 = (TextView) dialogView.findViewById(R.id.broadcast_roulette_coins2);
                TextView coins3 = (TextView) dialogView.findViewById(R.id.broadcast_roulette_coins3);
                TextView coins4 = (TextView) dialogView.findViewById(R.id.broadcast_roulette_coins4);

                this.successView1 = (TextView) dialogView.findViewById(R.id.broadcast_roulette_success1);
                this.successView2 = (TextView) dialogView.findViewById(R.id.broadcast_roulette_success2);
                this.successView3 = (TextView) dialogView.findViewById(R.id.broadcast_roulette_success3);
                this.successView4 = (TextView) dialogView.findViewById(R.id.broadcast_roulette_success4);

                TextView profileNameView = (TextView) dialogView.findViewById(R.id.broadcast_roulette_profile_name);
                TextView profileInfoView = (TextView) dialogView.findViewById(R.id.broadcast_roulette_profile_info);

                this.trialsView = (TextView) dialogView.findViewById(R.id.broadcast_roulette_trials);
                this.currentTrialView = (TextView) dialogView.findViewById(R.id.broadcast_roulette_current_trial);
                this.successCountView = (TextView) dialogView.findViewById(R.id.broadcast_roulette_success);

                String info = "";
                // Only the text before the first comma is kept, e.g. "Lyon" from "Lyon, France",
                // before truncate with limit 7 and the age are applied. With no city the info line
                // stays empty.
                String location = message.getCity();
                if (location != null) {
                    if (location.contains(","))
                        location = location.substring(0, location.indexOf(","));
                    info = UiUtils.truncate(7, location, false) + ", " + message.getAge();
                }

                profileNameView.setText(UiUtils.truncate(15, message.getName(), false));
                profileInfoView.setText(info);

                MainActivity mainActivity = (MainActivity) AppContainer.getInstance().mainActivity;
                // Built from the message's person fields, which for the player already hold the
                // local account's values.
                String imageUrl = AppHelper.getStoredBaseUrl() + "/image?fileId=" + message.getAvatarFileId() + "&avatarId=" + message.getAvatarId() + "&personId=" + message.getPersonId() + "&sex=" + message.getSex() + "&smallImage=true&circle=true";

                VersusSession session = mainActivity.session;
                ((ImageLoader) session.context).loadCircleImage(imageUrl, profileImageView, "circle");
                profileImageView.setOnClickListener(new DispatchClickListener(this, message, 5));

                String giftUrl;
                // Each gift URL goes through resolveImageUrl, so relative paths stored in the
                // state load from the base URL.
                giftUrl = resolveImageUrl(this.state.giftUrl1);
                ((ImageLoader) session.context).loadGifInto(giftUrl, gift1, 0);
                giftUrl = resolveImageUrl(this.state.giftUrl2);
                ((ImageLoader) session.context).loadGifInto(giftUrl, gift2, 0);
                giftUrl = resolveImageUrl(this.state.giftUrl3);
                ((ImageLoader) session.context).loadGifInto(giftUrl, gift3, 0);
                giftUrl = resolveImageUrl(this.state.giftUrl4);
                ((ImageLoader) session.context).loadGifInto(giftUrl, gift4, 0);

                expected1.setText(String.valueOf(this.state.expected1));
                expected2.setText(String.valueOf(this.state.expected2));
                expected3.setText(String.valueOf(this.state.expected3));
                expected4.setText(String.valueOf(this.state.expected4));

                coins1.setText(String.valueOf(this.state.coins1));
                coins2.setText(String.valueOf(this.state.coins2));
                coins3.setText(String.valueOf(this.state.coins3));
                coins4.setText(String.valueOf(this.state.coins4));

                // View.post holds the runnable until the view is attached, so DialogLayoutRunnable
                // mode 1 runs once the dialog below shows the new layout.
                startButton.post(new DialogLayoutRunnable(this, 1));
            }

            // The player spins by pressing the button. A watcher has no button, and the received
            // spin starts at once.
            if (this.isActive) {
                startButton.setVisibility(View.VISIBLE);
                startButton.setOnClickListener(new WheelClickListener(this, 0));
            } else {
                this.startButton.setVisibility(View.GONE);
                this.spin();
            }

            this.updateCounters();


            // After a rebuild dialog is null, so a new dialog is made. Otherwise the showing
            // dialog is kept and only its layout is refreshed.
            if (dialog == null || !dialog.isShowing()) {
                Window window;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TransparentPopupDialog5);
                // An Android view can have only one parent, so the layout is detached from any
                // earlier dialog before setView.
                if (dialogView.getParent() != null) {
                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                }
                builder.setView(dialogView);
                // For a finishing activity no dialog is created, and dialog stays null.
                if (!activity.isFinishing()) {
                    dialog = builder.create();
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window = dialog.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    window.setBackgroundDrawable(activity.getDrawable(R.drawable.rounded_background_level2));
                    window.setAttributes(attributes);
                    dialog.show();
                }
            } else {
                // Setting the same params requests a new layout pass for the kept view.
                this.dialogView.setLayoutParams(this.dialogView.getLayoutParams());
            }
        } catch (Exception ex) {
            ErrorReporter.instance.reportSafely(ex, true);
        }
    }


    /**
     * Animates the wheel from degreeOld to degree over one second. What follows the animation is
     * left to AnimationCallback mode 2.
     */
    public final void spin() {
        try {
            // Without force, this only acts once trials are used up, so the last trial swaps the
            // button before the wheel stops.
            this.updateSpinButton(false);
            this.updateCounters();

            // A watcher never sets userChanged, so spinning a received state sends nothing back.
            if (this.userChanged) {
                this.saveState();
            }

            // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5 and 0.5 rotate around the wheel's
            // centre. fillAfter keeps the wheel at the final angle.
            RotateAnimation rotate = new RotateAnimation(state.degreeOld, state.degree, 1, 0.5F, 1, 0.5F);
            rotate.setDuration(1000L);
            rotate.setFillAfter(true);
            rotate.setInterpolator(new DecelerateInterpolator());
            rotate.setAnimationListener(new AnimationCallback(this, 2));
            this.wheelView.startAnimation(rotate);
        } catch (Exception ex) {
            ErrorReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Switches the start button once trials run out, or at once when force is true. Without force,
     * currentTrial 1 of trialCount 3 returns early, while 3 of 3 goes on.
     */
    public final void updateSpinButton(boolean force) {
        try {
            if (!force) {
                if (state.currentTrial < state.trialCount) {
                    return;
                }
            }

            // The player gets a send-gift button if any win was counted, otherwise a close button.
            // A watcher's button is left alone, and DialogLayoutRunnable mode 2 is posted after 7
            // seconds instead.
            if (this.isActive) {
                if (state.successCount > 0) {
                    this.startButton.setText(UiUtils.getString(R.string.profile_menu_send_gift));
                    this.startButton.setOnClickListener(new WheelClickListener(this, 1));
                } else {
                    this.startButton.setText(UiUtils.getString(R.string.left_menu_close));
                    this.startButton.setOnClickListener(new WheelClickListener(this, 2));
                }
            } else {
                this.activity.getMainHandler().postDelayed(new DialogLayoutRunnable(this, 2), 7000L);
            }
        } catch (Exception ex) {
            ErrorReporter.instance.reportSafely(ex, true);
        }

    }

    /**
     * Copies the trial and success counts into the views and marks each slot that has a positive
     * success value. Nothing is caught here, so failures such as unset views or a null count reach
     * the caller's try block.
     */
    public final void updateCounters() {
        this.trialsView.setText(String.valueOf(this.state.trialCount));
        this.currentTrialView.setText(String.valueOf(this.state.currentTrial));
        this.successCountView.setText("+" + this.state.successCount);
        // The success wrapper is visible only after at least one win has been counted.
        if (this.state.successCount > 0) {
            this.dialogView.findViewById(R.id.broadcast_roulette_success_wrapper).setVisibility(View.VISIBLE);
        } else {
            this.dialogView.findViewById(R.id.broadcast_roulette_success_wrapper).setVisibility(View.GONE);
        }


        Integer success = this.state.success1;
        // A positive value shows "+n" and turns the slot's wrapper and number green. A null or
        // non-positive value only hides the "+n" label and leaves the slot's colours as they are.
        if (success == null || success <= 0) {
            this.successView1.setVisibility(View.GONE);
        } else {
            this.successView1.setVisibility(View.VISIBLE);
            this.successView1.setText("+" + this.state.success1);
            this.dialogView.findViewById(R.id.broadcast_roulette_expected1_wrapper).setBackground(this.activity.getDrawable(R.drawable.rounded_background_green));
            ((TextView) this.dialogView.findViewById(R.id.broadcast_roulette_expected1)).setTextColor(this.activity.getResources().getColor(R.color.grassColor));
        }

        success = this.state.success2;
        if (success == null || success <= 0) {
            this.successView2.setVisibility(View.GONE);
        } else {
            this.successView2.setVisibility(View.VISIBLE);
            this.successView2.setText("+" + this.state.success2);
            this.dialogView.findViewById(R.id.broadcast_roulette_expected2_wrapper).setBackground(this.activity.getDrawable(R.drawable.rounded_background_green));
            ((TextView) this.dialogView.findViewById(R.id.broadcast_roulette_expected2)).setTextColor(this.activity.getResources().getColor(R.color.grassColor));
        }

        success = this.state.success3;
        if (success == null || success <= 0) {
            this.successView3.setVisibility(View.GONE);
        } else {
            this.successView3.setVisibility(View.VISIBLE);
            this.successView3.setText("+" + this.state.success3);
            this.dialogView.findViewById(R.id.broadcast_roulette_expected3_wrapper).setBackground(this.activity.getDrawable(R.drawable.rounded_background_green));
            ((TextView) this.dialogView.findViewById(R.id.broadcast_roulette_expected3)).setTextColor(this.activity.getResources().getColor(R.color.grassColor));
        }
        success = this.state.success4;
        if (success == null || success <= 0) {
            this.successView4.setVisibility(View.GONE);
        } else {
            this.successView4.setVisibility(View.VISIBLE);
            this.successView4.setText("+" + this.state.success4);
            this.dialogView.findViewById(R.id.broadcast_roulette_expected4_wrapper).setBackground(this.activity.getDrawable(R.drawable.rounded_background_green));
            ((TextView) this.dialogView.findViewById(R.id.broadcast_roulette_expected4)).setTextColor(this.activity.getResources().getColor(R.color.grassColor));
        }
    }

    /**
     * Holds 37 strings in a fixed order, each of the numbers 0 to 36 exactly once.
     */
    public static final String[] shuffledSlots = new String[]{"32", "15", "19", "4", "21", "2", "25", "17", "34", "6", "27", "13", "36", "11", "30", "8", "23", "10", "5", "24", "16", "33", "1", "20", "14", "31", "9", "22", "18", "29", "7", "28", "12", "35", "3", "26", "0"};
}

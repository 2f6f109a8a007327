/*
 * Runs the next-match queue around a live broadcast: it builds the XML messages sent through
 * broadcastClient.requestManager.sendPrivateJoin (queue lists, choices, join cancellations, camera
 * results) and parses incoming queue XML back into ChatMessage2 profiles. It keeps a LinearLayout
 * of queue rows in step with that queue, tagging each row with its ChatMessage2 so updateQueue can
 * match rows by profile id instead of rebuilding them. In the join area, showCandidateImage shows
 * a candidate's photo and records joinedProfileId, showJoinPrompt replaces the photo with join
 * text, and cancelJoin sends only for the recorded candidate. askingViewers decides which prompt
 * text appears and whose booking a match records. It can also lay rows of small heart images along
 * chosen edges of a view.
 */
package app.broadcast;

import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.MatchEntry;
import com.mobile.eris.model.MatchList;
import com.mobile.eris.model.Participant;

import app.base2.SessionState;
import app.call.BroadcastOverlay;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.AppGlobals.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Instance methods read activity and broadcastClient, so callers must set those public fields
 * first; the static helpers need neither.
 */
public final class BroadcastQueueController {
    /**
     * Source of requestManager, whose sendPrivateJoin carries each outgoing message here, of
     * requestState (countdown cancel, retry delay), and of the broadcast whose booking
     * postBroadcastMessage records when not asking viewers.
     */
    public BroadcastPanel broadcastClient;
    /**
     * Context for creating views, loading drawables and converting dp to pixels; the join layout
     * is also looked up in it by id.
     */
    public LiveVideoBroadcastActivity activity;
    /** The broadcaster's side of the next-match queue. */
    public boolean isHost;
    /**
     * When true, postBroadcastMessage records the chosen candidate's booking instead of the
     * broadcast's, and showJoinPrompt shows the ask-viewers text.
     */
    public boolean askingViewers;
    /**
     * Set only by showCandidateImage and not reset by any method here; cancelJoin sends only for a
     * candidate with this id, and nothing is sent while it is null.
     */
    public Long joinedProfileId;

    /**
     * Each letter is checked on its own, so "LB" draws left and bottom rows and other letters are
     * ignored. Min and max are both 8dp, and since the smaller one is the step, neighbouring
     * hearts just touch.
     */
    public final void addHeartsOnSides(ViewGroup parentView, View rootView, Point parentViewLocation, Point parentViewSize, String sides) {
        LiveVideoBroadcastActivity context = this.activity;

        int minSize = AppUtils.dpToPx(context, 8);
        int maxSize = AppUtils.dpToPx(context, 8);

        if (sides.contains("L")) {
            addHeartsAlongEdge(parentView, rootView, parentViewLocation, parentViewSize, minSize, maxSize, "L");
        }

        if (sides.contains("B")) {
            addHeartsAlongEdge(parentView, rootView, parentViewLocation, parentViewSize, minSize, maxSize, "B");
        }

        if (sides.contains("T")) {
            addHeartsAlongEdge(parentView, rootView, parentViewLocation, parentViewSize, minSize, maxSize, "T");
        }

        if (sides.contains("R")) {
            addHeartsAlongEdge(parentView, rootView, parentViewLocation, parentViewSize, minSize, maxSize, "R");
        }

    }

    /**
     * Coordinates come from parentViewLocation and parentViewSize in parentView's space.
     * minAndStep must be positive or the loop never ends. Hearts straddle the edge line, half
     * inside and half outside the rectangle.
     */
    public final void addHeartsAlongEdge(ViewGroup parentView, View rootView, Point parentViewLocation, Point parentViewSize, int minAndStep, int maxSize, String edge) {
        float startX = (float) parentViewLocation.x;
        float startY = (float) parentViewLocation.y;
        float endX = startX + (float) parentViewSize.x;
        float endY = startY + (float) parentViewSize.y;

        // Used only on the bottom edge: when parentView is rootView itself, hearts sit fully above
        // endY instead of straddling it.
        boolean sameParent = parentView.equals(rootView);
        float position;
        float end;
        // Horizontal edges stop one heart short of the right end, vertical ones run the full
        // height. Example with size and step 8: a 100px-wide B edge has end = startX + 92, giving
        // positions +0 to +88, i.e. 12 hearts; a 100px-high L edge gives 13.
        if ("L".equals(edge)) {
            position = startY;
            end = endY;
        } else if ("B".equals(edge)) {
            position = startX;
            end = endX - (float) maxSize;
        } else if ("R".equals(edge)) {
            position = startY;
            end = endY;
        } else if ("T".equals(edge)) {
            position = startX;
            end = endX - (float) maxSize;
        } else {
            position = 0.0F;
            end = 0.0F;
        }

        int heartIndex = 0;

        while (position < end) {
            ImageView heart = new ImageView(this.activity);
            ViewGroup.LayoutParams params;
            // Even and odd hearts alternate tilt (+15 and -15 degrees) and drawable; the
            // zero-duration animation applies the tilt at once.
            if (heartIndex % 2 == 0) {
                heart.animate().rotation(15.0F).setDuration(0L);
                heart.setImageDrawable(this.activity.getDrawable(R.drawable.icon_heart_random1));
            } else {
                heart.animate().rotation(-15.0F).setDuration(0L);
                heart.setImageDrawable(this.activity.getDrawable(R.drawable.icon_heart_random2));
            }

            // the random range is zero, so every heart gets maxSize
            int size = (int) (Math.random() * 0.0D + (double) maxSize);
            int halfSize = size / 2;
            params = new ViewGroup.LayoutParams(size, size);
            heart.setLayoutParams(params);

            // L and R offset x by half a heart so it centers on the vertical line; B and T do the
            // same with y.
            if ("L".equals(edge)) {
                heart.setX(startX - (float) halfSize);
                heart.setY(position);
            } else if ("B".equals(edge)) {
                heart.setX(position);
                if (sameParent) {
                    heart.setY(endY - (float) size);
                } else {
                    heart.setY(endY - (float) halfSize);
                }
            } else if ("R".equals(edge)) {
                heart.setX(endX - (float) halfSize);
                heart.setY(position);
            } else if ("T".equals(edge)) {
                heart.setX(position);
                heart.setY(startY - (float) halfSize);
            }

            // Each call adds new child views and nothing here removes them, so repeated calls
            // stack more hearts.
            parentView.addView(heart);
            position += (float) minAndStep;
            ++heartIndex;
        }
    }

    /**
     * Returns null for a null or empty list, otherwise the items in order joined by commas, e.g.
     * ["a","b"] gives "a,b". Each element is cast to String, so other types throw
     * ClassCastException.
     */
    public static String joinWithCommas(ArrayList stringList) {
        StringBuffer buffer = null;
        if (!CollectionUtils.isEmpty(stringList)) {
            buffer = new StringBuffer();
            Iterator iterator = stringList.iterator();

            while (iterator.hasNext()) {
                String item = (String) iterator.next();
                buffer.append(item);
                buffer.append(",");
            }

            // The list is non-empty here, so exactly one trailing comma is left to drop.
            buffer.deleteCharAt(buffer.length() - 1);
        }

        return buffer == null ? null : buffer.toString();
    }

    /**
     * Appends ten flat tags, action first, with no enclosing element; callers add any wrapper.
     * Only city and name pass through escapeXml, the same two fields parseCandidate unescapes.
     * Null values concatenate as the text "null".
     */
    public static void appendProfileXml(StringBuffer xml, ChatMessage2 profile, String action) {
        xml.append("<nm_action>" + action + "</nm_action>");
        xml.append("<nm_profileid>" + profile.getProfileId() + "</nm_profileid>");
        xml.append("<nm_age>" + profile.getAge() + "</nm_age>");
        xml.append("<nm_city>" + escapeXml(profile.getCity()) + "</nm_city>");
        xml.append("<nm_countrycode>" + profile.getCountryCode() + "</nm_countrycode>");
        xml.append("<nm_gender>" + profile.getGender() + "</nm_gender>");
        xml.append("<nm_coi>" + profile.getCoi() + "</nm_coi>");
        xml.append("<nm_name>" + escapeXml(profile.getName()) + "</nm_name>");
        xml.append("<nm_profilephotoid>" + profile.getProfilePhotoId() + "</nm_profilephotoid>");
        xml.append("<nm_avatarid>" + profile.getAvatarId() + "</nm_avatarid>");
    }

    // Only '<' can end or start a tag for getTagValue, so only it is escaped; other text goes as before.
    private static String escapeXml(String s) {
        return s == null ? null : s.replace("<", "&lt;");
    }

    /**
     * Inverse of escapeXml for the city and name that parseCandidate reads; null passes through.
     */
    private static String unescapeXml(String s) {
        return s == null ? null : s.replace("&lt;", "<");
    }

    /**
     * Copies the profile's fields into a new Booking inside a new Participant. Age is set only
     * when AppUtils.isNumeric accepts it, so "25" gives 25 and anything else leaves the Booking's
     * default.
     */
    public static Participant toParticipant(ChatMessage2 profile) {
        Participant participant = new Participant();
        participant.setProfileId(profile.getProfileId());
        Booking booking = new Booking();
        booking.setProfileId(profile.getProfileId());
        booking.setName(profile.getName());
        booking.setProfilePhotoId(profile.getProfilePhotoId());
        if (AppUtils.isNumeric(profile.getAge())) {
            booking.setAge(Integer.parseInt(profile.getAge()));
        }
        booking.setGender(profile.getGender());
        booking.setCity(profile.getCity());
        booking.setCountryCode(profile.getCountryCode());
        booking.setAvatarId(profile.getAvatarId());
        participant.setBooking(booking);
        return participant;
    }

    /**
     * A null container is ignored; otherwise every row, tagged or not, is removed and the whole
     * container hidden.
     */
    public static void clearQueueView(View container) {
        if (container != null) {
            LinearLayout queueContainer = (LinearLayout) container.findViewById(R.id.nextmatch_queue);
            queueContainer.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Parses each nm_candidate block in queueData, then reconciles the existing rows rather than
     * rebuilding them. Parsing finishes before any view changes, so a parse failure, such as a
     * non-numeric profile id, is reported and leaves the list as it was.
     */
    public final void updateQueue(View container, String queueData) {
        try {
            if (!AppUtils.isEmpty(queueData)) {
                ArrayList<ChatMessage2> newQueue = new ArrayList<ChatMessage2>();
                int searchFrom = 0;

                while (true) {
                    // The substring begins at the opening tag and ends before the closing one, so
                    // it holds the candidate's inner tags. An opening tag with no closing tag is
                    // skipped and the search resumes one character later.
                    int idx = queueData.indexOf("<nm_candidate>", searchFrom);
                    if (idx == -1) {
                        break;
                    }
                    int ends = queueData.indexOf("</nm_candidate>", idx);
                    if (ends > 0) {
                        String candidateXml = queueData.substring(idx, ends);
                        ChatMessage2 candidate = parseCandidate(candidateXml);
                        newQueue.add(candidate);
                        // Moving to the closing tag makes the next search start past this block.
                        idx = ends;
                    }

                    searchFrom = idx + 1;
                }

                // Data with no candidate blocks is handled like empty data: all rows removed and
                // the container hidden.
                if (newQueue.size() == 0) {
                    clearQueueView(container);
                } else if (container != null) {
                    container.setVisibility(View.VISIBLE);
                    LinearLayout queueContainer = (LinearLayout) container.findViewById(R.id.nextmatch_queue);

                    // First pass collects rows whose tagged profile id is absent from the new
                    // queue; removing them after the loop keeps child indexes valid while
                    // iterating.
                    ArrayList<View> staleViews = new ArrayList<View>();
                    for (int idx = 0; idx < queueContainer.getChildCount(); ++idx) {
                        View child = queueContainer.getChildAt(idx);
                        if (child.getTag() != null && child.getTag() instanceof ChatMessage2) {
                            ChatMessage2 childTag = (ChatMessage2) child.getTag();
                            boolean found = false;
                            Iterator<ChatMessage2> iterator = newQueue.iterator();

                            while (iterator.hasNext()) {
                                ChatMessage2 candidate = iterator.next();
                                if (candidate.getProfileId().equals(childTag.getProfileId())) {
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                staleViews.add(child);
                            }
                        }
                    }

                    for (View staleView : staleViews) {
                        queueContainer.removeView(staleView);
                    }

                    // Second pass appends a row for each candidate whose profile id has no row
                    // yet, and existing rows keep their place. Rows A,B with queue B,C become B,C,
                    // but rows A,C with queue B,C become C,B. A profile id repeated in queueData
                    // gets one row, since the second copy finds the first one's row.
                    nextCandidate:
                    for (ChatMessage2 candidate : newQueue) {
                        for (int k = 0; k < queueContainer.getChildCount(); ++k) {
                            View child = queueContainer.getChildAt(k);
                            if (child.getTag() != null && child.getTag() instanceof ChatMessage2) {
                                ChatMessage2 childTag = (ChatMessage2) child.getTag();
                                if (candidate.getProfileId().equals(childTag.getProfileId())) {
                                    continue nextCandidate;
                                }
                            }
                        }

                        this.addQueueItem(container, candidate);
                    }
                }
            } else {
                clearQueueView(container);
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }

    }

    /**
     * Builds one horizontal row (round photo, name, double-hearts icon) and appends it to
     * nextmatch_queue; a null container does nothing. Clicks go to DispatchClickListener with this
     * controller, the candidate and code 10.
     */
    public final void addQueueItem(View container, ChatMessage2 candidate) {

        if (container != null) {
            LinearLayout queueContainer = (LinearLayout) container.findViewById(R.id.nextmatch_queue);
            LiveVideoBroadcastActivity context = this.activity;
            int space = AppUtils.dpToPx(context, 5);
            LinearLayout itemLayoutView = new LinearLayout(context);
            LinearLayout.LayoutParams itemLayoutViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first row gets 0.8 of a space above and below, later rows one space above. With
            // space = 10px: first row 8px top and bottom, later rows 10px top, and left padding
            // round(0.4*10) = 4px.
            if (queueContainer.getChildCount() > 0) {
                itemLayoutViewParams.setMargins(0, space, 0, 0);
            } else {
                double p = 0.8D * (double) space;
                itemLayoutViewParams.setMargins(0, (int) Math.round(p), 0, (int) Math.round(p));
            }

            itemLayoutView.setPadding((int) Math.round(0.4D * (double) space), 0, 0, 0);
            itemLayoutView.setGravity(Gravity.CENTER_VERTICAL);
            itemLayoutView.setLayoutParams(itemLayoutViewParams);
            itemLayoutView.setOrientation(LinearLayout.HORIZONTAL);

            int profileImageViewSize = AppUtils.dpToPx(context, 27);
            int iconSize = AppUtils.dpToPx(context, 20);

            ImageView profileImageView = new ImageView(context);
            LinearLayout.LayoutParams profileImageViewParams = new LinearLayout.LayoutParams(profileImageViewSize, profileImageViewSize);
            profileImageView.setLayoutParams(profileImageViewParams);
            itemLayoutView.addView(profileImageView);

            // Unlike showCandidateImage's URL, this one adds circle=true and is loaded in "circle"
            // mode instead of "loadAsBitmap".
            String url = AppHelper.getStoredBaseUrl() + "/image?fileId=" + candidate.getProfilePhotoId() + "&avatarId=" + candidate.getAvatarId() + "&personId=" + candidate.getProfileId() + "&sex=" + candidate.getGender() + "&smallImage=true&circle=true";
            ((MainActivity) CallbackTask.getInstance().payload).getClass();

            ((ImageLoader) MainActivity.imageLoaderHolder.imageLoader).loadImage(url, profileImageView, "circle");

            TextView profileLabel = new TextView(context);
            // Width is the container's layout-params width minus two icon sizes and the photo
            // size, so that width must be a pixel value; e.g. 300 with icon 40 and photo 54 gives
            // 300 - 80 - 54 = 166.
            int labelWidth = container.getLayoutParams().width - iconSize * 2 - profileImageViewSize;
            LinearLayout.LayoutParams profileLabelParams = new LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            profileLabelParams.setMargins(space, 0, 0, 0);

            profileLabel.setText(AppUtils.truncate(10, candidate.getName(), false));
            profileLabel.setTextColor(context.getResources().getColor(R.color.ghostWhiteColor));
            profileLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);

            profileLabel.setMaxLines(1);
            profileLabel.setLayoutParams(profileLabelParams);
            itemLayoutView.addView(profileLabel);

            ImageView imageViewIcon = new ImageView(context);

            LinearLayout.LayoutParams imageViewIconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            imageViewIconParams.setMargins(space, 0, 0, 0);
            imageViewIcon.setLayoutParams(imageViewIconParams);
            imageViewIcon.setImageDrawable(context.getDrawable(R.drawable.icon_double_hearts_colored));
            itemLayoutView.addView(imageViewIcon);
            itemLayoutView.setOnClickListener(new DispatchClickListener(this, candidate, 10));
            // updateQueue reads this tag as a ChatMessage2 and compares its profile id, so it must
            // stay the candidate object.
            itemLayoutView.setTag(candidate);
            queueContainer.addView(itemLayoutView);

        }

    }

    /**
     * Sends the host's queue as one nm_queueu message holding each active entry at position 0, in
     * the nm_candidate form updateQueue parses. Count is checked after each append and breaks once
     * it reaches 7, so at most 7 candidates go out. An empty queue still sends the empty wrapper,
     * in which updateQueue would find no candidates and clear the list.
     */
    public final void sendQueue(HistoryStack queue) {
        try {
            StringBuffer xml = new StringBuffer();
            xml.append("<nm_action>queue</nm_action>");
            xml.append("<nm_queueu>");
            if (!queue.isEmpty()) {
                int count = 0;

                for (int i = 0; i < queue.size(); ++i) {
                    // Every element is cast to QueueEntry; inactive entries and those at any other
                    // position are left out.
                    QueueEntry entry = (QueueEntry) queue.get(i);
                    if (entry.active && entry.position == 0) {
                        xml.append("<nm_candidate>");
                        appendProfileXml(xml, entry.profile, "nextcandidate");
                        xml.append("</nm_candidate>");
                        ++count;
                        if (count > 6) {
                            break;
                        }
                    }
                }
            }

            xml.append("</nm_queueu>");
            this.broadcastClient.requestManager.sendPrivateJoin(xml.toString());
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }

    }

    /**
     * Does nothing unless matched. The booking comes from optCandidate while asking viewers, else
     * from the broadcast, and a null booking returns without recording. That one booking's id
     * fills both profile id and matched profile id; tags are comma-joined (null if absent), the
     * time stamped, the entry added to DataCacheManager and the resulting list shown on
     * MainActivity. Errors, e.g. a null optCandidate while asking viewers, are reported, not
     * thrown.
     */
    public final void postBroadcastMessage(Participant optCandidate, boolean matched, ArrayList tags) {

        if (matched) {
            boolean isAskViewers = askingViewers;
            try {
                Booking candidate1;
                if (isAskViewers) {
                    candidate1 = optCandidate.getBooking();
                } else {
                    candidate1 = broadcastClient.broadcast.getBooking();
                }

                MatchEntry entry = new MatchEntry(0);
                if (candidate1 == null) {
                    return;
                }

                entry.setAge(String.valueOf(candidate1.getAge()));
                entry.setAccountId(candidate1.getAccountId());
                entry.setAskingViewers(isAskViewers);
                entry.setCity(candidate1.getCity());
                entry.setCountryCode(candidate1.getCountryCode());
                entry.setGender(candidate1.getGender());
                entry.setProfileId(candidate1.getProfileId());
                entry.setName(candidate1.getName());
                entry.setMatchedProfileId(candidate1.getProfileId());
                entry.setProfilePhotoId(candidate1.getProfilePhotoId());
                entry.setTags(joinWithCommas(tags));
                entry.setTime(TimeUtils.now());

                MatchList matchList = DataCacheManager.getInstance().addMatch(entry);
                ((MainActivity) CallbackTask.getInstance().payload).showMatchList(null, matchList);
            } catch (Exception e) {
                CrashReporter.instance.report(e, true);
            }
        }

    }

    /**
     * Reads one candidate from the inner tags written by appendProfileXml; the action tag is
     * ignored. Long.parseLong throws unless the profile id is a number, and updateQueue catches
     * that. Photo and avatar ids are parsed only when non-empty; age, country code, gender and coi
     * stay strings.
     */
    public static ChatMessage2 parseCandidate(String data) {
        ChatMessage2 candiate = new ChatMessage2();
        candiate.setProfileId(Long.parseLong(AppUtils.getTagValue(data, "<nm_profileid>")));
        String id = AppUtils.getTagValue(data, "<nm_profilephotoid>");
        if (!AppUtils.isEmpty(id)) {
            candiate.setProfilePhotoId(Long.parseLong(id));
        }

        id = AppUtils.getTagValue(data, "<nm_avatarid>");
        if (!AppUtils.isEmpty(id)) {
            candiate.setAvatarId(Long.parseLong(id));
        }

        candiate.setAge(AppUtils.getTagValue(data, "<nm_age>"));
        candiate.setCity(unescapeXml(AppUtils.getTagValue(data, "<nm_city>")));
        candiate.setCountryCode(AppUtils.getTagValue(data, "<nm_countrycode>"));
        candiate.setGender(AppUtils.getTagValue(data, "<nm_gender>"));
        candiate.setCoi(AppUtils.getTagValue(data, "<nm_coi>"));
        candiate.setName(unescapeXml(AppUtils.getTagValue(data, "<nm_name>")));
        return candiate;
    }

    /**
     * Turns the join area from photo to text: hides image and frame, picks the ask-viewers or
     * click-to-join string from askingViewers, and centers the text with no bottom margin. Views
     * change only if all three are found, but the countdown check below runs either way.
     */
    public final void showJoinPrompt(ChatMessage2 candidate) {
        LiveVideoBroadcastActivity context = this.activity;
        RelativeLayout joinLayout = (RelativeLayout) context.findViewById(R.id.broadcast_join_player_layout);
        TextView footerText = (TextView) joinLayout.findViewById(R.id.nextmatch_waiting_container_text);
        ImageViewObserver imageView = (ImageViewObserver) joinLayout.findViewById(R.id.nextmatch_waiting_container_image);
        View frameView = joinLayout.findViewById(R.id.nextmatch_waiting_container_frame);
        if (footerText != null && imageView != null && frameView != null) {

            imageView.setVisibility(View.GONE);
            frameView.setVisibility(View.GONE);
            if (this.askingViewers) {
                footerText.setText(AppUtils.getString(R.string.nextmatch_askviewers_to_join));
            } else {

                footerText.setText(AppUtils.getString(R.string.nextmatch_click_to_join));
            }

            footerText.setTextColor(context.getResources().getColor(R.color.nearWhite));
            ((RelativeLayout.LayoutParams) footerText.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            ((RelativeLayout.LayoutParams) footerText.getLayoutParams()).bottomMargin = AppUtils.dpToPx(context, 0);
            // Passing the same params object back makes the view apply the rule and margin that
            // were changed in place.
            footerText.setLayoutParams(footerText.getLayoutParams());
        }

        if (SessionState.DEFAULT.account.getProfileId().equals(candidate.getProfileId())) {
            // The candidate's own waiting countdown stops once the join prompt is shown.
            broadcastClient.requestState.cancelCountdown();
        }


    }

    /**
     * Shows the candidate's photo in the join area and records its id for cancelJoin. The image
     * takes nextmatch_waiting_container's measured size, so that view must already be laid out; a
     * 200px-wide container gives 50px padding per side, leaving 100px of width for the picture.
     */
    public final void showCandidateImage(ChatMessage2 candidate) {
        RelativeLayout joinLayout = (RelativeLayout) this.activity.findViewById(R.id.broadcast_join_player_layout);
        View frameView = joinLayout.findViewById(R.id.nextmatch_waiting_container);
        TextView footerText = (TextView) joinLayout.findViewById(R.id.nextmatch_waiting_container_text);
        ImageViewObserver imageView = (ImageViewObserver) joinLayout.findViewById(R.id.nextmatch_waiting_container_image);
        View imageFrameView = joinLayout.findViewById(R.id.nextmatch_waiting_container_frame);
        if (footerText != null && imageView != null && imageFrameView != null) {
            this.joinedProfileId = candidate.getProfileId();

            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(frameView.getMeasuredWidth(), frameView.getMeasuredHeight());
            imageView.setLayoutParams(imageViewParams);
            int padding = frameView.getMeasuredWidth() / 4;
            imageView.setPadding(padding, padding, padding, padding);

            String url = AppHelper.getStoredBaseUrl() + "/image?fileId=" + candidate.getProfilePhotoId() + "&avatarId=" + candidate.getAvatarId() + "&personId=" + candidate.getProfileId() + "&sex=" + candidate.getGender() + "&smallImage=true";

            // The listener is set before loading so it is in place when the image arrives; it gets
            // the frame, image, candidate and footer text with code 4.
            imageView.setImageChangeListener(new BroadcastOverlay(this, imageFrameView, imageView, candidate, footerText, 4));
            ((MainActivity) CallbackTask.getInstance().payload).getClass();

            ((ImageLoader) MainActivity.imageLoaderHolder.imageLoader).loadImage(url, imageView, "loadAsBitmap");

        }

    }

    /**
     * Sends cancelJoin with the candidate's profile tags only when it is the candidate
     * showCandidateImage last recorded. joinedProfileId is kept, so a second call sends again;
     * errors are reported, not thrown.
     */
    public final void cancelJoin(ChatMessage2 candidate) {
        try {
            if (this.joinedProfileId != null && this.joinedProfileId.equals(candidate.getProfileId())) {
                StringBuffer xml = new StringBuffer();
                appendProfileXml(xml, candidate, "cancelJoin");
                this.broadcastClient.requestManager.sendPrivateJoin(xml.toString());
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }

    }

    /**
     * Sends the choice about optCandidate with its booking fields and nm_matched as true or false;
     * coi is derived by AppUtils.getCoi from the booking. The tags value comes from
     * joinWithCommas(null), which returns null. Nothing here catches exceptions, so a null booking
     * throws to the caller.
     */
    public final void sendChoice(Participant optCandidate, boolean matched) {

        StringBuffer xml = new StringBuffer("<nm_action>choice</nm_action>");
        xml.append("<nm_profileid>" + optCandidate.getProfileId() + "</nm_profileid>");
        xml.append("<nm_age>" + optCandidate.getBooking().getAge() + "</nm_age>");
        xml.append("<nm_city>" + optCandidate.getBooking().getCity() + "</nm_city>");
        xml.append("<nm_countrycode>" + optCandidate.getBooking().getCountryCode() + "</nm_countrycode>");
        xml.append("<nm_gender>" + optCandidate.getBooking().getGender() + "</nm_gender>");
        xml.append("<nm_coi>" + AppUtils.getCoi(optCandidate.getBooking()) + "</nm_coi>");
        xml.append("<nm_name>" + optCandidate.getBooking().getName() + "</nm_name>");
        xml.append("<nm_profilephotoid>" + optCandidate.getBooking().getProfilePhotoId() + "</nm_profilephotoid>");
        xml.append("<nm_avatarid>" + optCandidate.getBooking().getAvatarId() + "</nm_avatarid>");
        xml.append("<nm_matched>" + matched + "</nm_matched>");
        String tags = joinWithCommas(null);
        if (!AppUtils.isEmpty(tags)) {
            xml.append("<nm_tags>" + tags + "</nm_tags>");
        }

        this.broadcastClient.requestManager.sendPrivateJoin(xml.toString());

    }

    /**
     * nm_ctype is approved or rejected by cameraInitialized, followed by the profile id and
     * requestState's retry delay as nm_time.
     */
    public final void sendCameraResult(Long nmProfileId, boolean cameraInitialized) {
        StringBuffer xml = new StringBuffer("<nm_action>camera</nm_action>").append("<nm_ctype>" + (cameraInitialized ? "approved" : "rejected") + "</nm_ctype>").append("<nm_profileid>" + nmProfileId + "</nm_profileid>");
        BroadcastChatController presenter = broadcastClient;
        xml.append("<nm_time>" + broadcastClient.requestState.getRetryDelay() + "</nm_time>");
        presenter.requestManager.sendPrivateJoin(xml.toString());
    }
}

/*
 * Lets the user review a set of images before forwarding them to one or more chats. onCreate reads
 * the recipient records and image Uris from the launching Intent and finishes at once if either
 * list is missing or empty; otherwise setupViews builds the recipient chips and wires the buttons.
 * populateThumbnails fills the thumbnail strip and the main photo. uploadNextPhoto passes the id
 * at currentIndex to an adult-content confirmation, and once currentIndex reaches the end of
 * photoIds it calls sendPhotos, which hands every id to the shared ChatInputPanel for each
 * recipient. Each call to finish also tries to delete the files behind the image Uris.
 */
package com.mobile.eris.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.ServerResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.ui.ChatInputPanel;
import app.ui.ChatPhotoController;
import app.ui.ClickActionListener;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;

public class PhotoShareActivity extends BaseActivity implements ResponseHandler {

    /**
     * Position in imageUris that starts selected: populateThumbnails shows that image in the main
     * view and highlights its thumbnail.
     */
    public static final int INITIAL_INDEX = 0;

    /**
     * Taken from CallbackTask's payload in onCreate; loadImage uses its image loader, so it must
     * be set before any thumbnail is loaded.
     */
    public MainActivity mainActivity = null;

    /**
     * Recipient records from the FORWARD_MESSAGE_LIST extra; each entry is cast to ChatRecord when
     * used, and the list size decides whether sendPhotos opens a chat or shows a toast.
     */
    public ArrayList forwardMessages;
    /**
     * Long image ids, read by index in uploadNextPhoto and copied into the attachment helper's
     * selectedIds in sendPhotos.
     */
    public final ArrayList photoIds = new ArrayList<>();
    /**
     * Uris from the IMAGE_LIST extra; they drive the thumbnails and are the files finish tries to
     * delete.
     */
    public ArrayList imageUris;
    /**
     * Both flags are passed unchanged to ChatInputPanel.sendImages for every recipient.
     */
    public boolean isPrivate = false;
    public boolean isLocked = false;
    /**
     * Index into photoIds of the next id uploadNextPhoto handles; sending starts once it reaches
     * photoIds.size().
     */
    public int currentIndex = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_photo_share);
            // The payload is cast without a check; any other type throws ClassCastException, which
            // the catch below reports.
            mainActivity = (MainActivity) CallbackTask.getInstance().payload;

            Toolbar toolbar = (Toolbar) findViewById(R.id.photoShareToolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }

            forwardMessages = (ArrayList) getIntent().getSerializableExtra("FORWARD_MESSAGE_LIST");
            imageUris = getIntent().getParcelableArrayListExtra("IMAGE_LIST");

            // Both lists must hold at least one item: with no recipients or no images there is
            // nothing to send, so the user sees an error and the activity closes.
            if (forwardMessages == null || forwardMessages.size() <= 0 || imageUris == null || imageUris.size() <= 0) {
                showToast(AppUtils.getString(R.string.general_error_empty_value));
                finish();
            } else {
                setupViews();
            }

            // These still run on the finish path above, because finish only schedules the close.
            changeStatusBarColor(R.color.black);
            changeNavigationBarColor(R.color.black);

        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                finish();
            }
            // Home only finishes here; the result still comes from the superclass, and a throwable
            // is reported and the item treated as handled.
            return super.onOptionsItemSelected(item);
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
            return true;
        }
    }

    /**
     * Needs forwardMessages set and non-empty, as onCreate ensures; an exception in any step is
     * reported and the remaining setup is skipped.
     */
    public final void setupViews() {

        try {

            /* request camera and storage permissions */
            ActivityStack.getTopActivity().requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new PhotoShareCallback(PhotoShareActivity.this));

            /* add the names to the small list */
            LinearLayout imagesLayoutWrapper = (LinearLayout) findViewById(R.id.share_list_text_layout);
            // The loop runs from the last recipient to the first, so chips appear in reverse list
            // order; e.g. recipients A, B, C show as C, B, A.
            int limitCount = forwardMessages.size();
            int myMargin = AppUtils.dpToPx(PhotoShareActivity.this, 4);

            for (int i = limitCount - 1; i >= 0; i--) {
            	ChatRecord rec = (ChatRecord) forwardMessages.get(i);
                TextView singleChatCard = new TextView(PhotoShareActivity.this);
            	singleChatCard.setText(AppUtils.shortenName(10, rec.getStatus().getName(), true));
                singleChatCard.setBackground(PhotoShareActivity.this.getDrawable(R.drawable.rounded_background_sharing));
                // Horizontal padding is twice the vertical one: with myMargin at 4dp the chip gets
                // 8dp left and right and 4dp top and bottom.
                singleChatCard.setPadding(myMargin * 2, myMargin, myMargin * 2, myMargin);
                singleChatCard.setTextColor(getResources().getColor(R.color.nearWhite));
                singleChatCard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only a right margin is set, which spaces the chips apart along the row.
                llp.setMargins(0, 0, myMargin, 0);
                singleChatCard.setLayoutParams(llp);

                imagesLayoutWrapper.addView(singleChatCard);
            }

            ((TextView) findViewById(R.id.share_list_bottom_count_text)).setText(String.valueOf(forwardMessages.size()));

            // All three buttons share one listener type; the trailing code 0, 1 or 2 tells the
            // send, close and delete buttons apart.
            findViewById(R.id.share_list_bottom_send).setOnClickListener(new PhotoShareClickListener(this, 0));
            findViewById(R.id.photo_share_close).setOnClickListener(new PhotoShareClickListener(this, 1));
            findViewById(R.id.photo_share_delete).setOnClickListener(new PhotoShareClickListener(this, 2));

            CheckBox adultCheckBox = (CheckBox) findViewById(R.id.share_adult_checkbox);
            // The adult-content checkbox is wired only when the account's gender is "M"; any other
            // value, including null, hides its wrapper.
            if ("M".equals(SessionState.DEFAULT.account.getGender())) {
            	adultCheckBox.setOnClickListener(new ActivityClickListener(this, adultCheckBox, 9));
            } else {
                findViewById(R.id.share_adult_checkbox_wrapper).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Called from uploadNextPhoto once currentIndex has passed the last id in photoIds.
     */
    public final void sendPhotos() {

        // The helper is created on demand, and its selectedIds is replaced by photoIds once before
        // the loop, so every recipient gets the same set of images.
        if (ChatInputPanel.getInstance().attachmentHelper == null)
            ChatInputPanel.getInstance().attachmentHelper = new ChatPhotoController();
        ChatInputPanel.getInstance().attachmentHelper.selectedIds.clear();
        ChatInputPanel.getInstance().attachmentHelper.selectedIds.addAll(photoIds);

        EditText descriptionEt = (EditText) findViewById(R.id.share_add_caption);
        String text = null;
        // A caption that is empty or only whitespace becomes null; otherwise the trimmed text is
        // sent.
        if (descriptionEt.getText() != null && !AppUtils.isBlank(descriptionEt.getText().toString().trim()))
            text = descriptionEt.getText().toString().trim();

        // With a call screen open the chat is not opened over it (the user goes back to it).
        boolean callWasActive = app.base2.ActivityStack.findActivityByClass(MediaCallActivity.class) != null;

        // For each recipient the shared panel is pointed at that recipient's booking id before
        // sendImages, so targetProfileId ends at the last recipient's id; each record is also
        // queued in DataCacheManager.
        for (Object o : forwardMessages) {
            ChatRecord rec = (ChatRecord) o;
            ChatInputPanel chatInputPanel = ChatInputPanel.getInstance();
            chatInputPanel.targetProfileId = rec.getStatus().getBookingId();
            chatInputPanel.sendImages(null, text, isPrivate, isLocked);
            DataCacheManager.getInstance().enqueue(rec, false);
        }

        // The recipient reaches ChatActivity through the PERSON key of the map in CallbackTask's
        // owner, not as an Intent extra.
        if (!callWasActive && forwardMessages.size() == 1) { // open the chat directly when only one recipient was selected
            Booking person = ((ChatRecord) forwardMessages.get(0)).getStatus();
            Intent intent = new Intent(this, ChatActivity.class);
            ((HashMap) CallbackTask.getInstance().owner).put("PERSON", person);
            startActivity(intent);
        }

        // A toast confirms sending only for two or more recipients; with exactly one, no toast is
        // shown.
        if (forwardMessages.size() > 1) {
            showToast(AppUtils.getString(R.string.chat_msg_sent));
        }

        finish(); // in any case

    }

	/* - - - - - - - - - - - - - activity methods - - - - - - - - - - - */

    @Override
    public final void finish() {
        // super.finish runs first; the deletion then treats each Uri's string form as a file path,
        // so only Uris whose string is an existing plain path are removed, and a repeated finish
        // deletes nothing more.
        try {
            super.finish();
            if (imageUris != null && imageUris.size() >= 0) {
                for (Uri imgUri : (ArrayList<Uri>) imageUris) {
                    File fr = new File(imgUri.toString());
                    if (fr.exists())
                        AppUtils.deleteFile(fr);
                }
            }

        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }


    /**
     * No request is made from this screen: onPreExecute returns null and onPostExecute ignores any
     * response.
     */
    @Override
    public final String onPreExecute(MainActivity mainActivity, int requestCode, Object... params) {
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity mainActivity, int requestCode, ServerResponse response) {
    }

    /**
     * Passes the Uri as a string, plus the "loadAsBitmap" mode, to the image loader held by
     * mainActivity; a failure, including a null mainActivity, is reported instead of thrown.
     */
    public final void loadImage(ImageView iv, Uri uri) {
        try {
            ((ImageLoader) mainActivity.loaderHolder.imageLoader).load(uri.toString(), iv, "loadAsBitmap");
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }


    /**
     * removeAllViews first lets repeated calls rebuild the strip without duplicate thumbnails.
     */
    public static void populateThumbnails(PhotoShareActivity activity) {
        try {
            ImageView mainPhoto = (ImageView) activity.findViewById(R.id.share_main_photo);
            LinearLayout thumbnailsLayout = (LinearLayout) activity.findViewById(R.id.share_small_photos_layout);
            thumbnailsLayout.removeAllViews();
            // Thumbnails are 50dp squares with 2dp padding; CENTER_CROP with cropToPadding keeps
            // the image inside the padding.
            int mediumMargin = AppUtils.dpToPx(activity, 2);
            int innerSize = AppUtils.dpToPx(activity, 50);
            int ctr = 0;
            for (Uri oneUri : (ArrayList<Uri>) activity.imageUris) {
                ImageView imThumb = new ImageView(activity);
                LinearLayout.LayoutParams imParams = new LinearLayout.LayoutParams(innerSize, innerSize);
                imThumb.setPadding(mediumMargin, mediumMargin, mediumMargin, mediumMargin);
                imThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imThumb.setCropToPadding(true);
                activity.loadImage(imThumb, oneUri);
                imThumb.setOnClickListener(new ClickActionListener(activity, imThumb, mainPhoto, thumbnailsLayout, 7));
                imThumb.setLayoutParams(imParams);
                // Each thumbnail's tag holds its Uri; the click listener with code 7 receives the
                // thumbnail, the main photo and the strip.
                imThumb.setTag(oneUri);
                // With several images every thumbnail is added and delete is shown; with one image
                // the strip and delete button are hidden, e.g. 3 Uris give 3 thumbnails and 1 Uri
                // gives none.
                if (activity.imageUris.size() > 1) {
                    thumbnailsLayout.addView(imThumb);
                    activity.findViewById(R.id.photo_share_delete).setVisibility(View.VISIBLE);
                } else {
                    thumbnailsLayout.setVisibility(View.GONE);
                    activity.findViewById(R.id.photo_share_delete).setVisibility(View.GONE);
                }
                // The first image fills the main photo, whose tag is set to the same Uri, and its
                // thumbnail gets a red background as the selection mark.
                if (ctr == PhotoShareActivity.INITIAL_INDEX) {
                    activity.loadImage(mainPhoto, oneUri);
                    mainPhoto.setTag(imThumb.getTag());
                    imThumb.setBackgroundColor(activity.getResources().getColor(R.color.red));
                }
                ctr++;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Handles photoIds one at a time: the id at currentIndex goes to showAdultConfirm with a
     * ResultCallback, and this method does not advance currentIndex itself. Once currentIndex is
     * at or past the end, including with an empty photoIds, sendPhotos runs.
     */
    public static void uploadNextPhoto(PhotoShareActivity activity) {
        // The helper is created here too, because showAdultConfirm is called on it before
        // sendPhotos would create it.
        if (ChatInputPanel.getInstance().attachmentHelper == null)
            ChatInputPanel.getInstance().attachmentHelper = new ChatPhotoController();
        if (activity.currentIndex < activity.photoIds.size()) {
            Long imgId = (Long) activity.photoIds.get(activity.currentIndex);
            ChatInputPanel.getInstance().attachmentHelper.showAdultConfirm(
                    imgId, false, new ResultCallback(activity, 0)
            );
        } else {
            activity.sendPhotos();
        }
    }
}

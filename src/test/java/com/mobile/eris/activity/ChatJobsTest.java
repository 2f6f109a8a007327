package com.mobile.eris.activity;

import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.model.ChatRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import app.base2.SessionState;
import app.base2.ActivityStack;
import app.ui.ChatTranslatorPanel;
import app.ui.ChatWindow;
import app.ui.ReadersDialog;
import app.ui.WallpaperHelper;
import app.ui.ReactionEmojiDialog;
import app.ui.TabFragment;
import app.ui.TabsController;
import app.util.AppUtils;

/**
 * The chat, each job from the launcher between two users of the stand-in server: Ada uses
 * the app, Bob is a second device (ChatPeer: HTTP requests and a socket of his own).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private static final String ADA = "ada@example.com", BOB = "bob@example.com";
    private ChatPeer bob, adaServer;
    private long adaId;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.createAccount(ADA, "secret1", "Ada Lovelace");
        AppDriver.createAccount(BOB, "secret2", "Bob Babbage");
        adaServer = ChatPeer.signIn(ADA, "secret1");
        adaId = adaServer.id;
        bob = ChatPeer.signIn(BOB, "secret2");
    }

    @After
    public void tearDown() throws Exception {
        bob.close();
    }

    /** A chat opened from the inbox shows its history, and the other side sees it read. */
    @Test
    public void chatFromTheInboxShowsItsHistoryAndMarksItRead() throws Exception {
        bob.sendText(adaId, "hi Ada", 7001L);
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        assertEquals("hi Ada", lastMessage(chat).getContent());
        until("the read mark", () -> "R".equals(bob.history(adaId).getJSONObject(0).getString("status")));
    }

    /** A typed text reaches Bob (typing notice, then the message); his answer shows in the open chat. */
    @Test
    public void textGoesBothWaysWithTheTypingNotice() throws Exception {
        bob.sendText(adaId, "hi Ada", 7002L);
        bob.connect();
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));

        chat.chatController.messageEditText.setText("hello Bob");
        bob.awaitPacket(30);
        chat.chatController.sendButton.performClick();
        assertEquals("hello Bob", AppUtils.extractTag(bob.awaitPacket(0), "<msg>"));

        bob.sendFrame(adaId, 0, 7003L, "how are you", "N", "");
        until("Bob's answer in the open chat", () -> "how are you".equals(lastMessage(chat).getContent()));
    }

    /**
     * Once the login has synced the sticker groups, a long press on a message opens
     * the reaction popup; the emoji tapped there is kept by the server and reaches Bob (packet 35).
     */
    @Test
    public void reactionReachesTheServerAndTheOtherSide() throws Exception {
        bob.sendText(adaId, "hi Ada", 7004L);
        bob.connect();
        MainActivity main = logIn(ADA, "secret1");
        waitFor("the synced stickers", () -> "1".equals(((app.storage.ImageLoader) MainActivity.services.config).getConfigValue("STICKERS_VERSION")));
        ChatActivity chat = openChatFromInbox(main);

        selectLastMessage(chat);
        ReactionEmojiDialog popup = chat.presenter.popupMenu;
        assertNotNull("the reaction popup", popup);
        LinearLayout top = popup.reactionDialog.findViewById(R.id.reaction_emoji_top);
        waitFor("the popup's emojis", () -> top.getChildCount() == 8);
        top.getChildAt(0).performClick();

        assertTrue(AppUtils.extractTag(bob.awaitPacket(35), "<sb>").contains("/stickers/grp1/v1_x11.png"));
        until("the reaction on the server", () -> bob.history(adaId).getJSONObject(0).optString("subject").contains("/stickers/grp1/v1_x11.png"));
    }

    /**
     * A voice message held on the microphone button and slid to the bin is dropped; held
     * and released, it is uploaded and reaches Bob (the microphone is a device: here it leaves two
     * seconds of sound in the recorder's file); its row's play button downloads it from the
     * server and plays it.
     */
    @Test
    public void aRecordedVoiceMessageReachesBobAndPlays() throws Exception {
        bob.sendText(adaId, "hi Ada", 7018L);
        bob.connect();
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.MODIFY_AUDIO_SETTINGS, android.Manifest.permission.CAMERA);
        app.ui.ChatInputPanel panel = chat.chatController;
        holdMicrophone(panel);
        touch(panel.micButton, MotionEvent.ACTION_MOVE, 650);
        touch(panel.micButton, MotionEvent.ACTION_UP, 650);
        waitFor("the dropped recording", () -> panel.voiceRecorder.recorder == null);

        holdMicrophone(panel);
        java.nio.file.Files.write(panel.voiceRecorder.audioFile.toPath(), new byte[4096]);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(panel.voiceRecorder.audioFile.getAbsolutePath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        touch(panel.micButton, MotionEvent.ACTION_UP, 895);
        int[] voices = new int[1];
        until("the voice message on the server", () -> {
            JSONArray talk = bob.history(adaId);
            voices[0] = 0;
            for (int i = 0; i < talk.length(); i++) if ("A".equals(talk.getJSONObject(i).optString("subType"))) voices[0]++;
            return voices[0] > 0;
        });
        assertEquals(1, voices[0]);
        assertEquals("A", AppUtils.extractTag(bob.awaitPacket(0), "<st>"));

        ChatRecord voice = lastMessage(chat);
        int at = chat.presenter.adapter.getCount() - 1;
        while (chat.presenter.adapter.getItem(at) != voice) at--;
        View play = chat.presenter.adapter.getView(at, null, chat.presenter.messageGrid).findViewById(R.id.media_action_icon);
        java.io.File downloaded = app.call.CacheFileManager.resolveFile(String.valueOf(voice.getChatId()));
        // The media engine is the host's: it is told the length of the file the app will hand it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(downloaded.getAbsolutePath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        play.performClick();
        waitFor("the download", downloaded::exists);
        waitFor("the playing voice message", () -> "playing".equals(play.getTag()));

        // the finger drags the seek bar to the middle: the screen keeps up and the clip plays on from there
        android.widget.SeekBar bar = ((View) play.getParent()).findViewById(R.id.media_seek_bar);
        bar.layout(0, 0, 1000, 40);
        long start = System.nanoTime();
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        for (int x = 20; x <= 500; x += 20) touch(bar, MotionEvent.ACTION_MOVE, x);
        touch(bar, MotionEvent.ACTION_UP, 500);
        long draggedMs = (System.nanoTime() - start) / 1_000_000;
        assertTrue("the drag held the screen for " + draggedMs + " ms", draggedMs < 1000);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("playing", play.getTag());
        assertTrue("at " + bar.getProgress(), bar.getProgress() >= 1000);
    }

    /**
     * A photo picked from the chat's gallery tool after a file that is no picture, with the beauty
     * filter on, passes the filter dialog, is uploaded and shows in the photo panel; selected there,
     * it is sent to Bob as a picture message.
     */
    @Test
    public void aPickedPhotoIsUploadedAndSent() throws Exception {
        bob.sendText(adaId, "hi Ada", 7022L);
        bob.connect();
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        app.ui.ChatInputPanel panel = chat.chatController;
        panel.attachButton.performClick();
        waitFor("the tools menu", () -> panel.toolsPopup != null);
        panel.toolsPopup.contentContainer.findViewById(R.id.msg_tools_gallery).performClick();
        Intent[] picker = new Intent[1];
        waitFor("the photo picker", () -> (picker[0] = AppDriver.nextStarted(chat)) != null);

        java.io.File picture = new java.io.File(chat.getCacheDir(), "picked.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the beauty filter switch of the panel's add cell: the picked photo goes through the filter dialog
        app.ui.ChatPhotoController photos = panel.attachmentHelper;
        photos.gridAdapter.getView(0, null, photos.photoGrid).findViewById(R.id.msg_photo_apply_filter).performClick();
        // the host decodes as a device does: a file that is no picture gives no bitmap
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        java.io.File broken = new java.io.File(chat.getCacheDir(), "broken.jpg");
        java.nio.file.Files.write(broken.toPath(), "no picture".getBytes());
        android.content.ClipData picked = android.content.ClipData.newRawUri("", android.net.Uri.fromFile(broken));
        picked.addItem(new android.content.ClipData.Item(android.net.Uri.fromFile(picture)));
        Intent result = new Intent();
        result.setClipData(picked);
        org.robolectric.Shadows.shadowOf(chat).receiveResult(picker[0], android.app.Activity.RESULT_OK, result);
        app.chat.image.FilterDialog filter = app.chat.image.FilterDialog.sInstance;
        waitFor("the beauty filter", () -> filter != null && filter.dialog != null && filter.dialog.isShowing());
        filter.dialog.findViewById(R.id.upload_filtered).performClick();
        waitFor("the upload in the photo panel", () -> photos.gridAdapter.getCount() == 2);

        View cell = photos.gridAdapter.getView(1, null, photos.photoGrid);
        cell.performClick();
        assertEquals(1, photos.selectedIds.size());
        Long photo = (Long) photos.selectedIds.get(0);
        panel.sendButton.performClick();
        String sent = AppUtils.extractTag(bob.awaitPacket(0), "<msg>");
        assertTrue(sent, sent.contains("src=\"" + server.StandInServer.BASE_URL + "/image?fileId=" + photo + "&amp;attachmentImage=true"));
        until("the photo in the open chat", () -> lastMessage(chat).getContent().contains("fileId=" + photo));
    }

    /**
     * Bob's video message, tapped in the chat, is downloaded and played on the player
     * screen; once on the device, the server's copy is removed (77 removemedia).
     */
    @Test
    public void aVideoMessagePlaysAndLeavesTheServer() throws Exception {
        bob.upload(adaId, "V", 7031L, new byte[2048]);
        bob.send(adaId, "", "V", 7031L);
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        int at = chat.presenter.adapter.getCount() - 1;
        View row = chat.presenter.adapter.getView(at, null, chat.presenter.messageGrid);
        row.findViewById(R.id.media_camera_preview_wrapper).performClick();
        MediaPlayerActivity player = follow(chat, MediaPlayerActivity.class);
        waitFor("the video on the player", () -> player.videoView != null);
        assertTrue(app.call.CacheFileManager.resolveFile("7031").exists());
        until("the video gone from the server", () -> bob.mediaStatus(7031L, "V") == 404);
    }

    /**
     * A sticker group the user hasn't got (the login's sync stores only the groups the
     * user has) is got with Get in the sticker store (the emoticon panel's "+"), shows in the
     * panel, and a sticker of it tapped there reaches Bob.
     */
    @Test
    public void aStickerGroupFromTheStoreIsSent() throws Exception {
        bob.sendText(adaId, "hi Ada", 7040L);
        bob.connect();
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        waitFor("the synced stickers", () -> "1".equals(((app.storage.ImageLoader) MainActivity.services.config).getConfigValue("STICKERS_VERSION")));
        chat.chatController.emojiButton.performClick();
        chat.findViewById(R.id.sticker_plus_frame).performClick();
        Intent[] asked = new Intent[1];
        waitFor("the sticker store", () -> (asked[0] = AppDriver.nextStarted(chat)) != null);
        StickerActivity store = AppDriver.open(asked[0]);
        LinearLayout list = store.findViewById(R.id.sticker_group_list);
        waitFor("the store's groups", () -> list.getChildCount() == 4);
        View get = ((android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(2)).getChildAt(2)).getChildAt(0);
        assertEquals("Get", ((TextView) get).getText().toString());
        get.performClick();
        until("the group on the device", () -> String.valueOf(((app.storage.ImageLoader) MainActivity.serviceRegistry.config)
                .getConfigValue("STICKER_GROUP_CODES")).contains("grp2,"));
        store.finish();
        org.robolectric.Shadows.shadowOf(chat).receiveResult(asked[0], android.app.Activity.RESULT_OK, null);

        LinearLayout groups = chat.findViewById(R.id.emotion_group_layout);
        View icon = null;
        for (int i = 0; i < groups.getChildCount(); i++)
            if ("grp2".equals(groups.getChildAt(i).getTag(R.id.chat_emotion_layout))) icon = groups.getChildAt(i);
        assertNotNull("the group's icon in the panel", icon);
        icon.performClick();
        GridView grid = chat.findViewById(R.id.chat_sticker_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        String sent = AppUtils.extractTag(bob.awaitPacket(0), "<msg>");
        assertTrue(sent, sent.contains("src=\"" + server.StandInServer.BASE_URL + "/img/stickers/grp2/card1.png\""));
    }

    /**
     * A GIF found with the GIF panel's search is sent to Bob; tapped in the chat, it opens
     * full screen with its tags.
     */
    @Test
    public void aGifIsSearchedSentAndOpenedFullScreen() throws Exception {
        bob.sendText(adaId, "hi Ada", 7060L);
        bob.connect();
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        chat.chatController.emojiButton.performClick();
        chat.findViewById(R.id.chat_emoticon_layout_gif).performClick();
        chat.giphy.GiphyPanel gifs = chat.chatController.stickerHelper;
        waitFor("the trending GIFs", () -> gifs.adapter != null && gifs.adapter.getItemCount() == 5);
        chat.findViewById(R.id.integrated_bottom_search).performClick();
        gifs.searchText.setText("birthday");
        waitFor("the search's GIF", () -> gifs.adapter.getItemCount() == 1);
        androidx.recyclerview.widget.RecyclerView.ViewHolder cell = gifs.adapter.createViewHolder(gifs.gifGrid, gifs.adapter.getItemViewType(0));
        gifs.adapter.bindViewHolder(cell, 0);
        cell.itemView.performClick();
        assertTrue(AppUtils.extractTag(bob.awaitPacket(0), "<msg>").contains("m-id=\"cake04\""));

        until("the GIF in the chat", () -> "E".equals(lastMessage(chat).getExtraUrl()));
        int at = chat.presenter.adapter.getCount() - 1;
        View box = chat.presenter.adapter.getView(at, null, chat.presenter.messageGrid).findViewById(R.id.media_container);
        touch(box, MotionEvent.ACTION_DOWN, 20);
        touch(box, MotionEvent.ACTION_UP, 20);
        ExternalMediaActivity full = follow(chat, ExternalMediaActivity.class);
        waitFor("the GIF full screen", () -> full.media != null && "cake04".equals(full.media.getId()));
        assertTrue(((TextView) full.findViewById(R.id.external_media_person_name)).getText().toString().contains("birthday"));
    }

    /** Scrolling the GIF panel past its last page keeps the GIFs it shows. */
    @Test
    public void scrollingPastTheLastGifPageKeepsTheGifs() throws Exception {
        bob.sendText(adaId, "hi Ada", 7061L);
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        chat.chatController.emojiButton.performClick();
        chat.findViewById(R.id.chat_emoticon_layout_gif).performClick();
        chat.giphy.GiphyPanel gifs = chat.chatController.stickerHelper;
        waitFor("the trending GIFs", () -> gifs.adapter != null && gifs.adapter.getItemCount() == 5);
        gifs.gifGrid.scrollBy(0, gifs.gifGrid.getHeight());
        waitFor("the next page asked", () -> gifs.offset == 1);
        assertEquals(5, gifs.adapter.getItemCount());
    }

    /**
     * The translator of the chat's header keeps the chosen language and both keep-original boxes on the server; a text
     * sent then reaches Bob translated by the translation service (its stand-in), with the original
     * kept beside it.
     */
    @Test
    public void translatorSettingsAreKeptAndTextsGoTranslated() throws Exception {
        bob.sendText(adaId, "hi Ada", 7010L);
        bob.connect();
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        chat.findViewById(R.id.chat_translate_icon).performClick();
        ChatTranslatorPanel panel = chat.presenter.footerView;
        waitFor("the translator", () -> panel.dialog != null && panel.dialog.isShowing());
        panel.showDetailsText.performClick();
        panel.outgoingSpinner.setSelection(panel.languageNames.indexOf(Locale.GERMAN.getDisplayLanguage()));
        panel.outgoingTranslateCheck.setChecked(true);
        panel.outgoingKeepOriginalCheck.setChecked(true);
        panel.incomingKeepOriginalCheck.setChecked(false);
        panel.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the saved translator", () -> {
            JSONObject saved = adaServer.call("/rest/msg/loadtranslator", "profileId", String.valueOf(bob.id)).getJSONObject("data");
            return saved.getBoolean("toTranslate") && "de".equals(saved.getString("toLanguage")) && !saved.getBoolean("fromKeepOriginal");
        });

        chat.chatController.messageEditText.setText("hello Bob");
        chat.chatController.sendButton.performClick();
        until("the translated text in the chat", () -> lastMessage(chat).getContent().startsWith("[de] hello Bob"));
        String sent = AppUtils.extractTag(bob.awaitPacket(0), "<msg>");
        assertTrue(sent, sent.startsWith("[de] hello Bob<font") && sent.contains("{hello Bob}"));
    }

    /** Selected messages are deleted on the server, and Bob's side gets the delete (packet 32). */
    @Test
    public void selectedMessagesAreDeleted() throws Exception {
        bob.sendText(adaId, "hi Ada", 7005L);
        bob.connect();
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        chat.chatController.messageEditText.setText("to be deleted");
        chat.chatController.sendButton.performClick();
        bob.awaitPacket(0);
        until("the sent message in the list", () -> "to be deleted".equals(lastMessage(chat).getContent()));

        ChatWindow window = chat.presenter;
        View row = selectLastMessage(chat);
        app.base2.SelectionManager.performBatchAction(window.adapter.selectionManager);

        bob.awaitPacket(32);
        until("the delete on the server", () -> {
            JSONArray talk = bob.history(adaId);
            for (int i = 0; i < talk.length(); i++)
                if ("to be deleted".equals(talk.getJSONObject(i).optString("content"))) return false;
            return true;
        });
        assertNotNull(row);
    }

    /** The bell of the messages page's toolbar opens the service's notice chat (profile -100). */
    @Test
    public void noticeChatOpensFromTheToolbarBell() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        drawerItem(main, R.id.nav_messages);
        main.findViewById(R.id.main_toolbar_icon).performClick();
        ChatActivity chat = follow(main, ChatActivity.class);
        assertTrue(chat.profileMode);
        until("the notice chat", () -> chat.presenter != null && chat.presenter.profileId != null && chat.presenter.profileId == -100L);
    }

    /** A wallpaper downloaded on the wallpaper screen (from the chat's menu) becomes the chat's background. */
    @Test
    public void aDownloadedWallpaperBecomesTheChatBackground() throws Exception {
        bob.sendText(adaId, "hi Ada", 7016L);
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        waitFor("the chat menu", () -> chat.popupMenu != null);
        chat.popupMenu.getMenu().performIdentifierAction(R.id.action_wallpaper, 0);
        Intent[] asked = new Intent[1];
        waitFor("the wallpaper screen", () -> (asked[0] = AppDriver.nextStarted(chat)) != null);
        WallpaperActivity screen = AppDriver.open(asked[0]);
        org.robolectric.Shadows.shadowOf(screen).clickMenuItem(R.id.action_download_wallpapers);
        LinearLayout list = screen.findViewById(R.id.wallpaper_list);
        waitFor("the wallpapers", () -> list.getChildCount() == 3);
        ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        org.robolectric.Shadows.shadowOf(chat).receiveResult(asked[0], android.app.Activity.RESULT_OK, null);
        assertNotNull(WallpaperHelper.INSTANCE.wallpaperDrawable);
        assertTrue(chat.getWindow().getDecorView().getBackground() == WallpaperHelper.INSTANCE.wallpaperDrawable);
    }

    /** Clearing the chat from its menu empties it for Ada; Bob keeps his copy. */
    @Test
    public void clearingTheChatEmptiesIt() throws Exception {
        bob.sendText(adaId, "hi Ada", 7011L);
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        waitFor("the chat menu", () -> chat.popupMenu != null);
        chat.popupMenu.getMenu().performIdentifierAction(R.id.action_clear_chat, 0);
        confirmDialog();
        until("the empty chat", () -> adaServer.history(bob.id).length() == 0 && lastMessage(chat) == null);
        assertEquals(1, bob.history(adaId).length());
    }

    /** Bob securing the chat (packet 180) keeps Ada's open chat out of screenshots. */
    @Test
    public void theOtherSideSecuresTheChat() throws Exception {
        bob.sendText(adaId, "hi Ada", 7012L);
        bob.connect();
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        waitFor("the relation", () -> chat.profile.getPrivacy() != null);
        bob.sendFrame(adaId, 180, 7013L, "<csecured>true</csecured>", "181", "");
        until("the secure window", () -> (chat.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    /** Ada blocking screenshots from her chat's menu is told that secure mode is on. */
    @Test
    public void blockingScreenshotsSaysSecureModeIsOn() throws Exception {
        bob.sendText(adaId, "hi Ada", 7014L);
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        waitFor("the chat menu", () -> chat.popupMenu != null && chat.profile.getPrivacy() != null);
        chat.popupMenu.getMenu().performIdentifierAction(R.id.action_screen_disable, 0);
        confirmDialog();
        waitFor("the notice", () -> CallTestBase.screenText(chat).contains("Secure mode"));
        assertTrue(CallTestBase.screenText(chat).contains("Secure mode on"));
    }

    /** Once five members have read the group chat, its read-by list shows them. */
    @Test
    public void theReadByListOfAGroupChat() throws Exception {
        ChatPeer[] readers = new ChatPeer[5];
        readers[0] = bob;
        for (int i = 1; i < readers.length; i++) {
            AppDriver.createAccount("reader" + i + "@example.com", "secret" + i, "Reader " + i);
            readers[i] = ChatPeer.signIn("reader" + i + "@example.com", "secret" + i);
        }
        String group = groupWith(readers);
        ChatActivity chat = openGroupChat(logIn(ADA, "secret1"));
        for (ChatPeer reader : readers) {
            reader.connect();
            reader.sendFrame(Long.parseLong(group), 31, System.nanoTime(), "", "", "");
        }
        ChatWindow window = chat.presenter;
        waitFor("the readers' row", () -> window.avatarRow != null && window.avatarRow.getChildCount() > 5);
        window.avatarRow.getChildAt(window.avatarRow.getChildCount() - 1).performClick();
        waitFor("the read-by list", () -> ReadersDialog.instance.dialog != null && ReadersDialog.instance.dialog.isShowing());
        assertTrue(ReadersDialog.instance.adapter.getCount() >= 5);
        for (ChatPeer reader : readers) if (reader != bob) reader.close();
    }

    /** Ada opens her group's chat from the group list; her message goes to the member Bob. */
    @Test
    public void groupChatReachesItsMembers() throws Exception {
        String group = groupWith(bob);
        bob.connect();
        ChatActivity chat = openGroupChat(logIn(ADA, "secret1"));
        waitFor("the group's history", () -> chat.presenter.messageBundle != null);

        chat.chatController.messageEditText.setText("hello builders");
        chat.chatController.sendButton.performClick();
        String packet = bob.awaitPacket(0);
        assertEquals("hello builders", AppUtils.extractTag(packet, "<msg>"));
        assertEquals(group, AppUtils.extractTag(packet, "<grpId>"));
        until("the group's history", () -> "hello builders".equals(bob.history(Long.parseLong(group)).getJSONObject(0).getString("content")));
    }

    /**
     * A picture shared from another app goes, on the share screens (contacts, then the
     * photo), to the contact Ada picks among those she chats with.
     */
    @Test
    public void aPictureSharedFromAnotherAppGoesToTheChosenContact() throws Exception {
        bob.sendText(adaId, "hi Ada", 7020L);
        bob.connect();
        MainActivity main = logInHavingWrittenToBob();
        Intent share = aPictureShare(main);
        ExternalSharingActivity sharing = org.robolectric.Robolectric.buildActivity(ExternalSharingActivity.class, share).setup().get();
        ContactListActivity contacts = follow(sharing, ContactListActivity.class);
        GridView grid = contacts.contactGrid;
        waitFor("Bob among the contacts", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        contacts.findViewById(R.id.contact_list_bottom_send).performClick();
        PhotoShareActivity photo = follow(contacts, PhotoShareActivity.class);
        Intent asked = AppDriver.nextStarted(photo);
        if (asked != null) allowPermissions(photo, asked);
        photo.findViewById(R.id.share_list_bottom_send).performClick();
        waitFor("the upload", () -> !photo.photoIds.isEmpty());
        assertTrue(AppUtils.extractTag(bob.awaitPacket(0), "<msg>").contains("img"));

        // the contacts screen published Bob as a launcher shortcut: a share through it skips the picker
        waitFor("Bob's shortcut", () -> androidx.core.content.pm.ShortcutManagerCompat.getDynamicShortcuts(main).stream()
                .anyMatch(s -> s.getId().equals(String.valueOf(bob.id))));
        ExternalSharingActivity viaShortcut = org.robolectric.Robolectric.buildActivity(ExternalSharingActivity.class,
                new Intent(share).putExtra(androidx.core.content.pm.ShortcutManagerCompat.EXTRA_SHORTCUT_ID, String.valueOf(bob.id))).setup().get();
        ContactListActivity skipped = follow(viaShortcut, ContactListActivity.class);
        PhotoShareActivity direct = follow(skipped, PhotoShareActivity.class);
        direct.findViewById(R.id.share_list_bottom_send).performClick();
        waitFor("the second upload", () -> !direct.photoIds.isEmpty());
        assertTrue(AppUtils.extractTag(bob.awaitPacket(0), "<msg>").contains("img"));
    }

    /** Ada logs in and writes to Bob, so that he is among the people she writes to. */
    private MainActivity logInHavingWrittenToBob() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        ChatActivity talk = openChatFromInbox(main);
        talk.chatController.messageEditText.setText("hello Bob");
        talk.chatController.sendButton.performClick();
        bob.awaitPacket(0);
        talk.finish();
        return main;
    }

    /** Another app's share of a picture that lies in its own storage. */
    private static Intent aPictureShare(MainActivity main) throws Exception {
        java.io.File picture = new java.io.File(main.getExternalCacheDir(), "shared.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent(main, ExternalSharingActivity.class).setAction(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(picture));
    }

    /** On the contacts screen, a name typed as written (capital first) finds the contact. */
    @Test
    public void theContactsSearchFindsANameTypedAsWritten() throws Exception {
        bob.sendText(adaId, "hi Ada", 7060L);
        bob.connect();
        MainActivity main = logInHavingWrittenToBob();
        Intent share = aPictureShare(main);
        ContactListActivity contacts = follow(org.robolectric.Robolectric.buildActivity(ExternalSharingActivity.class, share).setup().get(), ContactListActivity.class);
        GridView grid = contacts.contactGrid;
        waitFor("Bob among the contacts", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        contacts.searchIcon.performClick();
        ((android.widget.EditText) contacts.findViewById(R.id.contact_list_search_text)).setText("Bob");
        waitFor("Bob found", () -> grid.getAdapter().getCount() == 1
                && ((ChatRecord) grid.getAdapter().getItem(0)).getStatus().getBookingId() == bob.id);
    }

    /**
     * A message selected in Bob's chat is forwarded, on the contacts screen (the people Ada
     * writes to), to the contact Ada picks.
     */
    @Test
    public void aMessageIsForwardedToAChosenContact() throws Exception {
        AppDriver.createAccount("cy@example.com", "secret3", "Cy Cyril");
        ChatPeer cy = ChatPeer.signIn("cy@example.com", "secret3");
        bob.sendText(adaId, "hi Ada", 7050L);
        cy.sendText(adaId, "hey Ada", 7051L);
        cy.connect();
        MainActivity main = logIn(ADA, "secret1");
        ChatActivity withCy = openChatFromInbox(main);
        withCy.chatController.messageEditText.setText("hello Cy");
        withCy.chatController.sendButton.performClick();
        assertEquals("hello Cy", AppUtils.extractTag(cy.awaitPacket(0), "<msg>"));
        withCy.finish();

        TabFragment tab = openInbox(main);
        GridView inbox = tab.gridView;
        waitFor("both conversations", () -> tab.gridAdapter.adapter.getCount() == 2);
        int bobsRow = ((ChatRecord) tab.gridAdapter.adapter.getItem(0)).getStatus().getBookingId() == bob.id ? 0 : 1;
        inbox.performItemClick(tab.gridAdapter.adapter.getView(bobsRow, null, inbox), bobsRow, bobsRow);
        ChatActivity chat = follow(main, ChatActivity.class);
        waitFor("Bob's message", () -> chat.presenter != null && chat.presenter.adapter != null && lastMessage(chat) != null
                && "hi Ada".equals(lastMessage(chat).getContent()));
        selectLastMessage(chat);
        chat.findViewById(R.id.chat_bottom_forward_icon_layout).performClick();
        ContactListActivity contacts = follow(chat, ContactListActivity.class);
        GridView grid = contacts.contactGrid;
        int[] at = {-1};
        waitFor("Cy among the contacts", () -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
                if (((ChatRecord) grid.getAdapter().getItem(i)).getStatus().getBookingId() == cy.id) at[0] = i;
            return at[0] >= 0;
        });
        grid.performItemClick(grid.getAdapter().getView(at[0], null, grid), at[0], at[0]);
        contacts.findViewById(R.id.contact_list_bottom_send).performClick();
        assertEquals("hi Ada", AppUtils.extractTag(cy.awaitPacket(0), "<msg>"));
        cy.close();
    }

    /** The inbox lists the conversation, and removing it there clears it on the server. */
    @Test
    public void inboxListsAndRemovesAConversation() throws Exception {
        bob.sendText(adaId, "hi Ada", 7006L);
        MainActivity main = logIn(ADA, "secret1");
        TabFragment tab = openInbox(main);
        ChatRecord row = (ChatRecord) tab.gridAdapter.adapter.getItem(0);
        assertEquals(bob.id, (long) row.getStatus().getBookingId());

        View view = tab.gridAdapter.adapter.getView(0, null, tab.gridView);
        tab.gridAdapter.adapter.selectionManager.selectItem(view, row);
        app.base2.SelectionManager.performBatchAction(tab.gridAdapter.adapter.selectionManager);
        until("the conversation gone from Ada's inbox",
                () -> adaServer.call("/rest/msg/loadinbox", "page", "0", "recordCount", "50").getJSONArray("data").length() == 0);
    }

    /** A message while Ada is elsewhere in the app raises her message badge (28 counter_allcounts). */
    @Test
    public void aNewMessageRaisesTheBadge() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        bob.sendText(adaId, "hi Ada", 7007L);
        // as the refresh timer (MainTimerTask 1, every 6 minutes) asks
        app.dialogs.NotificationCounter.INSTANCE.requestCounts(true);
        TextView badge = main.findViewById(R.id.main_bottom_msg_dot);
        until("the badge", () -> badge.getVisibility() == View.VISIBLE && "+1".equals(badge.getText().toString()));
    }

    /** A message while Ada is elsewhere in the app shows the in-app popup; a tap on it opens the chat. */
    @Test
    public void aMessageElsewhereShowsTheInAppPopup() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        until("the socket", () -> main.getWebSocket() != null && main.getWebSocket().isConnected());
        bob.sendText(adaId, "hi Ada", 7014L);
        Dialog[] popup = new Dialog[1];
        waitFor("the in-app popup", () -> (popup[0] = ShadowDialog.getLatestDialog()) != null && popup[0].isShowing()
                && popup[0].findViewById(R.id.notify_profile_name) != null);
        TextView name = popup[0].findViewById(R.id.notify_profile_name);
        assertEquals("Bob Babbage", name.getText().toString());
        name.performClick();
        ChatActivity chat = follow(ActivityStack.getTopActivity(), ChatActivity.class);
        until("Bob's chat", () -> chat.profileId != null && chat.profileId == bob.id);
    }

    /**
     * A push message handed in as the host hands it shows its notification; the
     * answer typed into the notification's reply reaches Bob.
     */
    @Test
    public void aPushMessageShowsItsNotificationAndItsReplyReachesBob() throws Exception {
        bob.connect();
        logIn(ADA, "secret1");
        com.mobile.eris.alert.FirebaseNotifier service =
                org.robolectric.Robolectric.buildService(com.mobile.eris.alert.FirebaseNotifier.class).create().get();
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("eris@fcm")
                .addData("type", "0").addData("subType", "N").addData("fromName", "Bob Babbage")
                .addData("fromProfileId", String.valueOf(bob.id)).addData("userMsg", "hi via push").build());
        android.app.NotificationManager manager = (android.app.NotificationManager)
                service.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification[] shown = new android.app.Notification[1];
        until("the notification", () -> {
            for (android.app.Notification n : org.robolectric.Shadows.shadowOf(manager).getAllNotifications())
                if (String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains("hi via push")) shown[0] = n;
            return shown[0] != null;
        });
        android.app.Notification.Action reply = shown[0].actions[0];
        Intent answer = new Intent();
        Bundle typed = new Bundle();
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "see you");
        android.app.RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        reply.actionIntent.send(service, 0, answer);
        waitFor("the reply", () -> true);
        assertEquals("see you", AppUtils.extractTag(bob.awaitPacket(0), "<msg>"));
    }

    /**
     * The socket connects after the login; after a drop, a message sent meanwhile waits in the
     * retry queue until the socket monitor (every 15 s) has connected again, then reaches Bob, and the
     * server's packet 200 answers it.
     */
    @Test
    public void socketConnectsAndReconnects() throws Exception {
        bob.connect();
        MainActivity main = logIn(ADA, "secret1");
        until("the socket", () -> main.getWebSocket() != null && main.getWebSocket().isConnected());
        main.getWebSocket().disconnect();
        main.getWebSocket().lastConnectTime = null;
        main.getWebSocket().buildAndSendChatMessage(bob.id, "after the drop", null, null, 7008L, null, 0);
        // the entry itself: the resend timer takes it out of the queue once the server's packet 200 has expired it
        app.chat.messaging.PendingRequest sent = (app.chat.messaging.PendingRequest) app.chat.messaging.RetryQueue.pendingRequests.stream()
                .filter(p -> ((app.chat.messaging.PendingRequest) p).requestId == 7008L).findFirst().get();
        assertEquals("after the drop", AppUtils.extractTag(bob.awaitPacket(0, 40000), "<msg>"));
        assertTrue(main.getWebSocket().isConnected());
        waitFor("the server's packet 200", () -> sent.expired);
    }

    // ---------------------------------------------------------------- the ways there

    static void drawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        waitFor("the drawer action", () -> true);
    }

    /** The messages page of the drawer, with its first tab (all conversations) loaded. */
    private static TabFragment openInbox(MainActivity main) {
        drawerItem(main, R.id.nav_messages);
        waitFor("the inbox", () -> {
            TabFragment tab = TabsController.instance.currentFragment;
            return tab != null && tab.gridAdapter != null && tab.gridAdapter.adapter != null && tab.gridAdapter.adapter.getCount() > 0;
        });
        return TabsController.instance.currentFragment;
    }

    /** Taps the first conversation of the inbox; returns the chat with its history shown. */
    static ChatActivity openChatFromInbox(MainActivity main) throws Exception {
        TabFragment tab = openInbox(main);
        GridView grid = tab.gridView;
        grid.performItemClick(tab.gridAdapter.adapter.getView(0, null, grid), 0, 0);
        ChatActivity chat = follow(main, ChatActivity.class);
        waitFor("the chat history", () -> chat.presenter != null && chat.presenter.adapter != null && chat.presenter.adapter.getCount() > 0);
        return chat;
    }

    /** A touch of the finger on a view at the given screen x. */
    static void touch(View view, int action, float x) {
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The finger held on the microphone button past the half second that starts a recording. */
    private static void holdMicrophone(app.ui.ChatInputPanel panel) throws InterruptedException {
        touch(panel.micButton, MotionEvent.ACTION_DOWN, 900);
        Thread.sleep(600);
        touch(panel.micButton, MotionEvent.ACTION_MOVE, 895);
        waitFor("the recording", () -> panel.voiceRecorder.recorder != null);
    }

    /** The host's permission screen answered "allow" for each permission the app asked for. */
    private static void allowPermissions(android.app.Activity activity, Intent asked) {
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(names);
        activity.onRequestPermissionsResult(11, names, new int[names.length]);
        waitFor("the permissions", () -> true);
    }

    /** Presses the positive button of the dialog on top. */
    private static void confirmDialog() {
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A group of Ada's with the given members (each asked to join, Ada approved); returns its id. */
    private String groupWith(ChatPeer... members) throws Exception {
        String group = String.valueOf(adaServer.call("/rest/group/save", "name", "name", "value", "Builders").getJSONObject("data").getLong("id"));
        for (ChatPeer member : members) {
            member.call("/rest/group/processmember", "groupId", group, "profileId", String.valueOf(member.id), "action", "request");
            adaServer.call("/rest/group/processmember", "groupId", group, "profileId", String.valueOf(member.id), "action", "approve");
        }
        return group;
    }

    /** Ada's groups from the drawer; the message icon of the first opens its chat. */
    private static ChatActivity openGroupChat(MainActivity main) throws Exception {
        drawerItem(main, R.id.nav_group_messages);
        GroupListActivity groups = follow(main, GroupListActivity.class);
        GridView grid = groups.findViewById(R.id.group_grid_view);
        waitFor("the group", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.broadcast_group_msg_wrapper).performClick();
        ChatActivity chat = follow(groups, ChatActivity.class);
        assertTrue(chat.isGroupChat());
        waitFor("the group chat", () -> chat.presenter != null && chat.presenter.adapter != null);
        return chat;
    }

    static ChatRecord lastMessage(ChatActivity chat) {
        ChatWindow window = chat.presenter;
        for (int i = window.adapter.getCount() - 1; i >= 0; i--)
            if (window.adapter.getItem(i) instanceof ChatRecord) return (ChatRecord) window.adapter.getItem(i);
        return null;
    }

    /** A long press on the last message's text: the message is selected. */
    private static View selectLastMessage(ChatActivity chat) {
        ChatWindow window = chat.presenter;
        int last = window.adapter.getCount() - 1;
        View row = window.adapter.getView(last, null, window.messageGrid);
        View text = row.findViewById(R.id.txtMessage);
        touch(text, MotionEvent.ACTION_DOWN, 200);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        touch(text, MotionEvent.ACTION_UP, 200);
        waitFor("the selection", () -> window.adapter.selectionManager.hasSelection());
        return row;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    private static void until(String what, Check check) {
        waitFor(what, () -> {
            try {
                return check.holds();
            } catch (Exception e) {
                return false;
            }
        });
    }
}

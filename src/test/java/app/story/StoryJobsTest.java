package app.story;

import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stories, two users on the stand-in server: Ada posts a story (the server's storyPost
 * upload, as the story publisher sends it), Bob follows her and watches it from his main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryJobsTest {

    private long adaId, storyId;
    private String adaAuth, bobAuth;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        // The story preferences and the seen list live as long as the process (a fresh start has none).
        app.base2.PrefsManager.instance = null;
        app.base2.PrefsManager.seenStories.clear();
        AppDriver.createAccount("ada@example.com", "secret1", "Ada Lovelace");
        AppDriver.createAccount("bob@example.com", "secret2", "Bob Builder");
        JSONObject ada = get("/rest/auth/dologin?userName=ada@example.com&password=secret1");
        adaId = ada.getJSONObject("data").getLong("id");
        adaAuth = "c_id=" + adaId + "&c_token=" + ada.getJSONObject("state").getString("token");
        JSONObject bob = get("/rest/auth/dologin?userName=bob@example.com&password=secret2");
        bobAuth = "c_id=" + bob.getJSONObject("data").getLong("id") + "&c_token=" + bob.getJSONObject("state").getString("token");
        get("/rest/profile/follow?profileId=" + adaId + "&" + bobAuth);
        storyId = upload(adaId, "story.png").getJSONObject("data").getLong("id");
    }

    /** Bob's main screen shows Ada's story in its strip; a tap opens the viewer, which adds him to its viewers. */
    @Test
    public void theStripOpensTheViewerAndViewingCountsAsAView() throws Exception {
        MainActivity main = logIn("bob@example.com", "secret2");
        ViewGroup strip = main.findViewById(R.id.main_page_storypost_layout);
        waitFor("Ada's story in the strip", () -> findText(strip, "Ada Lovelace") != null);
        ((View) findText(strip, "Ada Lovelace").getParent()).performClick();
        StoryActivity viewer = follow(main, StoryActivity.class);
        waitFor("the story page", () -> viewer.currentPageView != null);
        assertEquals("Ada Lovelace", ((TextView) viewer.currentPageView.findViewById(R.id.story_person_name)).getText().toString());
        waitFor("Bob among the viewers", () -> viewers(0).length() == 1);
    }

    /** The owner's viewers panel, opened from her story's footer, lists who watched it. */
    @Test
    public void theOwnerSeesWhoViewedHerStory() throws Exception {
        get("/rest/storypost/loaddata?profileId=" + adaId + "&storyPostIds=" + storyId + "&loadType=2&visit=true&" + bobAuth);
        StoryActivity viewer = openStory(logIn("ada@example.com", "secret1"), "Ada Lovelace");
        viewer.currentPageView.findViewById(R.id.story_owner_view_layout).performClick();
        waitFor("Bob in the viewers panel", () -> viewer.viewersPanel != null && viewer.viewersPanel.adapter != null
                && viewer.viewersPanel.adapter.getCount() == 1);
    }

    /**
     * The reaction button opens the emoji picker; an emoji picked reacts, and Enter in the reply field replies.
     * On her second story (a tap on the right), which the viewer list got before Bob saw it, the heart follows
     * the reaction too, and a second tap on it takes the reaction back.
     */
    @Test
    public void aReactionAndAReplyReachTheOwner() throws Exception {
        long second = upload(adaId, "second.png").getJSONObject("data").getLong("id");
        StoryActivity viewer = openAdasStory();
        pickAReaction(viewer);
        waitFor("the reaction on the server", () -> viewers(1).length() == 1);
        waitFor("the reaction answered", () -> viewer.currentPost.getReactionCount() == 1);
        assertEquals("voted", viewer.currentPageView.findViewById(R.id.story_like_icon).getTag());
        EditText reply = viewer.currentPageView.findViewById(R.id.story_comment_edittext);
        // an ampersand in the reply reaches the owner whole
        reply.setText("Nice & warm");
        reply.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        waitFor("the reply on the server", () -> viewers(2).length() == 1);
        assertEquals("Nice & warm", viewers(2).getJSONObject(0).getString("content"));
        View page = (View) viewer.currentPageView.findViewById(R.id.telbelor_preview_image).getParent();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, page.getWidth() - 1, 10, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 9, android.view.MotionEvent.ACTION_UP, page.getWidth() - 1, 10, 0));
        waitFor("the second story", () -> viewer.currentPost.getId() == second);
        pickAReaction(viewer);
        waitFor("the second story's reaction answered", () -> viewer.currentPost.getReactionCount() == 1);
        View heart = viewer.currentPageView.findViewById(R.id.story_like_icon);
        assertEquals("voted", heart.getTag());
        heart.performClick();
        waitFor("the reaction taken back", () -> viewer.currentPost.getReactionCount() == 0);
        assertEquals(null, heart.getTag());
        assertTrue(!viewer.reactionDialog.reactionDialog.isShowing());
    }

    /** The heart opens the emoji picker; its first emoji is picked. */
    private static void pickAReaction(StoryActivity viewer) {
        viewer.currentPageView.findViewById(R.id.story_like_icon).performClick();
        waitFor("the emoji picker's top row", () -> viewer.reactionDialog != null && viewer.reactionDialog.reactionDialog != null
                && viewer.reactionDialog.reactionDialog.isShowing()
                && ((ViewGroup) viewer.reactionDialog.reactionDialog.findViewById(R.id.reaction_emoji_top)).getChildCount() > 1);
        ((ViewGroup) viewer.reactionDialog.reactionDialog.findViewById(R.id.reaction_emoji_top)).getChildAt(0).performClick();
    }

    /**
     * A photo shows for its time (the player's ProgressTimer, 10 s of the wall clock: a java.util.Timer,
     * which Robolectric's clock doesn't drive), then the viewer moves on to the next story by itself.
     */
    @Test
    public void theViewerMovesOnToTheNextStoryByItself() throws Exception {
        long second = upload(adaId, "second.png").getJSONObject("data").getLong("id");
        StoryActivity viewer = openAdasStory();
        assertEquals(storyId, (long) viewer.currentPost.getId());
        waitFor("the second story", () -> viewer.currentPost.getId() == second);
        assertEquals(1, viewer.currentIndex);
    }

    /** Pausing shows the play icon; the sound icon mutes the player. */
    @Test
    public void pauseAndMute() throws Exception {
        StoryActivity viewer = openAdasStory();
        viewer.storyController.pause();
        assertEquals(View.VISIBLE, viewer.currentPageView.findViewById(R.id.telbelor_play_icon).getVisibility());
        viewer.findViewById(R.id.story_sound_icon).performClick();
        assertEquals(0f, viewer.storyController.player.getPlayback().player.getVolume(), 0f);
    }

    /**
     * Posting: the editor's next button exports the shot to the story definition
     * screen; its first taps show the time and audience choices, the next one posts; the story then
     * shows in the strip of a follower (Ada).
     */
    @Test
    public void anEditedShotIsPostedAndReachesTheFollowersStrip() throws Exception {
        MainActivity main = logIn("bob@example.com", "secret2");
        long bobId = app.base2.SessionState.DEFAULT.account.getBookingId();
        get("/rest/profile/follow?profileId=" + bobId + "&" + adaAuth);
        com.mobile.eris.activity.TelbeLorEditActivity editor = openEditor(main);
        editor.findViewById(R.id.telbelor_edit_tool_next).performClick();
        com.mobile.eris.activity.StoryDefinitionActivity definition = follow(editor, com.mobile.eris.activity.StoryDefinitionActivity.class);
        app.mediaedit.ProcessTask exported = (app.mediaedit.ProcessTask) definition.getIntent().getSerializableExtra("mediaType");
        assertTrue(exported.resultFile != null && exported.resultFile.length() > 0);
        View post = definition.findViewById(R.id.story_definition_post_story);
        post.performClick();
        assertNotNull(definition.timeDialog);
        ((View) definition.timeDialog.findViewById(R.id.story_definition_time_hours24_wrapper)).performClick();
        post.performClick();
        assertNotNull(definition.storyPanel.shareDialog);
        post.performClick();
        waitFor("the story on the server", () -> posts(bobId).length() == 1);
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        com.mobile.eris.activity.LoginActivity login = follow(main, com.mobile.eris.activity.LoginActivity.class);
        AppDriver.submitLogin(login, "ada@example.com", "secret1");
        waitFor("Ada's session", login::isFinishing);
        openStory(main, "Bob Builder");
    }

    /** The owner's menu: it offers edit, and delete, confirmed, removes the story from the server. */
    @Test
    public void theOwnerDeletesHerStoryFromItsMenu() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        StoryActivity viewer = openStory(main, "Ada Lovelace");
        viewer.findViewById(R.id.story_menu_icon).performClick();
        // her menu offers the edit item, which a viewer's menu lacks
        assertTrue(viewer.currentMedia.popupMenu.getMenu().findItem(R.id.story_menu_edit).isVisible());
        viewer.currentMedia.popupMenu.getMenu().performIdentifierAction(R.id.story_menu_delete, 0);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the story removed on the server", () -> posts(adaId).length() == 0);
    }

    /** Someone else's story: its menu offers report, and none of the owner's items. */
    @Test
    public void aViewerGetsNoOwnersMenu() throws Exception {
        StoryActivity viewer = openAdasStory();
        viewer.findViewById(R.id.story_menu_icon).performClick();
        android.view.Menu menu = viewer.currentMedia.popupMenu.getMenu();
        assertTrue(menu.findItem(R.id.story_menu_report).isVisible());
        for (int id : new int[] {R.id.story_menu_delete, R.id.story_menu_edit, R.id.story_menu_settings, R.id.story_menu_stealthmode}) {
            assertTrue(!menu.findItem(id).isVisible());
        }
    }

    /** The strip's add item opens the picker; a photo taken there goes to the editor. */
    @Test
    public void aPhotoTakenInThePickerOpensTheEditor() throws Exception {
        com.mobile.eris.activity.TelbeLorEditActivity editor = openEditor();
        app.mediaedit.MediaClipList clips = (app.mediaedit.MediaClipList) editor.getIntent().getSerializableExtra("mediaInfo");
        assertEquals(6, clips.clips.get(0).mediaType);
        assertTrue(clips.clips.get(0).sourceFile.exists());
    }

    /** Comments turned off by the owner: her viewers get no comment row (the server would refuse one too). */
    @Test
    public void aStoryWithCommentsOffShowsNoCommentRow() throws Exception {
        get("/rest/storypost/savedata?storyPostId=" + storyId + "&type=4&commentType=2&" + adaAuth);
        StoryActivity viewer = openAdasStory();
        assertEquals(View.GONE, viewer.currentPageView.findViewById(R.id.story_comment_post_layout).getVisibility());
    }

    /** A story watched moves its owner behind the unwatched ones in the strip (the next start shows it). */
    @Test
    public void aWatchedStoryMovesBehindTheUnwatchedInTheStrip() throws Exception {
        AppDriver.createAccount("cat@example.com", "secret3", "Cat Stevens");
        JSONObject cat = get("/rest/auth/dologin?userName=cat@example.com&password=secret3");
        long catId = cat.getJSONObject("data").getLong("id");
        get("/rest/profile/follow?profileId=" + catId + "&" + bobAuth);
        upload(catId, "cat.png");
        MainActivity main = logIn("bob@example.com", "secret2");
        ViewGroup strip = main.findViewById(R.id.main_page_storypost_layout);
        waitFor("both in the strip, the newest first", () -> stripNames(strip).equals(java.util.List.of("Cat Stevens", "Ada Lovelace")));
        StoryActivity viewer = openStory(main, "Cat Stevens");
        waitFor("the story marked seen", () -> viewer.currentPost.isSeen());
        viewer.finish();
        AppDriver.restartProcess();
        MainActivity again = AppDriver.launch();
        ViewGroup stripAgain = again.findViewById(R.id.main_page_storypost_layout);
        waitFor("the watched one last", () -> stripNames(stripAgain).equals(java.util.List.of("Ada Lovelace", "Cat Stevens")));
    }

    /** The editor's text tool puts a new text field on the photo. */
    @Test
    public void theEditorTextToolAddsATextField() throws Exception {
        com.mobile.eris.activity.TelbeLorEditActivity editor = openEditor();
        int before = editor.rootLayout.getChildCount();
        tap(editor.findViewById(R.id.telbelor_edit_tool_text));
        assertEquals(before + 1, editor.rootLayout.getChildCount());
    }

    /** The editor's drawing tool shows its tools panel; a finger's stroke on the photo is drawn. */
    @Test
    public void theEditorDrawingToolDrawsAStroke() throws Exception {
        com.mobile.eris.activity.TelbeLorEditActivity editor = openEditor();
        tap(editor.findViewById(R.id.telbelor_edit_tool_drawing));
        assertEquals(java.util.List.of(editor.previewView), panelViews(editor));
        View canvas = editor.getDrawingController().canvas;
        int before = com.mobile.eris.drawing.DrawingCanvas.shapes.size();
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 9, android.view.MotionEvent.ACTION_UP, 30, 30, 0));
        assertEquals(before + 1, com.mobile.eris.drawing.DrawingCanvas.shapes.size());
    }

    /** The editor's crop button opens the crop and rotate dialog, which turns the picture; its cancel closes it. The close button asks first. */
    @Test
    public void theEditorCropDialogAndCloseQuestion() throws Exception {
        com.mobile.eris.activity.TelbeLorEditActivity editor = openEditor();
        tap(editor.findViewById(R.id.telbelor_edit_img_crop));
        android.app.Dialog crop = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(crop.isShowing());
        tap(crop.findViewById(R.id.telbelor_croprotate_tools_rleft));
        assertEquals(270f, crop.findViewById(R.id.telbelor_croprotate_img).getRotation(), 0f);
        tap(crop.findViewById(R.id.telbelor_croprotate_tools_cancel));
        assertTrue(!crop.isShowing());
        tap(editor.findViewById(R.id.drawing_edit_done));
        assertTrue(AppDriver.dialogText().contains(editor.getString(R.string.media_edit_exit_confirm)));
    }

    /** The editor's emoji tool opens the sticker panel; an emoji picked there lands on the photo. */
    @Test
    public void theEditorEmojiToolPutsAnEmojiOnThePhoto() throws Exception {
        com.mobile.eris.activity.TelbeLorEditActivity editor = openEditor();
        tap(editor.findViewById(R.id.telbelor_edit_tool_emoji));
        assertEquals(java.util.List.of(editor.contentContainer), panelViews(editor));
        int before = editor.rootLayout.getChildCount();
        android.widget.GridView grid = editor.contentContainer.findViewById(R.id.chat_emotion_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(before + 1, editor.rootLayout.getChildCount());
        assertTrue(String.valueOf(editor.rootLayout.getChildAt(before).getTag(R.id.telbelor_edit_tool_emoji)).endsWith("/img/stickers/grp1/v1_x11.png"));
    }

    /** The editor's GIF tool opens the GIF panel; a GIF picked there lands on the photo. */
    @Test
    public void theEditorGifToolPutsAGifOnThePhoto() throws Exception {
        com.mobile.eris.activity.TelbeLorEditActivity editor = openEditor();
        tap(editor.findViewById(R.id.telbelor_edit_tool_gif));
        assertEquals(java.util.List.of(editor.mediaLoader.host.rootView), panelViews(editor));
        chat.giphy.GiphyPanel gifs = editor.mediaLoader;
        waitFor("the trending GIFs", () -> gifs.adapter != null && gifs.adapter.getItemCount() > 0);
        int before = editor.rootLayout.getChildCount();
        androidx.recyclerview.widget.RecyclerView.ViewHolder cell = gifs.adapter.createViewHolder(gifs.gifGrid, gifs.adapter.getItemViewType(0));
        gifs.adapter.bindViewHolder(cell, 0);
        cell.itemView.performClick();
        assertEquals(before + 1, editor.rootLayout.getChildCount());
        assertTrue(editor.rootLayout.getChildAt(before).getTag(R.id.telbelor_edit_tool_gif) != null);
    }

    /** The add-photo and location tools open the gallery and the map; what they answer lands on the photo. */
    @Test
    public void theEditorAddsAPickedPhotoAndAPlace() throws Exception {
        com.mobile.eris.activity.TelbeLorEditActivity editor = openEditor();
        org.robolectric.Shadows.shadowOf(editor.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        int before = editor.rootLayout.getChildCount();
        tap(editor.findViewById(R.id.telbelor_edit_tool_add_photo));
        android.content.Intent gallery = AppDriver.nextStarted(editor);
        assertEquals(android.content.Intent.ACTION_CHOOSER, gallery.getAction());
        java.io.File picked = new java.io.File(editor.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        org.robolectric.Shadows.shadowOf(editor).receiveResult(gallery, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picked)));
        assertEquals(before + 1, editor.rootLayout.getChildCount());

        tap(editor.findViewById(R.id.telbelor_edit_tool_location));
        android.content.Intent map = AppDriver.nextStarted(editor);
        assertEquals(com.mobile.eris.activity.LocationMapActivity.class.getName(), map.getComponent().getClassName());
        org.robolectric.Shadows.shadowOf(editor).receiveResult(map, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("lat", 41.0).putExtra("lng", 29.0));
        assertEquals(before + 2, editor.rootLayout.getChildCount());
    }

    /** Taking a reaction back empties the heart, and it stays empty once the server has answered. */
    @Test
    public void anUnReactionEmptiesTheHeart() throws Exception {
        get("/rest/storypost/savedata?storyPostId=" + storyId + "&type=1&reaction=v1_x11&" + bobAuth);
        StoryActivity viewer = openAdasStory();
        View heart = viewer.currentPageView.findViewById(R.id.story_like_icon);
        waitFor("the heart filled", () -> "voted".equals(heart.getTag()));
        heart.performClick();
        waitFor("the reaction taken back", () -> viewer.currentPost.getReactionCount() == 0);
        assertEquals(0, viewers(1).length());
        assertEquals(null, heart.getTag());
    }

    private static void tap(View view) {
        view.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static java.util.List<View> panelViews(com.mobile.eris.activity.TelbeLorEditActivity editor) {
        java.util.List<View> views = new java.util.ArrayList<>();
        for (int i = 0; i < editor.toolPanel.getChildCount(); i++) views.add(editor.toolPanel.getChildAt(i));
        return views;
    }

    /** Bob's strip add item, the picker's shot: the editor with the photo. */
    private static com.mobile.eris.activity.TelbeLorEditActivity openEditor() throws Exception {
        return openEditor(logIn("bob@example.com", "secret2"));
    }

    private static com.mobile.eris.activity.TelbeLorEditActivity openEditor(MainActivity main) throws Exception {
        waitFor("the strip's add item", () -> main.findViewById(R.id.story_timed_post_layout) != null);
        ((ViewGroup) main.findViewById(R.id.story_timed_post_layout)).getChildAt(0).performClick();
        com.mobile.eris.activity.TelbeLorPickerActivity picker = follow(main, com.mobile.eris.activity.TelbeLorPickerActivity.class);
        picker.findViewById(R.id.telbelor_take_shot_icon).performClick();
        return follow(picker, com.mobile.eris.activity.TelbeLorEditActivity.class);
    }

    /** The names the strip shows, in order. */
    private static java.util.List<String> stripNames(View view) {
        java.util.List<String> names = new java.util.ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().toString().matches("(Ada Lovelace|Cat Stevens)")) {
            names.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) names.addAll(stripNames(((ViewGroup) view).getChildAt(i)));
        return names;
    }

    private JSONArray posts(long profileId) {
        try {
            return get("/rest/storypost/loadposts?profileId=" + profileId + "&page=0&recordCount=50&" + adaAuth).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private StoryActivity openAdasStory() throws Exception {
        return openStory(logIn("bob@example.com", "secret2"), "Ada Lovelace");
    }

    /** Opens the story of the named person from the main screen's strip, as a tap does. */
    private static StoryActivity openStory(MainActivity main, String name) throws Exception {
        ViewGroup strip = main.findViewById(R.id.main_page_storypost_layout);
        waitFor(name + "'s story in the strip", () -> findText(strip, name) != null);
        ((View) findText(strip, name).getParent()).performClick();
        StoryActivity viewer = follow(main, StoryActivity.class);
        waitFor("the story page", () -> viewer.currentPageView != null && viewer.currentPost != null);
        return viewer;
    }

    /** The post's views of one kind (0 visits, 1 reactions, 2 comments), as its owner sees them. */
    private JSONArray viewers(int type) {
        try {
            return get("/rest/storypost/loadviewers?storyPostId=" + storyId + "&type=" + type + "&" + adaAuth).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static JSONObject get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.StandInServer.BASE_URL + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }

    /** Posts a story photo for the user, as the app's uploads send a file. */
    private static JSONObject upload(long userId, String name) throws Exception {
        String boundary = "*****";
        byte[] body = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image/png\"; filename=\"" + name
                + "\"\r\n\r\nPNG\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(server.StandInServer.BASE_URL + "/fileUpload/" + userId + "/SPF/" + userId).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }
}

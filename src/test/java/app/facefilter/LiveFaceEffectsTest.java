/*
 * Each test starts on the host's own live broadcast and drives the bottom menu as a user would.
 * `goLive` prepares a fresh server and account, then logs in and goes live before every test.
 * `bottomMenu` opens a menu entry. `facePanelCell` and `cell` then find an item's cell in the face
 * pager. The assertions read the resulting state from the camera filter, the sticker renderer and
 * the saved preferences.
 */
package app.facefilter;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.seu.magicfilter.advanced.MagicBeautyFilter;

import net.ossrs.yasea.SrsCameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.base2.PrefsManager;
import app.broadcast.FacemaskPagerAdapter;
import app.sticker.CameraHolder;

/** The host's beauty levels and camera filters, from the live broadcast's bottom menu. */
@RunWith(RobolectricTestRunner.class)
public class LiveFaceEffectsTest {

    /**
     * Set anew by `goLive` before each test; every helper reads this screen.
     */
    LiveVideoBroadcastActivity live;

    @Before
    public void goLive() throws Exception {
        // Must run before `asHost`: logging in needs the created account, and going live needs the
        // bound services and granted permissions.
        GoLive.prepare("ada@example.com", "Ada Lovelace");
        live = GoLive.asHost("ada@example.com");
    }

    /** The bottom menu (the host's "more" arrow) and one of its entries. */
    void bottomMenu(int entry) {
        live.findViewById(R.id.broadcast_bottommenu).performClick();
        // There is no wait between the two clicks, so the menu dialog must already be the latest
        // dialog when the first click returns.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    @Test
    public void theHostMovesTheToneSliderAndTheLevelIsAppliedAndKept() throws Exception {
        bottomMenu(R.id.broadcast_bottom_menu_beauty_setting);
        waitFor("the beauty dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_face_filter_slider_layout) != null);

        Dialog beauty = ShadowDialog.getLatestDialog();
        ViewGroup sliders = beauty.findViewById(R.id.broadcast_face_filter_slider_layout);
        // The first argument is the failure message, describing the screen when the count is not
        // five.
        assertEquals(AppDriver.describe(live), 5, sliders.getChildCount());
        SeekBar tone = sliders.findViewWithTag("TONE_LEVEL");
        // Progress 150 is expected to become a tone level of 1.5 (progress over 100), with the raw
        // 150 saved under the slider's tag.
        tone.setProgress(150);

        assertEquals(1.5f, MagicBeautyFilter.defaultToneLevel, 0.001f);
        assertEquals(Integer.valueOf(150), PrefsManager.getInstance().filterStore.getBeautyParam("TONE_LEVEL"));
    }

    /** The face panel of a bottom menu entry (after yes on the running broadcast's question); its cell of the item. */
    View facePanelCell(int entry, String item) {
        bottomMenu(entry);
        Dialog ask = ShadowDialog.getLatestDialog();
        // When no showing alert with a yes button is on top, nothing is clicked and the panel is
        // awaited directly.
        if (ask instanceof AlertDialog && ask.isShowing() && ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ViewGroup info = live.findViewById(R.id.broadcast_info_layout);
        // `cell` returns null until the pager's pages exist, so the wait polls until both the
        // pager and the item's cell are present.
        waitFor("the face panel with " + item, () -> info.findViewById(R.id.broadcast_facemask_view_pager) != null && cell(item) != null);
        return cell(item);
    }

    View cell(String item) {
        FacemaskPagerAdapter pages = live.broadcastController.facePanel.adapter;
        // The adapter keeps two view maps, and only the one it currently uses is searched.
        for (View cell : (pages.useAlternate ? pages.alternateViews : pages.normalViews).values()) {
            if (item.equals(((FaceItem) cell.getTag(R.layout.broadcast_facemask_pager_item)).name)) return cell;
        }
        return null;
    }

    @Test
    public void theHostPicksACameraFilterFromTheFiltersPanel() throws Exception {
        facePanelCell(R.id.broadcast_bottom_menu_facefilters, "BEAUTY").performClick();

        SrsCameraView camera = live.findViewById(R.id.broadcast_surface_view);
        assertTrue(camera.getMagicFilter() instanceof MagicBeautyFilter);
    }

    @Test
    public void theHostPutsAFaceMaskOnTheCameraFromTheMasksPanel() throws Exception {
        facePanelCell(R.id.broadcast_bottom_menu_facemasks, "facemask/0_mask.png").performClick();

        CameraHolder camera = live.broadcastController.cameraHolder;
        assertTrue(camera.active);
        // The item's asset path "facemask/0_mask.png" is expected in the renderer as the bare file
        // name, first in the list under key 0.
        assertEquals("0_mask.png", ((java.util.List) camera.stickerRenderer.stickerIdsByKey.get(0)).get(0));
        assertNotNull(camera.stickerRenderer.drawableCache.get("0_mask.png"));
    }
}

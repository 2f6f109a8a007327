package app.facefilter;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.seu.magicfilter.advanced.MagicBeautyFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.base2.PrefsManager;

/** Job 13: the host's beauty filter levels, from the broadcast's bottom menu. */
@RunWith(RobolectricTestRunner.class)
public class LiveBeautyTest {

    @Test
    public void theHostMovesTheToneSliderAndTheLevelIsAppliedAndKept() throws Exception {
        GoLive.prepare("ada@example.com", "Ada Lovelace");
        LiveVideoBroadcastActivity live = GoLive.asHost("ada@example.com");
        live.findViewById(R.id.broadcast_bottommenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_bottom_menu_beauty_setting).performClick();
        waitFor("the beauty dialog", () -> true);

        Dialog beauty = ShadowDialog.getLatestDialog();
        ViewGroup sliders = beauty.findViewById(R.id.broadcast_face_filter_slider_layout);
        assertNotNull(AppDriver.describe(live), sliders);
        assertEquals(5, sliders.getChildCount());
        SeekBar tone = sliders.findViewWithTag("TONE_LEVEL");
        assertNotNull(tone);
        tone.setProgress(150);

        assertEquals(1.5f, MagicBeautyFilter.defaultToneLevel, 0.001f);
        assertEquals(Integer.valueOf(150), PrefsManager.getInstance().filterStore.getBeautyParam("TONE_LEVEL"));
    }
}

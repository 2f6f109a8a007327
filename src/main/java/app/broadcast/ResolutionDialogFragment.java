/*
 * Shows a dialog for picking the camera preview resolution, quality and video bitrate for a live
 * broadcast. A static Device in cachedSettings is seeded once from the session's device settings
 * and shared by later instances. onCreateDialog builds the list from ResolutionAdapter, reflects
 * the cached quality, and then picks a size in range. applyResolution pushes the chosen size to
 * the active LiveBroadcaster. Item clicks update the selection and set changed.
 */
package app.broadcast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.Device;

import app.base2.SessionState;
import app.conference.ConferenceRegistry;
import app.security.AppUtils;
import app.ui.ActionClickListener;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

import java.util.ArrayList;

public class ResolutionDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Static, so choices outlive a single dialog instance.
     */
    public static Device cachedSettings;
    public final ResolutionAdapter adapter = new ResolutionAdapter(this);
    public int selectedWidth;
    public int selectedHeight;
    /**
     * Set only when a click picks a different size from the current one.
     */
    public boolean changed = false;
    public ListView resolutionList;
    public AppCompatEditText bitrateInput;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.TransparentPopupDialog3);
    }

    public static void showQualityHint(View view, Device settings) {
        AppCompatTextView qualityHint = (AppCompatTextView) view.findViewById(R.id.broadcast_quality_explain);
        // The hint is shown for any quality except "low", including a null quality.
        if (!"low".equals(settings.getQuality())) {
            qualityHint.setVisibility(View.VISIBLE);
            qualityHint.setText(UiUtils.getString(R.string.broadcast_quality_explain));
        } else {
            qualityHint.setVisibility(View.GONE);
        }
    }

    public static void resumePreview(ResolutionDialogFragment dialog) {
        if (dialog.getActivity() instanceof LiveVideoBroadcastActivity) {
            LiveBroadcaster broadcaster = ((LiveVideoBroadcastActivity) dialog.getActivity()).getActiveService().serviceHelper;
            try {
                // In RTMP mode the stream is restarted for the current account; otherwise the
                // camera is stopped. Either way, the publisher is started again afterwards.
                if (broadcaster.activity.isRtmpMode) {
                    ConferenceRegistry.getInstance()
                            .restartStream(SessionState.DEFAULT.account.getId(), false);
                } else {
                    broadcaster.stopCamera();
                }

                broadcaster.startPublisher();
            } catch (Exception e) {
                ErrorReporter.instance.reportSafely(e, true);
            }
        }
    }

    public final void applyResolution(GridPoint frame) {
        if (getActivity() instanceof LiveVideoBroadcastActivity) {
            LiveBroadcaster broadcaster = ((LiveVideoBroadcastActivity) getActivity()).getActiveService().serviceHelper;
            try {
                // The size is stored even in RTMP mode, where it is not pushed to the publisher.
                broadcaster.bestPreviewSize = frame;
                if (!broadcaster.activity.isRtmpMode) {
                    try {
                        broadcaster.publisher.setPreviewResolution(frame.x, frame.y);
                    } catch (Exception e) {
                        // A failure here is only printed, so bestPreviewSize keeps the new size
                        // even if the publisher rejected it.
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                ErrorReporter.instance.reportSafely(e, true);
            }
        }
    }

    public final void selectResolution(Device settings) {
        ArrayList sizes = new ArrayList();

        // Sizes are collected in displayed order, which is the adapter's reversed order.
        for (int i = 0; i < this.adapter.getCount(); ++i) {
            GridPoint size = this.adapter.getItem(i);
            sizes.add(new Size(size.x, size.y));
        }

        // The range comes from the session's device settings, not from the settings argument.
        GridPoint frameSize = AppUtils.chooseSizeInRange(this.getActivity(), sizes, SessionState.DEFAULT.settings.getDevice().getMinPreviewSize(), SessionState.DEFAULT.settings.getDevice().getMaxPreviewSize());
        // A null result leaves the selection and settings unchanged, but the bitrate field is
        // still filled.
        if (frameSize != null) {
            this.selectedWidth = frameSize.x;
            this.selectedHeight = frameSize.y;
            this.applyResolution(frameSize);
            settings.setResolutionWidth(this.selectedWidth);
            settings.setResolutionHeight(this.selectedHeight);
            this.adapter.notifyDataSetChanged();
        }

        this.bitrateInput.setText(String.valueOf(settings.getVideoBitrate()));
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.RoundedDialog).setPositiveButton(UiUtils.getString(R.string.general_okay), new ActionClickListener(this, 9));
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.layout_camera_resolutions, null);
        this.resolutionList = (ListView) view.findViewById(R.id.camera_resolutions_listview);
        this.resolutionList.setAdapter(this.adapter);
        this.resolutionList.setOnItemClickListener(this);
        this.resolutionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.bitrateInput = (AppCompatEditText) view.findViewById(R.id.broadcast_quality_video_bitrate);
        RadioGroup qualitySelector = (RadioGroup) view.findViewById(R.id.radioGrpQualitySelection);

        // Seeds the cache only once, with quality forced to "low" and the rest copied from the
        // session device.
        if (cachedSettings == null) {
            cachedSettings = new Device();
            Device source = SessionState.DEFAULT.settings.getDevice();
            cachedSettings.setQuality("low");
            cachedSettings.setMaxPreviewSize(source.getMaxPreviewSize());
            cachedSettings.setMinPreviewSize(source.getMinPreviewSize());
            cachedSettings.setResolutionHeight(source.getResolutionHeight());
            cachedSettings.setResolutionWidth(source.getResolutionWidth());
            cachedSettings.setVideoBitrate(source.getVideoBitrate());
            cachedSettings.setFrameRate(source.getFrameRate());
            cachedSettings.setAudioBitrate(cachedSettings.getAudioBitrate());
            cachedSettings.setVideoProfile(cachedSettings.getVideoProfile(null));
            cachedSettings.setKeyFrameInterval(cachedSettings.getKeyFrameInterval(null));
            cachedSettings.setAudioSampleRate(cachedSettings.getAudioSampleRate(null));
        }

        // A quality other than the three known values leaves no radio button checked.
        if ("low".equals(cachedSettings.getQuality())) {
            qualitySelector.check(R.id.radioGrpLowQuality);
        }

        if ("normal".equals(cachedSettings.getQuality())) {
            qualitySelector.check(R.id.radioGrpNormalQuality);
        }

        if ("high".equals(cachedSettings.getQuality())) {
            qualitySelector.check(R.id.radioGrpHighQuality);
        }

        showQualityHint(view, cachedSettings);
        selectResolution(cachedSettings);
        // The listener is attached after the initial check calls, so restoring the saved quality
        // does not trigger it.
        qualitySelector.setOnCheckedChangeListener(new QualityCheckedListener(this, view));
        builder.setView(view);
        return builder.create();
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            GridPoint frame = this.adapter.getItem(position);
            int oldWidth = this.selectedWidth;
            int oldHeight = this.selectedHeight;
            if (oldWidth != frame.x || oldHeight != frame.y) {
                this.changed = true;
            }
            this.selectedWidth = frame.x;
            this.selectedHeight = frame.y;
            this.applyResolution(frame);
        } catch (Throwable e) {
            ErrorReporter.instance.reportSafely(e, true);
        }

    }
}

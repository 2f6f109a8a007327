/*
 * Plays inline media messages. An audio row uses an Android MediaPlayer with a seek bar and an
 * mm:ss label, a camera-video row shows a thumbnail, and a map holds AudioPlayer instances whose
 * player can be bound to a StyledPlayerView. Audio state lives in two view tags: the seek bar's
 * tag (null, preparing, prepared, paused) and the action icon's tag (playing, stopped).
 * startPlayback, stopPlayback and updateProgress read and write these tags, and updateProgress
 * re-posts progressUpdater on the shared Handler every 50 ms while audio plays.
 */
package app.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.MainActivity;

import app.base2.ActivityStack;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import helpers.ValueUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public final class MediaViewHolder {

  public final Handler handler = new Handler();
  public ImageView actionIcon;
  public TextView durationView;
  public AppCompatSeekBar seekBar;
  public MediaPlayer mediaPlayer;
  public final UiTaskRunnable progressUpdater = new UiTaskRunnable(this, 2);
  public boolean autoPlay = true;
  /**
   * Music-stream volume saved by startPlayback before it raises the volume; -1 means nothing has
   * been saved yet.
   */
  public int savedVolume = -1;
  /**
   * Raw map from the Integer passed as playedTill to an AudioPlayer; values are cast on every
   * read.
   */
  public final HashMap players = new HashMap();

  /**
   * Copies the player position to the seek bar and label. The formatter uses UTC, so a millisecond
   * position prints as elapsed time with no zone offset; for example, 75000 ms shows 01:15.
   */
  public static void updateProgress(MediaViewHolder holder) {
    holder.seekBar.setProgress(holder.mediaPlayer.getCurrentPosition());
    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    holder.durationView.setText(sdf.format(new Date(holder.mediaPlayer.getCurrentPosition())));

    // Polling continues only while audio plays and is short of the seek bar's max. A natural stop
    // near the end resets the player: with max 30000 and position 29950 the gap is 50, which is
    // under 100. A pause mid-track only stops polling.
    if (holder.mediaPlayer.getCurrentPosition() < holder.seekBar.getMax() && holder.mediaPlayer.isPlaying())
      holder.handler.postDelayed(holder.progressUpdater, 50);
    else {
      if (!holder.mediaPlayer.isPlaying()) {
        if ((holder.seekBar.getMax() - holder.mediaPlayer.getCurrentPosition()) < 100) {
          holder.stopPlayback(true);
        }
      }
    }
  }

  /**
   * A cached file reaches the callback at once with its absolute path. Otherwise MediaRequester
   * downloads the media, using an ActionDispatcher that holds the callback and the target file.
   * Any error is reported, and this method then never invokes the callback.
   */
  public static void loadAudio(StringCallback callback, String baseUrl, String mediaId, String mediaType) {
    try {
      File file = CacheFileManager.resolveFile(mediaId);

      if (file.exists()) {
        callback.accept(file.getAbsolutePath());
      } else {
        MediaRequester mediaRequester = new MediaRequester();
        mediaRequester.downloadMedia(new ActionDispatcher(callback, file, 0), baseUrl, mediaId, mediaType);
      }
    } catch (Throwable t) {
      CrashReporter.instance.reportSafely(t, true);
    }
  }

  /**
   * Any non-null seek-bar tag with a non-zero duration starts playback from the seek bar's
   * progress, so a paused track resumes where it stopped. A null tag, or a zero duration, only
   * marks the row as preparing and calls prepare().
   */
  public static void startPlayback(MediaViewHolder holder) {
    try {
      if (holder.seekBar.getTag() != null && holder.mediaPlayer.getDuration() != 0) {
        holder.seekBar.setTag("prepared");
        holder.mediaPlayer.start();
        holder.mediaPlayer.seekTo(holder.seekBar.getProgress());
        holder.seekBar.setMax(holder.mediaPlayer.getDuration());
        holder.progressUpdater.run();
        holder.actionIcon.setImageResource(R.drawable.icon_media_stop);
        holder.actionIcon.setTag("playing");
      } else {
        holder.seekBar.setTag("preparing");
        holder.mediaPlayer.prepare();
      }

      // This part runs in both branches. Audio goes to the speakerphone only when neither a wired
      // headset nor Bluetooth A2DP is on, and the current music volume is saved before it is
      // raised to the stream maximum.
      AudioManager audioManager = (AudioManager) ActivityStack.getTopActivity().getSystemService(Context.AUDIO_SERVICE);
      boolean isSpeakerPluggedIn = !audioManager.isWiredHeadsetOn() && !audioManager.isBluetoothA2dpOn();
      audioManager.setSpeakerphoneOn(isSpeakerPluggedIn);
      holder.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    } catch (Throwable t) {
      CrashReporter.instance.reportSafely(t, true);
    }
  }

  /**
   * When reset is true, playback stops and the tag and progress are cleared, so the next
   * startPlayback takes the prepare() path that MediaPlayer needs after stop(). When it is false,
   * playback pauses with tag paused, so the next start resumes. In both cases any saved volume is
   * restored.
   */
  public final void stopPlayback(boolean reset) {
    try {
      if (reset) {
        this.mediaPlayer.stop();
        seekBar.setTag(null);
        seekBar.setProgress(0);
      } else {
        this.mediaPlayer.pause();
        seekBar.setTag("paused");
      }

      actionIcon.setTag("stopped");
      actionIcon.setImageResource(R.drawable.icon_media_play);
      if (savedVolume != -1) {
        AudioManager am = (AudioManager) ActivityStack.getTopActivity().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
      }
    } catch (Throwable t) {
      CrashReporter.instance.reportSafely(t, true);
    }
  }

  /**
   * Each call replaces this holder's MediaPlayer and inflates a new audio row. Until playback
   * updates it, the label shows the given millisecond duration as mm:ss.
   */
  public final View createAudioView(Long profileId, Long messageId, Long duration) {
    this.mediaPlayer = new MediaPlayer();

    View v = ActivityStack.getTopActivity().getViewFromLayout(R.layout.media_audio_view, null);

    this.actionIcon = v.findViewById(R.id.media_action_icon);
    this.seekBar = v.findViewById(R.id.media_seek_bar);
    this.durationView = v.findViewById(R.id.media_duration);

    if (duration != null) {
      SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      this.durationView.setText(sdf.format(new Date(duration)));
    }

    this.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this, 0));
    this.actionIcon.setOnClickListener(new ProfileClickListener(this, profileId, messageId, 0));
    this.seekBar.setOnSeekBarChangeListener(new SeekBarCallback(this, 0));
    return v;
  }

  /**
   * Builds the video URL from the stored base URL. A cached file for messageId supplies the
   * thumbnail; otherwise the image service fetches the video URL with the loadAsBitmap option and
   * ResultCallback fills the preview.
   */
  public final View createCameraView(Long profileId, Long messageId, Long duration) {
    String baseUrl = AppHelper.getStoredBaseUrl();
    String videoUrl = baseUrl + "/fileUpload?action=mediaDownload&profileId=" + profileId + "&msgId=" +
        messageId + "&mediaType=VP";
    View v = ActivityStack.getTopActivity().getViewFromLayout(R.layout.media_camera_view, null);
    this.actionIcon = v.findViewById(R.id.media_action_icon);
    this.durationView = v.findViewById(R.id.media_duration);
    ImageView cameraPreviewView = v.findViewById(R.id.media_camera_preview);
    ImageView videoIconView = v.findViewById(R.id.media_camera_icon);
    videoIconView.setColorFilter(v.getContext().getResources().getColor(R.color.black));
    Bitmap bitmap = null;
    if (messageId != null) {
      File file = CacheFileManager.getFileForId(String.valueOf(messageId));
      bitmap = ImageLoader.decodeFile(file);
    }
    if (bitmap != null) {
      // Width is fixed at 180 dp. ValueUtils.scaleRound derives the height from the bitmap's
      // height and width and that target width.
      int viewWidth = AppUtils.dpToPx(v.getContext(), 180);
      int viewHeight = ValueUtils.scaleRound(bitmap.getHeight(), bitmap.getWidth(), viewWidth);
      cameraPreviewView.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, viewHeight));
      Drawable drawable = ImageLoader.getInstance().roundedDrawable(cameraPreviewView.getContext(), bitmap, 16);
      cameraPreviewView.setImageDrawable(drawable);
    } else {
      MainActivity mActivity = (MainActivity) CallbackTask.getInstance().payload;
      mActivity.getClass();
      app.storage.ImageLoader imageService = (app.storage.ImageLoader) MainActivity.services.imageService;
      ResultCallback callback = new ResultCallback(v, 0, cameraPreviewView);
      String[] options = new String[]{"loadAsBitmap"};
      ((ImageLoader) imageService.loader).loadWithCallback(videoUrl, callback, options);
    }

    if (duration != null) {
      SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      this.durationView.setText(sdf.format(new Date(duration)));
    }

    View cameraWrapper = v.findViewById(R.id.media_camera_preview_wrapper);
    ProfileClickListener playerChecker = new ProfileClickListener(this, profileId, messageId, 1);
    cameraWrapper.setOnClickListener(playerChecker);
    return v;
  }

  /**
   * Releases any player under the same key and every ended player, then loads the URL into a new
   * AudioPlayer, binds it to videoView when both exist, and stores it. Returns false when a step
   * throws; the map entry is written last, so a player whose load fails is not stored.
   */
  public final boolean playVideo(Integer playedTill, String videoUrl, Float volume, Player.Listener listener, StyledPlayerView videoView) {
    try {
      releasePlayer(playedTill);
      releaseFinished();
      AudioPlayer audioPlayer = new AudioPlayer();
      audioPlayer.load(videoUrl, false, volume, listener);
      if (videoView != null && audioPlayer.player != null) {
        videoView.setPlayer(audioPlayer.player);
      }
      players.put(playedTill, audioPlayer);
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, true);
      return false;
    }
    return true;
  }

  public final void releasePlayer(Integer playedTill) {
    try {
      // Does nothing for a missing key. Release comes before removal, so a release that throws
      // leaves the entry in place.
      AudioPlayer player = (AudioPlayer) players.get(playedTill);
      if (player != null) {
        player.release();
        players.remove(playedTill);
      }
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, true);
    }
  }

  public final void releaseAll() {
    try {
      // Keys are copied first because releasePlayer removes entries, and removing from the map
      // while iterating its keySet would throw ConcurrentModificationException.
      ArrayList<Integer> playedTillList = new ArrayList();
      for (Object aPlayedTill : players.keySet()) {
        playedTillList.add((Integer) aPlayedTill);
      }
      if (playedTillList.size() > 0) {
        for (Integer aPlayedTillList : playedTillList) {
          releasePlayer(aPlayedTillList);
        }
      }
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, true);
    }
  }

  public final void releaseFinished() {
    try {
      // Uses the same copy-then-release pattern as releaseAll, but releases only players whose
      // ended flag is set.
      ArrayList<Integer> playedTillList = new ArrayList();
      for (Object aPlayedTill : players.keySet()) {
        playedTillList.add((Integer) aPlayedTill);
      }
      if (playedTillList.size() > 0) {
        for (Integer aPlayedTillList : playedTillList) {
          AudioPlayer player = (AudioPlayer) players.get(aPlayedTillList);
          if (player != null && player.ended) {
            releasePlayer(aPlayedTillList);
          }
        }
      }
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, true);
    }
  }
}

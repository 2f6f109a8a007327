package app.telbelor.edit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.StoryProgressUpdater;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.circleprogress.CircleProgressView;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.Order;

import app.util.CrashReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * The story player of the story viewer: it shows a person's stories (StoryItem) one after another,
 * a photo for its time (ProgressTimer), a video through ExoPlayer from the video cache, and tells
 * the progress bars (updater) which story runs. A photo's time or a video's end moves to the next
 * story; after the last one the viewer turns to the next person, or closes.
 */
public final class StoryUploader {

    /** The player last made; the story menu saves the current video through it. */
    public static StoryUploader instance;
    /** The video cache, shared by all players (made on first use). */
    public static SimpleCache cache;

    public int status;
    public ArrayList pending;
    public long startedAt;
    public int lastIndex;
    public int bufferBytes;
    public int timeoutMs;
    public BaseActivity activity;
    public PlayerSetup setup;
    public StoryProgressUpdater updater;
    public boolean buffering, disposed, busy, looping, initialized, loading;
    public ArrayList stories;
    public int index;
    public StyledPlayerView playerView;
    public ImageViewObserver previewImage;
    public CircleProgressView progressView;
    public ProgressTimer progressTimer;
    public PlayerHolder playback;
    public ExecutorService executor;
    public final HashMap<String, Long> mediaSizes = new HashMap<>();
    /** Read by ActionClickListener kind 6 only, which nothing creates with an ActionRunner. */
    public boolean finished;

    public StoryUploader() {
        instance = this;
    }

    public static synchronized SimpleCache getCache() {
        if (cache == null) {
            File dir = new File(ApplicationExt.getInstance().getCacheDir(), "story_videos");
            cache = new SimpleCache(dir, new LeastRecentlyUsedCacheEvictor(200L * 1024 * 1024),
                    new StandaloneDatabaseProvider(ApplicationExt.getInstance()));
        }
        return cache;
    }

    public static String getVideoCacheSize() {
        return Formatter.formatShortFileSize(ApplicationExt.getInstance(), cache == null ? 0 : cache.getCacheSpace());
    }

    public static String cacheKey(Long id) {
        return "story_" + id;
    }

    public static String buildUploadKey(Long id) {
        return cacheKey(id);
    }

    /** The cache key of a story's picture (the video's preview frame, or the photo). */
    public static String getMediaUrl(Long fileId, boolean video) {
        return "story_" + fileId + (video ? "_preview" : "_image");
    }

    public static String buildStoryUrl(Long fileId, boolean video) {
        return getMediaUrl(fileId, video);
    }

    /** The media of a story being made, for its preview: the result of the editor, else its file. */
    public static ArrayList createItems(app.mediaedit.ProcessTask media) {
        boolean video = media.mediaType == 3 || media.mediaType == 7;
        File file = media.resultFile != null ? media.resultFile : video ? media.targetFile : media.sourceFile;
        StoryItem item = new StoryItem();
        item.uri = Uri.fromFile(file);
        item.listened = video;
        item.index = video && media.durationMs != null ? media.durationMs : 10000;
        ArrayList items = new ArrayList();
        items.add(item);
        return items;
    }

    public static void setPreviewBitmap(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    public static void applyBitmap(ImageViewObserver view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        view.setVisibility(View.VISIBLE);
    }

    /** Reads a video into the cache under key, so that it plays at once later. */
    public static void upload(StoryUploader owner, String key, String url, Object unused, boolean wholeFile, Object progress) throws Exception {
        CacheDataSource dataSource = new CacheDataSource.Factory().setCache(getCache())
                .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory()).createDataSource();
        new CacheWriter(dataSource, new DataSpec.Builder().setUri(url).setKey(key).build(), null, null).cache();
    }

    public static void updatePlaying(StoryUploader owner, boolean playing, boolean firstFrame) {
        if (owner.disposed) return;
        if (firstFrame) {
            owner.playerView.setVisibility(View.VISIBLE);
            owner.previewImage.setVisibility(View.GONE);
        }
        owner.status = playing ? 1 : 0;
    }

    public static void setBuffering(StoryUploader owner, boolean buffering) {
        owner.buffering = buffering;
        if (owner.progressView != null) {
            owner.progressView.setVisibility(buffering ? View.VISIBLE : View.GONE);
        }
    }

    /** ActionClickListener kind 6 (no creator): the names it reads, doing nothing. */
    public final int getProgress() {
        return 0;
    }

    public final boolean uploadChunk() {
        return false;
    }

    /** The player, made on first use (a photo story has none until the sound is set). */
    public final PlayerHolder getPlayback() {
        preparePlayer();
        return playback;
    }

    public final boolean isReady() {
        return playback != null && playback.player.getPlaybackState() == ExoPlayer.STATE_READY;
    }

    /** Starts showing the stories from index; autoStart false only prepares the first one. */
    public final void load(boolean autoStart) {
        disposed = false;
        if (stories == null || stories.isEmpty()) return;
        if (index < 0 || index >= stories.size()) index = 0;
        if (autoStart) playCurrent();
    }

    public final void start(boolean fromUser) {
        playCurrent();
    }

    /** Shows the story at index from its start. */
    public final void playCurrent() {
        try {
            stopTimer(false);
            StoryItem item = (StoryItem) stories.get(index);
            lastIndex = index;
            if (activity instanceof StoryActivity) {
                StoryActivity viewer = (StoryActivity) activity;
                if (viewer.currentStory != null && index < viewer.currentStory.stories.size()) {
                    viewer.currentIndex = index;
                    viewer.currentPost = viewer.currentStory.stories.get(index);
                    viewer.pagerAdapter.bindCounts(viewer.pagerAdapter.findPageHolder(), viewer.currentPost);
                }
            }
            if (updater != null) updater.updateStories(stories, index, true);
            if (item.listened && item.uri != null) {
                preparePlayer();
                previewImage.setVisibility(View.VISIBLE);
                playerView.setPlayer(playback.player);
                playback.player.setMediaSource(new ProgressiveMediaSource.Factory(new CacheDataSource.Factory().setCache(getCache())
                        .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory()))
                        .createMediaSource(new MediaItem.Builder().setUri(item.uri).setCustomCacheKey(cacheKey(item.id)).build()));
                playback.player.prepare();
                playback.player.setPlayWhenReady(true);
            } else {
                if (playback != null) playback.player.stop();
                if (playerView != null) playerView.setVisibility(View.GONE);
                activity.runOnUiThread(new ViewTask(this, 0));
                progressTimer = new ProgressTimer(this, item.index > 0 ? item.index : 10000, setup);
                progressTimer.start();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    private void preparePlayer() {
        if (playback == null) {
            playback = new PlayerHolder();
            playback.mediaItems = new ArrayList();
            playback.player = new ExoPlayer.Builder(activity).build();
            playback.player.addListener(new PlayerListener(this));
        }
    }

    /** Moves to the next story; after the last one the viewer turns to the next person or closes. */
    public final synchronized boolean skipForward(boolean fromUser) {
        stopTimer(true);
        if (index + 1 < stories.size()) {
            index++;
            playCurrent();
            return true;
        }
        if (looping) {
            index = 0;
            playCurrent();
            return true;
        }
        if (activity instanceof StoryActivity) {
            StoryActivity viewer = (StoryActivity) activity;
            int next = viewer.currentPage + 1;
            if (viewer.pagerAdapter != null && next < viewer.pagerAdapter.getItemCount()) {
                viewer.pagerAdapter.viewPager.setCurrentItem(next, true);
            } else {
                viewer.finish();
            }
        }
        return false;
    }

    public final void stopTimer(boolean keepPosition) {
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
    }

    /** Pauses or goes on with the current story. */
    public final void setPlaying(boolean playing) {
        if (playback != null) playback.player.setPlayWhenReady(playing);
        if (progressTimer != null) progressTimer.paused = !playing;
        status = playing ? 1 : 0;
    }

    public final void setVolume(float volume) {
        preparePlayer();
        playback.player.setVolume(volume);
    }

    public final void setMediaSize(String source, long size) {
        mediaSizes.put(source, size);
    }

    public final void showPlaceholder() {
        previewImage.setVisibility(View.VISIBLE);
    }

    public final void refreshPreview() {
        previewImage.requestLayout();
    }

    public final void release() {
        disposed = true;
        stopTimer(false);
        if (playback != null) {
            playback.player.release();
            playback = null;
        }
        if (instance == this) instance = null;
    }
}

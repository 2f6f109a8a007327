package app.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.eris.misc.ApplicationExt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The app's working files: single files by name in the internal cache folder or in the external
 * one (media being edited, recordings, downloads), and per-kind folders of cached media
 * (folder/name + extension). The other method names callers use lead to these.
 */
public final class CacheFileManager {
    /** The extension of cached videos. */
    public static final String suffix = ".mp4";
    public static final String mediaExtension = suffix;

    /** A progress dialog over the activity of a cache job; UiTaskRunnable kinds 0/1 dismiss it on that activity's thread. */
    public androidx.appcompat.app.AppCompatDialog dialog;
    public com.mobile.eris.activity.BaseActivity activity;

    private CacheFileManager() {
    }

    private static Context context() {
        return ApplicationExt.getInstance();
    }

    /** The internal cache folder. */
    public static File getDirectory() {
        return context().getCacheDir();
    }

    public static File getCacheDirectory() {
        return getDirectory();
    }

    public static File getRootDir() {
        return getDirectory();
    }

    public static File getStorageDir() {
        return getDirectory();
    }

    /** A file of that name in the internal cache folder. */
    public static File internalFile(String name) {
        return new File(getDirectory(), name);
    }

    /** A file of that name in the external cache folder (the internal one when there is none). */
    public static File externalFile(String name) {
        File dir = context().getExternalCacheDir();
        return new File(dir != null ? dir : getDirectory(), name);
    }

    public static File getCacheFile(String name) {
        return internalFile(name);
    }

    public static File createCacheFile(String name) {
        return internalFile(name);
    }

    public static File getStorageFile(String name) {
        return internalFile(name);
    }

    public static File getFile(String name) {
        return internalFile(name);
    }

    public static File createFile(String name) {
        return internalFile(name);
    }

    public static File getFileForId(String id) {
        return internalFile(id);
    }

    public static File resolveFile(String id) {
        return internalFile(id);
    }

    public static File getTempOutputFile(String name) {
        return internalFile(name);
    }

    public static File getTempFile(String name) {
        return externalFile(name);
    }

    public static File createNewOutputFile(String name) {
        return externalFile(name);
    }

    /** A file of that name and extension (none when null) in the internal cache folder. */
    public static File createCacheFile(String name, String extension) {
        return internalFile(extension == null ? name : name + extension);
    }

    public static File createFile(String name, String extension) {
        return createCacheFile(name, extension);
    }

    public static File getFile(String name, String extension) {
        return createCacheFile(name, extension);
    }

    /** The file name + extension in the cached-media folder of that kind, which is made when missing. */
    public static File cacheFile(String folder, String name, String extension) {
        File dir = new File(getDirectory(), folder);
        dir.mkdirs();
        return new File(dir, name + extension);
    }

    public static File getCacheFile(String folder, String name, String extension) {
        return cacheFile(folder, name, extension);
    }

    public static File getFile(String folder, String name, String extension) {
        return cacheFile(folder, name, extension);
    }

    public static File getImageFile(String name) {
        return cacheFile("image", name, "");
    }

    public static File getVideoFile(String name) {
        return cacheFile("video", name, "");
    }

    /** The folder of the game level files. */
    public static File getLevelsDir() {
        File dir = new File(getDirectory(), "levels");
        dir.mkdirs();
        return dir;
    }

    /** The paths of the cached videos. */
    public static ArrayList<String> listVideoFiles() {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(getDirectory(), "video").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static boolean deleteCached(String path) {
        return path != null && deleteFile(new File(path));
    }

    /** Deletes the loose files of both cache folders; the cached-media folders stay. */
    public static void clearAll() {
        File external = context().getExternalCacheDir();
        for (File dir : new File[] {getDirectory(), external}) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    public static void copyFile(Context context, File source, File target) throws java.io.IOException {
        AppUtils.copyFile(source, target);
    }

    /** The length of a video in milliseconds; 0 when it can't be read. */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (Exception e) {
            CrashReporter.reportSafely(e, false);
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The duration shown on a cached video's preview. */
    public static Long loadPreview(String path) {
        return getVideoDuration(path);
    }

    public static Bitmap loadBitmap(Context context, File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Writes a JPEG frame of the video to the target file. */
    public static void createVideoThumbnail(Context context, File video, File target) throws java.io.IOException {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumbnail == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}

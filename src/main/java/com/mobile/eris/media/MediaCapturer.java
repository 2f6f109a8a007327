/*
 * Records audio, or camera video in a dialog, into a reusable 3GP file in a media directory, and
 * manages JPEG previews, renames, durations and pruning of old numeric-named files.
 * startAudioRecorder configures and starts a MediaRecorder at once. Video takes two steps:
 * startVideoRecorder creates the recorder and posts a dialog holding a SurfaceView to the UI
 * thread, and surfaceCreated then opens a camera, completes the recorder setup and starts it.
 * Reaching the maximum duration, destroying the surface or a setup failure ends video through
 * stopVideoRecorder, which releases recorder and camera and dismisses the dialog. The static
 * helpers work on the directory alone and need no instance.
 */
package com.mobile.eris.media;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MediaCapturer implements SurfaceHolder.Callback
{
    /**
     * Single recorder shared by the audio and video paths; null when idle, and each stop method
     * releases it and sets it back to null.
     */
    private MediaRecorder myRecorder;
    /**
     * Used only by getDuration, which replaces it on each call.
     */
    private MediaPlayer myPlayer;

    /**
     * Opened in surfaceCreated and released, with its preview stopped, in stopVideoRecorder.
     */
    Camera camera;
    SurfaceHolder holder;

    /**
     * Default targets eris_media.3gp and eris_media.jpeg; audio recording deletes the old video
     * first, video recording both files, and renames via updateFileName leave these fields
     * unchanged.
     */
    File mediaFile = null;
    File previewMediaFile = null;
    Dialog cameraDialog = null;

    String defaultFileName = "eris_media";
    /**
     * Captured once in the constructor and later used to post dialog work to the UI thread, even
     * if another activity has become current.
     */
    BaseActivity currentActivity;
    /**
     * Thirty days in milliseconds, 2,592,000,000; the 30L makes the product long, since it exceeds
     * the int maximum of 2,147,483,647.
     */
    final static Long OLD_FILE_DAYS_IN_MS = 30L * 24 * 60 * 60 * 1000;
    /**
     * Passed unchanged to setMaxDuration, so both are in milliseconds.
     */
    int audioRecordingTime;
    int videoRecordingTime;

    /**
     * Failures are reported and may leave the file fields null.
     */
    public MediaCapturer(int audioRecordingTime, int videoRecordingTime)
    {
        this.audioRecordingTime = audioRecordingTime;
        this.videoRecordingTime = videoRecordingTime;
        try
        {
            currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
            mediaFile = getFile(defaultFileName, null);
            previewMediaFile = getFile(defaultFileName, ".jpeg");
        }
        catch (Throwable e)
        {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Renames the recording from name1, or from mediaFile when name1 is null, to name2 with the
     * .3gp suffix, and with updatePreview also the matching JPEG. For example, null and "123" turn
     * eris_media.3gp into 123.3gp and eris_media.jpeg into 123.jpeg. The preview is renamed only
     * when the recording existed.
     */
    public void updateFileName(String name1, String name2, boolean updatePreview)
    {
        File file1 = mediaFile;
        if (name1 != null)
        {
            file1 = getFile(name1, null);
        }
        File file2 = getFile(name2, null);

        if (file1 != null && file2 != null && file1.exists())
        {
            file1.renameTo(file2);

            if (updatePreview)
            {
                File file3 = previewMediaFile;
                if (name1 != null)
                {
                    file3 = getFile(name1, ".jpeg");
                }
                File file4 = getFile(name2, ".jpeg");
                if (file3 != null && file4 != null && file3.exists())
                {
                    file3.renameTo(file4);
                }
            }
        }
    }

    /**
     * appendExtra is the whole suffix including its dot, and null means ".3gp"; getFile("123",
     * ".jpeg") gives 123.jpeg inside the media directory.
     */
    public static File getFile(String mFileName1, String appendExtra)
    {
        File mediaDir = getMediaDirectory();
        String extra = ".3gp";
        if (appendExtra != null)
        {
            extra = appendExtra;
        }
        return new File(mediaDir, mFileName1 + extra);
    }

    /**
     * Returns the Eris/Media folder under parent, creating it when needed, or null when parent is
     * null, missing or the folders cannot be made; failures are reported, not thrown.
     */
    private static File getDirectoryFromParent(File parent)
    {
        File retVal = null;
        try
        {
            if (parent != null && parent.exists())
            {
                File mediaDir = new File(parent, "/Eris/Media/");
                if (mediaDir.exists() || mediaDir.mkdirs())
                {
                    retVal = mediaDir;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.getInstance().handle(e);
        }

        return retVal;
    }

    /**
     * Tries, in order, Eris/Media under external storage, under the main activity's cache
     * directory and under the app's external cache path, then the bare cache directory. Only when
     * all fail does it toast the user; an exception also toasts and returns whatever was found so
     * far, possibly null.
     */
    public static File getMediaDirectory()
    {
        File retVal = null;
        try
        {
            // first get sd card
            retVal = getDirectoryFromParent(Environment.getExternalStorageDirectory());
            if (retVal != null)
            {
                return retVal;
            }

            // then get internal memory
            retVal = getDirectoryFromParent(ActivityUtil.getInstance().getMainActivity().getCacheDir());
            if (retVal != null)
            {
                return retVal;
            }

            // then as last report get external
            retVal = getDirectoryFromParent(ApplicationExt.getExtStorageAppCachePath());
            if (retVal != null)
            {
                return retVal;
            }

            // then as last report get internal
            retVal = ActivityUtil.getInstance().getMainActivity().getCacheDir();
            if (retVal != null)
            {
                return retVal;
            }
            ActivityStateManager.getInstance().getCurrentActivity()
                    .showToast("Unable to create media directory on your phone :(");
        }
        catch (Exception e)
        {
            ExceptionHandler.getInstance().handle(e);
            ActivityStateManager.getInstance().getCurrentActivity()
                    .showToast("Unable to create media directory on your phone :" + e.getLocalizedMessage());
        }

        return retVal;
    }

    public static void deleteVideoPreviewFile(String fileName)
    {
        File file = new File(fileName);
        if (file.exists())
        {
            // Derives the video path from the preview by swapping the last extension, so
            // .../123.jpeg becomes .../123.3gp.
            String newFile = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(".")) + ".3gp";
            File original = new File(newFile);
            // Both files are deleted only when the video exists; otherwise the preview is kept.
            if (original.exists())
            {
                original.delete();
                file.delete();
            }
        }
    }

    /**
     * Prunes the directory only when it holds more than 64 entries, and then deletes only .jpeg
     * and .3gp files whose name before the first dot is numeric and whose last change is over 30
     * days old. So 123.3gp from 40 days ago goes, while eris_media.3gp always stays.
     */
    public static void deleteMediaFiles()
    {
        try
        {
            File mediaDir = getMediaDirectory();
            if (mediaDir != null)
            {
                File[] mediaFiles = mediaDir.listFiles();
                if (mediaFiles != null && mediaFiles.length > 64)
                {
                    for (File mediaFile : mediaFiles)
                    {
                        try
                        {
                            // delete videos and previews
                            String name = mediaFile.getName().substring(0, mediaFile.getName().indexOf("."));
                            if (mediaFile.getName().endsWith(".jpeg") || mediaFile.getName().endsWith(".3gp"))
                            {
                                if (StringUtil.isNumeric(name))
                                {
                                    // older than 30 days and IDs
                                    Long timeDiff = DateUtil.getCurrentDateInMillis() - mediaFile.lastModified();
                                    if (timeDiff > OLD_FILE_DAYS_IN_MS)
                                    {
                                        mediaFile.delete();
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // nothing
                        }
                    }
                }
            }
        }
        catch (Throwable ex)
        {
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Lists up to 50 preview JPEGs, newest first, whose base name is numeric and whose matching
     * .3gp still exists. Gives an empty list when the directory is missing or empty and null when
     * something throws.
     */
    public static List<File> getVideoMediaFilePreviews()
    {
        try
        {
            List<File> retVal = new ArrayList<File>();
            File mediaDir = getMediaDirectory();
            if (mediaDir != null)
            {
                File[] mediaFiles = mediaDir.listFiles();
                if (mediaFiles != null && mediaFiles.length > 0)
                {
                    Arrays.sort(mediaFiles, new Comparator<File>()
                    {
                        public int compare(File f1, File f2)
                        {
                            // f2 before f1 gives descending modification time, so the newest files
                            // come first.
                            return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                        }
                    });
                    for (File mediaFile : mediaFiles)
                    {
                        if (mediaFile.getName().endsWith(".jpeg"))
                        {
                            if (mediaFile.getName().indexOf(".") != -1)
                            {
                                String name = mediaFile.getName().substring(0, mediaFile.getName().indexOf("."));
                                String fullPath = mediaFile.getAbsolutePath();
                                String pathWithVideo = null;
                                if (fullPath.indexOf(".") != -1)
                                {
                                    pathWithVideo = fullPath.substring(0, fullPath.lastIndexOf(".")) + ".3gp";
                                }
                                if (pathWithVideo != null)
                                {
                                    if (StringUtil.isNumeric(name))
                                    {
                                        File sourceFile = new File(pathWithVideo);
                                        if (sourceFile.exists())
                                        {
                                            retVal.add(mediaFile);
                                            if (retVal.size() >= 50)
                                            {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return retVal;
        }
        catch (Throwable ex)
        {
            ExceptionHandler.getInstance().handle(ex);
            return null;
        }
    }

    /**
     * Old files are pruned and the previous recording deleted before a new recorder is made, and
     * stopAudioRecorder first releases any earlier recorder so reassigning the field leaks
     * nothing.
     */
    public synchronized void startAudioRecorder()
    {
        try
        {
            deleteMediaFiles();
            if (mediaFile != null && mediaFile.exists())
            {
                try
                {
                    mediaFile.delete();
                }
                catch (Exception ex)
                {

                }
            }
            stopAudioRecorder();
            myRecorder = new MediaRecorder();
            // On reaching the maximum duration the recorder stops and releases itself through
            // stopAudioRecorder.
            myRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
            {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra)
                {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
                    {
                        stopAudioRecorder();
                    }
                }
            });
            // MediaRecorder requires this order: source, then output format, then encoder, then
            // output file and limits, then prepare before start.
            myRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

            myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            myRecorder.setOutputFile(mediaFile.getAbsolutePath());
            myRecorder.setMaxDuration(audioRecordingTime);
            myRecorder.prepare();
            myRecorder.start();
        }
        catch (Throwable e)
        {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Runs on the UI thread because it inflates and shows a dialog; the recorder setup continues
     * in surfaceCreated once the dialog's surface exists.
     */
    private void prepareCameraView()
    {
        currentActivity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                View myLayout = ActivityStateManager.getInstance().getCurrentActivity()
                        .getViewFromLayout(R.layout.media_camera_recorder_view, null);

                SurfaceView cameraSurfaceView = (SurfaceView) myLayout.findViewById(R.id.surface_camera);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraSurfaceView.getLayoutParams();
                if (layoutParams == null)
                {
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                Point screenSize = ScreenUtil.getScreenSize(cameraSurfaceView.getContext());
                int padding = ScreenUtil.getPixel(cameraSurfaceView.getContext(), 130);
                int height = screenSize.y - padding;
                // Keeps the screen's aspect ratio at the reduced height: a 1080x1920 screen with
                // 390 pixels of padding gives height 1530 and width 1080*1530/1920 = 860 after
                // integer division.
                int width = (screenSize.x * height) / screenSize.y;
                layoutParams.width = width;
                layoutParams.height = height;
                // The size read from the surface view's params is applied to the root layout.
                myLayout.setLayoutParams(layoutParams);

                holder = cameraSurfaceView.getHolder();
                // Registering this object is what later delivers surfaceCreated and
                // surfaceDestroyed.
                holder.addCallback(MediaCapturer.this);
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                BaseActivity myCurrentActivity = ActivityStateManager.getInstance().getCurrentActivity();
                AlertDialog.Builder cameraBuilder = new AlertDialog.Builder(myCurrentActivity,
                        R.style.AppTheme_Dark_Dialog);
                cameraBuilder.setView(myLayout);
                cameraDialog = cameraBuilder.create();
                cameraDialog.show();
                WindowManager.LayoutParams wmlp = cameraDialog.getWindow().getAttributes();
                // Pins the dialog to the top of the screen.
                wmlp.gravity = Gravity.TOP;
                cameraDialog.getWindow().setAttributes(wmlp);
            }
        });
    }

    /**
     * Only creates the recorder and shows the camera view; camera opening, configuration and start
     * happen in surfaceCreated. The old preview is deleted together with the old video, and the
     * earlier stopVideoRecorder call also releases any camera and dismisses any dialog left from a
     * previous session.
     */
    public synchronized void startVideoRecorder()
    {
        try
        {
            deleteMediaFiles();
            if (mediaFile != null && mediaFile.exists())
            {
                try
                {
                    mediaFile.delete();
                    if (previewMediaFile != null && previewMediaFile.exists())
                    {
                        previewMediaFile.delete();
                    }
                }
                catch (Exception ex)
                {

                }
            }
            stopVideoRecorder();
            myRecorder = new MediaRecorder();
            myRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
            {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra)
                {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
                    {
                        stopVideoRecorder();
                    }
                }
            });
            prepareCameraView();

        }
        catch (Throwable e)
        {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    public synchronized void stopAudioRecorder()
    {
        try
        {
            if (myRecorder != null)
            {
                try
                {
                    // stop throws when no valid data was recorded; it is caught so reset and
                    // release still run.
                    myRecorder.stop();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                myRecorder.reset();
                myRecorder.release();
                myRecorder = null;
            }
        }
        catch (Throwable e)
        {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Also releases the camera and dismisses the dialog. Each resource is null-checked and cleared, so
     * a repeat call does nothing more. This is reached from max duration, surfaceDestroyed and a
     * failed surfaceCreated.
     */
    public synchronized void stopVideoRecorder()
    {
        try
        {
            if (myRecorder != null)
            {
                // As in the audio path, a stop failure is ignored so the recorder is still reset
                // and released.
                try
                {
                    myRecorder.stop();
                }
                catch (Exception ex)
                {

                }
                myRecorder.reset();
                myRecorder.release();
                myRecorder = null;
            }
            if (camera != null)
            {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            // Dialogs must be dismissed on the UI thread, so that part is posted; cameraDialog is
            // nulled there so a later call skips it.
            currentActivity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    if (cameraDialog != null)
                    {
                        cameraDialog.dismiss();
                        cameraDialog = null;
                    }
                }
            });
        }
        catch (Throwable e)
        {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Returns the length in milliseconds as reported by MediaPlayer, or null when the file is
     * missing or reading fails; failures go to handleSoft.
     */
    public synchronized Long getDuration(String fileName)
    {
        try
        {
            File myFile = new File(fileName);
            if (myFile.exists())
            {
                try
                {
                    if (myPlayer != null)
                    {
                        // Any earlier player is stopped and released before being replaced.
                        myPlayer.stop();
                        myPlayer.release();
                    }
                }
                catch (Exception ex)
                {
                    ExceptionHandler.getInstance().handleSoft(ex);
                }
                myPlayer = new MediaPlayer();
                FileInputStream inputStream = new FileInputStream(myFile);
                try
                {
                    myPlayer.setDataSource(inputStream.getFD());
                }
                finally
                {
                    // The descriptor need only be open during setDataSource, so the stream is
                    // closed right after.
                    inputStream.close();
                }
                myPlayer.prepare();
                Long mediaDuration = (long) myPlayer.getDuration();
                myPlayer.release();
                return mediaDuration;
            }
        }
        catch (Throwable ex)
        {
            ExceptionHandler.getInstance().handleSoft(ex);
        }
        return null;
    }

    /**
     * Writes a JPEG of one frame from the recording named mFileName1, or from mediaFile when it is
     * null, always to previewMediaFile at quality 100. Errors are printed and swallowed, and the
     * retriever is released in every case.
     */
    public void createVideoPreview(String mFileName1)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            File file1 = mediaFile;
            if (mFileName1 != null)
            {
                file1 = getFile(mFileName1, null);
            }
            FileInputStream inputStream = new FileInputStream(file1);
            try
            {
                retriever.setDataSource(inputStream.getFD());
            }
            finally
            {
                inputStream.close();
            }
            Bitmap bitmap = retriever.getFrameAtTime();
            FileOutputStream fos = new FileOutputStream(previewMediaFile);
            try
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            finally
            {
                fos.close();
            }
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                retriever.release();
            }
            catch (RuntimeException | java.io.IOException ex)
            {

            }
        }
    }

    public String getMediaFilePath()
    {
        return mediaFile.getAbsolutePath();
    }

    public String getPreviewMediaFilePath()
    {
        return previewMediaFile.getAbsolutePath();
    }

    /**
     * Prefers the QVGA profile; otherwise returns the first available of quality ids 0 to 7, or
     * null.
     */
    private CamcorderProfile getCamProfile()
    {
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA))
        {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
        }

        for (int i = 0; i < 8; i++)
        {
            if (CamcorderProfile.hasProfile(i))
            {
                return CamcorderProfile.get(i);
            }
        }
        return null;
    }

    /**
     * Nothing to do: the recorder is configured once in surfaceCreated.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            // Opens every front-facing camera found in turn, releasing the one before, so the last
            // front camera wins; without one, Camera.open gives the first back-facing camera.
            if (Build.VERSION.SDK_INT >= 9)
            {
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++)
                {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    {
                        if (camera != null)
                        {
                            camera.release();
                            camera = null;
                        }
                        camera = Camera.open(i);
                    }
                }
            }

            if (camera == null)
            {
                camera = Camera.open();
            }
            // Rotates the preview 90 degrees; the recorded file gets the separate orientation hint
            // of 270 set below.
            camera.setDisplayOrientation(90);
            // The camera must be unlocked before setCamera so the recorder can use it.
            camera.unlock();
            myRecorder.setCamera(camera);
            myRecorder.setPreviewDisplay(holder.getSurface());
            myRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            myRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
            // setProfile supplies output format, encoders and sizes; a failure is ignored and
            // setup goes on without it.
            try
            {
                if (getCamProfile() != null)
                {
                    myRecorder.setProfile(getCamProfile());
                }
            }
            catch (Exception ex)
            {

            }
            myRecorder.setOutputFile(mediaFile.getAbsolutePath());
            myRecorder.setMaxDuration(videoRecordingTime);
            myRecorder.setOrientationHint(270);
            myRecorder.prepare();
            myRecorder.start();
        }
        catch (Throwable e)
        {
            // Any setup failure releases recorder and camera and closes the dialog before
            // reporting.
            stopVideoRecorder();
            ExceptionHandler.getInstance().handle(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Losing the surface, as when the dialog closes, ends the recording.
        stopVideoRecorder();
    }
}

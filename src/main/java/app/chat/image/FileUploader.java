/*
 * Builds picker and camera intents for photos and other media, turns the returned intent into a
 * pipe-separated list of file paths, and uploads those paths for the current booking.
 * buildPhotoIntent records the upload target, the flag fields and, for camera capture, the temp
 * file in cameraFile. collectUris later reads cameraFile to recognise a camera result.
 * handleActivityResult and startUpload either hand the paths to FilterDialog with a listener or
 * call uploadFiles. onPostExecute reads the same flags to decide where the returned file ids go,
 * so buildPhotoIntent must run before the result arrives for the routing to match the request.
 */
package app.chat.image;

import app.base2.ActivityStack;
import app.base2.AppSession;
import app.base2.BaseItemAdapter;
import app.broadcast.game.MultiCallbackListener;
import app.call.CacheFileManager;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util2.IntArrays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ServerResponse;

import java.io.File;
import java.util.ArrayList;

public final class FileUploader implements ResponseHandler {

    /**
     * Optional list adapter that is refreshed with the booking's related or children list after a
     * successful upload; null skips the refresh.
     */
    public BaseItemAdapter resultCallback;
    /**
     * Receives each uploaded file id for message, verification and group uploads; profile uploads
     * never call it.
     */
    public FileIdCallback idListener;
    /**
     * Number of URIs gathered by the last collectUris call, reset to 0 at its start.
     */
    public int selectedCount;
    /**
     * Temp file the camera writes into; collectUris compares incoming data against it, so it must
     * stay set until the result is handled.
     */
    public File cameraFile;
    /**
     * Server-side target name passed to the upload call, and also used by startUpload to decide
     * whether the filter step applies.
     */
    public String uploadTarget;
    public boolean isMessage;
    public boolean isVerification;
    public boolean isGroupPhoto;

    /**
     * Fields keep their values between uses of this shared instance. The code here sets
     * isVerification and isGroupPhoto afresh on each buildPhotoIntent call.
     */
    public static final FileUploader instance = new FileUploader();

    public FileUploader() {
    }

    public FileUploader(BaseItemAdapter callback, FileIdCallback idCallback) {
        this.resultCallback = callback;
        this.idListener = idCallback;
    }

    public FileUploader(FileIdCallback idCallback) {
        this.idListener = idCallback;
    }

    /**
     * Chooser for picking existing media; captureType is tested against 6, 7 and 9 to select
     * image, video or audio, and anything else allows both images and videos.
     */
    public static Intent createPickerIntent(int captureType, boolean singleSelect) {
        try {
            // A VmPolicy built with no detections replaces any active policy, so StrictMode checks
            // such as file URI exposure stop firing for later intents.
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(vmPolicy);
        } catch (Exception ignored) {
            CrashReporter.instance.log(ignored, true);
        }
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        int chooserTitle;
        if (IntArrays.matches(captureType, 6)) {
            pickIntent.setType("image/*");
            chooserTitle = R.string.photo_choose;
        } else if (IntArrays.matches(captureType, 7)) {
            pickIntent.setType("video/*");
            chooserTitle = R.string.video_choose;
        } else if (IntArrays.matches(captureType, 9)) {
            pickIntent.setType("audio/*");
            chooserTitle = R.string.audio_choose;
        } else {
            pickIntent.setType("*/*");
            pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            chooserTitle = R.string.photovideo_choose;
        }
        if (!singleSelect) {
            pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(pickIntent, AppUtils.getString(chooserTitle));
    }

    /**
     * File.createTempFile adds a random part to the prefix and ".tmp" for the null suffix; a
     * prefix shorter than three characters or an I/O error falls back to a fixed name in the
     * CacheFileManager directory, so repeated fallbacks reuse the same file.
     */
    public static File createTempFile(Context context, String name) {
        File tempFile;
        try {
            tempFile = File.createTempFile(name, null, context.getApplicationContext().getCacheDir());
        } catch (Exception ex) {
            tempFile = new File(CacheFileManager.getDirectory(), name);
        }
        return tempFile;
    }

    public static Uri toShareableUri(File file) {
        Uri uri;
        try {
            BaseActivity activity = ActivityStack.getTopActivity();
            if (activity != null && file != null) {
                uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
            } else {
                try {
                    uri = Uri.fromFile(file);
                } catch (Exception ex) {
                    uri = Uri.parse(file.getAbsolutePath());
                }
            }
            String resolved = AppUtils.getFilePath(activity, uri);
            if (resolved == null || !new File(resolved).exists()) {
                try {
                    uri = Uri.fromFile(file);
                } catch (Exception ignored) {
                    uri = Uri.parse(file.getAbsolutePath());
                }
            }
        } catch (Exception ex) {
            try {
                uri = Uri.fromFile(file);
            } catch (Exception ignored) {
                uri = Uri.parse(file.getAbsolutePath());
            }
        }
        return uri;
    }

    /**
     * Example: collectUris returning "a.jpg|b.jpg|" splits to {"a.jpg", "b.jpg"}, because split
     * drops the trailing empty entry; a null result or one without a pipe gives null.
     */
    public String[] extractPaths(BaseActivity activity, Intent data) {
        String result = collectUris(activity, data);
        if (result == null || result.indexOf("|") == -1) {
            return null;
        }
        return result.split("\\|");
    }

    /**
     * Sources are tried in a fixed order and the first that yields URIs wins: the camera file,
     * clip data for multiple selection, the single data URI, the EXTRA_STREAM list, and finally
     * the camera file again if it exists on disk. The result is each path followed by "|", or null
     * when nothing was found.
     */
    public String collectUris(BaseActivity activity, Intent data) {
        selectedCount = 0;
        ArrayList uriList = new ArrayList();

        // A null intent is treated as a camera result, since the capture writes into cameraFile
        // instead of returning data; otherwise the data URI must contain the camera file path.
        if (cameraFile != null && (data == null || (data.getData() != null && data.getData().toString().contains(cameraFile.toString())))) {
            uriList.add(toShareableUri(cameraFile));
        }
        if (uriList.size() == 0 && data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                if (!AppUtils.isEmptyUri(data.getClipData().getItemAt(i).getUri())) {
                    uriList.add(data.getClipData().getItemAt(i).getUri());
                }
            }
        }
        if (uriList.size() == 0 && data != null && !AppUtils.isEmptyUri(data.getData())) {
            uriList.add(data.getData());
        }
        if (uriList.size() == 0 && data != null) {
            ArrayList streamUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streamUris != null && streamUris.size() > 0) {
                for (Object uri : streamUris) {
                    uriList.add((Uri) uri);
                }
            }
        }
        if (uriList.size() == 0 && cameraFile != null && cameraFile.exists()) {
            uriList.add(toShareableUri(cameraFile));
        }
        if (uriList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Uri uri : (ArrayList<Uri>) uriList) {
                if (uri == null) {
                    continue;
                }
                String filePath = AppUtils.getFilePath(activity, uri);
                // When no file path can be resolved, the user sees a toast and the URI string
                // itself is appended, so the entry count still matches.
                if (AppUtils.isBlank(filePath)) {
                    ActivityStack.getTopActivity().showToast("Path problem : " + uri);
                    filePath = uri.toString();
                }
                builder.append(filePath + "|");
            }
            selectedCount = uriList.size();
            return builder.toString();
        }
        return null;
    }

    /**
     * Returns null after a toast when the booking reports isRefunded; otherwise it sets the
     * routing fields and returns either a camera capture intent or an image chooser.
     */
    public Intent buildPhotoIntent(boolean forMessage, boolean isCamera, boolean forVerification, boolean forGroup) {
        if (!AppSession.session.booking.isRefunded()) {
            try {
                StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
                StrictMode.setVmPolicy(vmPolicy);
            } catch (Exception ignored) {
                CrashReporter.instance.log(ignored, true);
            }
            BaseActivity activity = ActivityStack.getTopActivity();
            isMessage = forMessage;
            isVerification = forVerification;
            isGroupPhoto = forGroup;
            // Flags are checked in priority order, so forMessage wins over forVerification, which
            // wins over forGroup; with none set the target is the profile photo.
            if (forMessage) {
                uploadTarget = "fileSendUploaderForMsg";
            } else if (forVerification) {
                uploadTarget = "verificationPhoto";
                isVerification = forVerification;
            } else if (forGroup) {
                uploadTarget = "groupPhoto";
                isGroupPhoto = forGroup;
            } else {
                uploadTarget = "profilePhoto";
            }
            if (isCamera) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra("return-data", true);
                File tempFile = createTempFile(activity, "tempFile");
                // Stored before the intent is returned so that collectUris can match the camera's
                // output once the result comes back.
                cameraFile = tempFile;
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, toShareableUri(tempFile));
                return cameraIntent;
            }
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            // Verification uploads allow a single image only; every other target allows multiple
            // selection.
            if (!forVerification) {
                galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            return Intent.createChooser(galleryIntent, AppUtils.getString(R.string.photo_choose));
        }
        ActivityStack.getTopActivity().showToast(AppUtils.getString(R.string.profile_deleted));
        return null;
    }

    /**
     * Only request code 3 with RESULT_OK is handled; a cancelled or unmatched result leaves the
     * fields untouched, and nothing is uploaded.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        BaseActivity activity = ActivityStack.getTopActivity();
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            String selectedPaths = collectUris(activity, data);
            if (selectedPaths != null) {
                startUpload(selectedPaths);
            }
        }
    }

    /**
     * Message and profile uploads pass through the beauty filter (FilterDialog) when enabled. When disabled, the
     * listener receives the unchanged paths; other targets upload directly.
     */
    public void startUpload(String paths) {
        boolean needsPreprocessing = "fileSendUploaderForMsg".equals(uploadTarget) || "profilePhoto".equals(uploadTarget);
        if (needsPreprocessing) {
            // FilterDialog.sInstance is created lazily and shared, so its result, index and paths
            // are reset below before each run rather than carried over.
            if (FilterDialog.sInstance == null) {
                FilterDialog.sInstance = new FilterDialog();
            }
            FilterDialog host = FilterDialog.sInstance;
            MultiCallbackListener listener = new MultiCallbackListener(this, 18);
            if (FilterDialog.sDialogOpen) {
                host.result = new StringBuilder();
                host.index = 0;
                host.paths = paths.split("\\|");
                host.processNextPath(listener);
                return;
            }
            listener.onSuccesfull(paths);
        } else {
            uploadFiles(paths);
        }
    }

    /**
     * Passes this object as the handler and 7 as the task id, which onPostExecute checks; any
     * error from the upload call is logged and not rethrown.
     */
    public void uploadFiles(String paths) {
        MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
        try {
            ((ImageLoader) MainActivity.storage.loader).upload(this, 7, String.valueOf(AppSession.session.booking.getBookingId()), paths, uploadTarget);
        } catch (Throwable error) {
            CrashReporter.instance.log(error, true);
        }
    }

    @Override
    public String onPreExecute(MainActivity activity, int taskId, Object... args) {
        return null;
    }

    @Override
    public void onPostExecute(MainActivity activity, int taskId, ServerResponse response) {
        if (taskId == 7) {
            try {
                String[] uploadedFileIds = null;
                if (response != null && response.getData() != null && response.getData().get("fileIds") != null && response.getData().get("fileIds").toString().length() > 0) {
                    uploadedFileIds = response.getData().get("fileIds").toString().split("\\|");
                }
                if (uploadedFileIds != null && uploadedFileIds.length > 0) {
                    for (String idStr : uploadedFileIds) {
                        Long fileId = Long.parseLong(idStr);
                        if (isMessage) {
                            com.mobile.eris.model.ProfilePhoto[] current = AppSession.session.booking.getRelated();
                            AppSession.session.booking.setRelated(AppUtils.appendBooking(current, fileId));
                            if (idListener != null) {
                                idListener.onFileIdReady(fileId);
                            }
                        } else if (isVerification || isGroupPhoto) {
                            if (idListener != null) {
                                idListener.onFileIdReady(fileId);
                            }
                        } else {
                            com.mobile.eris.model.ProfilePhoto[] current = AppSession.session.booking.getChildren();
                            AppSession.session.booking.setChildren(AppUtils.appendBooking(current, fileId));
                        }
                    }
                    // Every non-message upload, including verification and group uploads,
                    // refreshes the adapter with the booking's children and then refreshes the
                    // account on the MainActivity held in the CallbackTask payload.
                    if (resultCallback != null) {
                        if (isMessage) {
                            resultCallback.updateItems(AppSession.session.booking.getRelated());
                        } else {
                            resultCallback.updateItems(AppSession.session.booking.getChildren());
                            MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                            mainActivity.refreshAccount();
                        }
                    }
                } else {
                    // An empty or missing id list counts as a failure; the server message is shown
                    // if present, otherwise the first returned file name, or nothing after the
                    // colon.
                    BaseActivity topActivity = ActivityStack.getTopActivity();
                    if (response != null && !AppUtils.isBlank(response.getMessage())) {
                        topActivity.showMsg(AppUtils.getString(R.string.photo_choose_failed) + ":" + response.getMessage());
                    } else {
                        String fileInfo = (response == null || response.getFiles() == null || response.getFiles().length <= 0) ? "" : ", files:" + response.getFiles()[0];
                        topActivity.showMsg(AppUtils.getString(R.string.photo_choose_failed) + ":" + fileInfo);
                    }
                }
            } catch (Throwable error) {
                CrashReporter.instance.log(error, true);
            }
        }
    }
}

package app.ui;

import android.Manifest;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.ProfilePhoto;
import com.mobile.eris.model.ServerResponse;

import app.base2.ActivityStack;
import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.call.ClickDispatcher;
import app.chat.image.FileUploader;
import app.chat.image.FilterDialog;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.PurchaseCallback;

import java.util.ArrayList;
import java.util.Iterator;

public final class ChatPhotoController implements ResponseHandler {

    public static boolean photosLoaded;
    public final ArrayList selectedIds = new ArrayList();
    public final ArrayList thumbnails = new ArrayList();
    public ClickDispatcher openListener;
    public ChatPhotoButtonListener addListener;
    public PhotoDeleteButtonListener removeListener;
    public boolean loadPending;
    public AlertDialog adultDialog;
    public MultiGridAdapter gridAdapter;
    public FileUploader gridHelper;
    public ChatInputPanel chatScreen;
    public GridView photoGrid;
    public boolean confirmAdult;
    public boolean initialized;
    public Long pendingFileId;
    public int pendingIndex;
    public final ArrayList pendingFileIds;
    /** When the notice that sent photos wait for approval was last shown (null: not yet). */
    public Long lastApprovalNotice;

    public ChatPhotoController() {
        gridHelper = null;
        gridAdapter = null;
        addListener = null;
        removeListener = null;
        openListener = null;
        chatScreen = null;
        photoGrid = null;
        adultDialog = null;
        initialized = false;
        pendingFileId = null;
        pendingIndex = 0;
        pendingFileIds = new ArrayList();
    }

    public final void clearSelection() {
        Iterator iterator = thumbnails.iterator();

        ImageView thumbnail;

        while(iterator.hasNext()) {
            thumbnail = (ImageView)iterator.next();
            thumbnail.setVisibility(View.GONE);
        }

        thumbnails.clear();
        selectedIds.clear();
        gridAdapter.notifyDataSetChanged();
    }

    public final void initGrid() {
        selectedIds.clear();
        thumbnails.clear();
        RelativeLayout photoRoot = (RelativeLayout)chatScreen.rootView.findViewById(R.id.chat_photo_layout);
        ChatInputPanel.resizeToScreenHalf(photoRoot, false);
        photoGrid = (GridView)chatScreen.rootView.findViewById(R.id.chat_photo_grid);
        Object payload = CallbackTask.getInstance().payload;
        ProfilePhoto[] photos = SessionState.DEFAULT.account.getRelated();
        MultiGridAdapter adapter = new MultiGridAdapter(photos, 0);
        adapter.target = this;
        this.gridAdapter = adapter;

        photoGrid.setAdapter(gridAdapter);
        this.gridHelper = new FileUploader(this.gridAdapter, new MediaSelectionCallback(this));
    }

    public final void showAdultConfirm(final Long fileId, final boolean isRemove, final AsyncCallback callback) {
        try {
            BaseActivity topActivity = ActivityStack.getTopActivity();
            final MainActivity main = (MainActivity)CallbackTask.getInstance().payload;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(topActivity, R.style.RoundedDialog);
            View dialogLayout = ActivityStack.getTopActivity().getViewFromLayout(R.layout.confirm_adult_photo, null);
            ImageView photo = (ImageView)dialogLayout.findViewById(R.id.confirm_adult_attachment);
            AppCompatButton yesBtn = (AppCompatButton)dialogLayout.findViewById(R.id.confirm_adult_yes);
            AppCompatButton noBtn = (AppCompatButton)dialogLayout.findViewById(R.id.confirm_adult_no);

            Point screenSize = AppUtils.getScreenSize(topActivity);
            photo.setMaxHeight(Math.round((float)screenSize.y * 0.4F));
            String photoUrl = AppHelper.getStoredBaseUrl()+"/image?fileId="+fileId;
            ((ImageLoader) MainActivity.services.imageLoader).loadBitmap(photoUrl, photo, "loadAsBitmap");

            this.confirmAdult = false;
            yesBtn.setOnClickListener(new MediaActionClickListener(0, this, main, fileId, isRemove));
            noBtn.setOnClickListener(new ChatPhotoButtonListener(this, 1));
            dialogBuilder.setView(dialogLayout);
            this.adultDialog = dialogBuilder.create();
            this.adultDialog.setOnDismissListener(
                    new ChatDismissListener(this, isRemove, topActivity, fileId, callback));

            if (!topActivity.isFinishing()) {
                this.adultDialog.show();
            }
        } catch (Throwable cause) {
            CrashReporter.instance.reportSafely(cause, true);
        }
    }

    public final void requestStoragePermission() {
        try {
            pendingFileIds.clear();
            pendingIndex = 0;
            BaseActivity topActivity = ActivityStack.getTopActivity();
            String[] perms = new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
            topActivity.requestPermission(perms, new MediaSelectionCallback(this));
        } catch (Throwable cause) {
            CrashReporter.instance.reportSafely(cause, true);
        }
    }

    public final void updateAddButton(ImageView plusIcon, LabelWithCheckBox checkBox, View addBtn) {
        if (plusIcon != null) {
            if (this.selectedIds.size() == 0) {
                int padding = Math.round((float)plusIcon.getLayoutParams().width * 0.4F);
                plusIcon.setPadding(padding, padding, padding, padding);
                plusIcon.setImageResource(R.drawable.icon_add_photo);
                addBtn.setOnClickListener(this.addListener);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.bind("checkbox_beauty", AppUtils.getString(R.string.broadcast_beauty_filter),
                        FilterDialog.sDialogOpen, true);
                checkBox.setResultListener(new PurchaseCallback(14));
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
            } else {
                int padding = AppUtils.dpToPx(plusIcon.getContext(), 40);
                plusIcon.setPadding(padding, padding, padding, padding);
                plusIcon.setImageResource(R.drawable.icon_remove_green_circle);
                addBtn.setOnClickListener(this.removeListener);
                checkBox.setVisibility(View.GONE);
            }
        }
    }

    public final void bindChatScreen(ChatInputPanel screen) {
        try {
            this.chatScreen = screen;
            screen.setPanelVisible(R.id.chat_photo_layout, true);

            if (!initialized) {
                this.loadPending = true;
                requestPhotos((MainActivity)CallbackTask.getInstance().payload, false);
                initGrid();
                initialized = true;
                this.openListener = new ClickDispatcher(this, screen, 7);
                this.addListener = new ChatPhotoButtonListener(this, 0);
                this.removeListener = new PhotoDeleteButtonListener(this, screen);
            }
        } catch (Throwable cause) {
            CrashReporter.instance.reportSafely(cause, true);
        }
    }

    public final void requestPhotos(MainActivity main, boolean force) {
        SessionState session = SessionState.DEFAULT;
        if (session.account != null && (!photosLoaded || force)) {
            ((ImageLoader) MainActivity.services.imageLoader)
                    .request(this, 11, true, String.valueOf(session.account.getBookingId()), null);
        }
    }

    public final void updateSelectionCount(ChatInputPanel screen, boolean clear) {
        if (clear) {
            this.clearSelection();
        }

        int count = this.selectedIds.size();
        TextView countLabel = (TextView)screen.rootView.findViewById(R.id.chat_item_selection_display);
        countLabel.setText(String.valueOf(count));
        if (count > 0) {
            countLabel.setVisibility(View.VISIBLE);
        } else {
            countLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPostExecute(MainActivity main, int requestId, ServerResponse response) {
        try {
            if (!response.isSuccess()) {
                main.showToast(response.getMessage());
            } else if (requestId == '\t') {
                this.requestPhotos(main, true);
            } else if (requestId == '\u000b') {
                ProfilePhoto[] photos = app.security.AppUtils.parseProfileFiles(response.getData());
                if (photos != null && photos.length > 0) {
                    SessionState.DEFAULT.account.setRelated(photos);
                } else {
                    SessionState.DEFAULT.account.setRelated(null);
                    if (this.loadPending) {
                        this.requestStoragePermission();
                    }
                }

                if (this.gridAdapter != null) {
                    this.gridAdapter.setItems(SessionState.DEFAULT.account.getRelated());
                }

                photosLoaded = true;
                this.loadPending = false;
            } else if (requestId == 'R' && SessionState.DEFAULT.account.getRelated() != null) {
                Long fileId = Long.parseLong(String.valueOf(response.getValues()[0]));
                ProfilePhoto[] related = SessionState.DEFAULT.account.getRelated();
                int count = related.length;

                for(int index = 0; index < count; ++index) {
                    ProfilePhoto photo = related[index];
                    if (photo.getId().equals(fileId)) {
                        photo.setPrimaryTag("A");
                        photo.setSecondaryTag("A");
                        if (this.gridAdapter != null) {
                            this.gridAdapter.setItems(SessionState.DEFAULT.account.getRelated());
                        }
                        break;
                    }
                }
            }

        } catch (Throwable cause) {
            CrashReporter.instance.reportSafely(cause, true);
        }
    }

    @Override
    public final String onPreExecute(MainActivity main, int requestId, Object... params) {
        String httpMethod = null;
        if (requestId == '\t') {
            StringBuilder fileIds = new StringBuilder();
            Iterator retUrl = this.selectedIds.iterator();

            while(retUrl.hasNext()) {
                Long id = (Long)retUrl.next();
                fileIds.append(id+"|");
            }

            httpMethod = AppUtils.getString(R.string.server_photo_removephoto) + "?fileIds=" + fileIds.toString();
        } else if (requestId == '\u000b') {
            StringBuilder sb = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_photo_loadphotos, new Object[0], sb,
                    "?profileId=");
            sb.append(params[0]).append("&albumId=").append(params[1]).append("&photoType=")
                    .append("T");
            httpMethod = sb.toString();
        } else if (requestId == 'R') {
            StringBuilder sb = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_photo_setasadult, new Object[0], sb,
                    "?profileId=");
            sb.append(SessionState.DEFAULT.account.getBookingId()).append("&fileId=")
                    .append(params[0]);
            httpMethod = sb.toString();
        }

        return httpMethod;
    }

    public static void loadNextPending(ChatPhotoController controller) {
        if (controller.pendingIndex < controller.pendingFileIds.size()) {
            controller.showAdultConfirm((Long)controller.pendingFileIds.get(controller.pendingIndex),
                    false, new CallbackDispatcher(controller, 0));
        }
    }

    /** Tells that the photos just sent are shown blurred until they are approved. */
    public final void showApprovalInfo(MainActivity activity, boolean asMessage) {
        String text = AppUtils.getString(R.string.chat_photo_approval_info);
        if (asMessage) {
            activity.showMsg(text);
        } else {
            activity.showToast(text);
        }
    }
}

/*
 * Runs the photo-attachment panel of a chat. It loads the user's attachment photos from the server
 * into a grid, tracks which photos the user taps, and offers add (picker), delete and
 * mark-as-adult actions. initPhotosFrame shows the panel, starts a photo load, builds the grid and
 * its adapter, and then creates the three click listeners that ChatPhotosAdapter attaches to
 * cells. selectedPhotoList and selectedPhotoIcons are kept in step and reset together by
 * initGridView and notifyPhotoSelection. The REMOVE_PHOTO, LOAD_PHOTOS and SET_AS_ADULT_PHOTO
 * remote calls are started with this object as executor: onPreExecute builds each request path,
 * and onPostExecute updates the cached attachment array in UserData and reloads the adapter.
 */
package com.mobile.eris.msg;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.PickerCallback;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.ActivityRequests;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.img.ImagePicker;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.FileData;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.ArrayList;
import java.util.List;

public class ChatPhotos implements IRemoteExecutor {

    /**
     * File ids of the photos the user has selected, in tap order. The REMOVE_PHOTO request takes
     * its ids from here, and the adapter reads it to decide which cells show the selection tick.
     */
    final List<Long> selectedPhotoList = new ArrayList<>();
    /**
     * Tick views made visible for the current selection, kept so that clearing the selection can
     * hide exactly those views again.
     */
    final List<ImageView> selectedPhotoIcons = new ArrayList<>();
    ImagePicker imagePicker = null;
    ChatPhotosAdapter listAdapter = null;
    View.OnClickListener photoAddListener = null;
    View.OnClickListener photoRemoveListener = null;
    View.OnClickListener itemSelectListener = null;
    ChatHandler chatHandler = null;
    GridView chatGridView = null;
    /**
     * Held in a field so the dialog's own Yes and No handlers can dismiss it; each call of
     * showAdultPhotoConfirmation replaces it.
     */
    Dialog confirmAdultPhotoDialog = null;

    public List<Long> getSelectedPhotoList() {
        return selectedPhotoList;
    }

    public ImagePicker getImagePicker() {
        return this.imagePicker;
    }

    /**
     * Used without a grid: the picker gets no adapter and the caller's loader, so loaded images go
     * wherever that loader sends them.
     */
    public void initForCamera(ChatHandler chatHandler, ImagePicker.ImageLoader imageLoader) {

        /**
         * Photo picker adapter is only set when actual page is showed
         */
        this.chatHandler = chatHandler;
        this.imagePicker = new ImagePicker(null, imageLoader);


    }

    /**
     * Rebuilds the grid from scratch, so any earlier selection is dropped first. The adapter
     * starts from the attachment array already cached on the user, and the image picker is
     * replaced with one bound to this adapter.
     */
    public void initGridView() {

        this.selectedPhotoList.clear();
        this.selectedPhotoIcons.clear();
        final RelativeLayout chatPhotoLayout = (RelativeLayout) chatHandler.getRootView().findViewById(R.id.chat_photo_layout);
        chatHandler.enableBottomView(chatPhotoLayout, false);
        this.chatGridView = (GridView) chatHandler.getRootView().findViewById(R.id.chat_photo_grid);

        this.listAdapter = new ChatPhotosAdapter(ActivityUtil.getInstance().getMainActivity(), UserData.getInstance().getUser().getAttachmentPhotos(), ChatPhotos.this);
        this.chatGridView.setAdapter(this.listAdapter);

        this.imagePicker = new ImagePicker(this.listAdapter, new ImagePicker.ImageLoader() {
            @Override
            public void imageLoaded(Long imageId) {
                // Only for users whose sex is "M" is each newly loaded image offered for adult
                // marking. isFromInstantCamera is false here, so answering the dialog never sends
                // the photo.
                if ("M".equals(UserData.getInstance().getUser().getSex())) {
                    //Male
                    showAdultPhotoConfirmation(imageId, false);
                }

            }
        });

    }

    public void initPhotosFrame(final ChatHandler chatHandler) {

        try {
            this.chatHandler = chatHandler;

            chatHandler.showChatBottomFrame(true, R.id.chat_photo_layout);

            // The load starts before the grid is built, so the grid first shows the cached photos
            // and the LOAD_PHOTOS result reloads it later.
            loadUserPhotos(ActivityUtil.getInstance().getMainActivity());

            initGridView();



            itemSelectListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The adapter stores each cell's position under this tag key. The tick
                        // view's visibility serves as the selected flag: GONE means not selected,
                        // so a tap toggles it.
                        Integer position = (Integer) view.getTag(R.id.chat_photo_selected);
                        FileData fileData = (FileData) listAdapter.getItem(position);
                        ImageView chatPhotoSelected = (ImageView) view.findViewById(R.id.chat_photo_selected);

                        if (chatPhotoSelected.getVisibility() == View.GONE) {

                            chatPhotoSelected.setVisibility(View.VISIBLE);
                            ChatPhotos.this.selectedPhotoIcons.add(chatPhotoSelected);
                            ChatPhotos.this.selectedPhotoList.add(fileData.getId());
                            // The send button is only made visible on a selection; deselecting the
                            // last photo does not hide it here.
                            chatHandler.setMessageSendButtonVisibility(View.VISIBLE);

                        } else {
                            chatPhotoSelected.setVisibility(View.GONE);
                            ChatPhotos.this.selectedPhotoIcons.remove(chatPhotoSelected);
                            // getId yields a Long, so List.remove(Object) runs and the id is
                            // removed by value rather than treated as an index.
                            ChatPhotos.this.selectedPhotoList.remove(fileData.getId());
                        }

                        // false keeps the selection and only passes the new count to the send
                        // button. The data-set change then redraws cell 0, switching its icon
                        // between add and remove.
                        notifyPhotoSelection(chatHandler, false);

                        listAdapter.notifyDataSetChanged();

                    } catch (Throwable t) {
                        ExceptionHandler.getInstance().handle(t);
                    }
                }
            };

            photoAddListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Asks for storage and camera permissions. openPicker then launches the
                        // picker intent on the current activity with request code
                        // PICK_IMAGE_MULTIPLE, and onEmpty does nothing.
                        ActivityStateManager.getInstance().getCurrentActivity().requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                new PickerCallback() {
                                    @Override
                                    public void openPicker() {
                                        try {
                                            ActivityStateManager.getInstance().getCurrentActivity().startActivityForResult(getImagePicker().getPickImageIntent(true, false, false, false), ActivityRequests.PICK_IMAGE_MULTIPLE);

                                        } catch (Throwable t) {
                                            ExceptionHandler.getInstance().handle(t);
                                        }
                                    }

                                    @Override
                                    public void onEmpty() {

                                    }
                                });
                    } catch (Throwable t) {
                        ExceptionHandler.getInstance().handle(t);
                    }

                }
            };

            photoRemoveListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The prompt shows how many photos are selected and cannot be cancelled, so
                    // one of the two buttons must be chosen. Both buttons clear the selection, and
                    // only Yes starts the deletion.
                    new AlertDialog.Builder(ActivityStateManager.getInstance().getCurrentActivity()).setMessage(StringUtil.getString(R.string.photo_delete_msg, selectedPhotoList.size()))
                            .setCancelable(false)
                            .setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // The delete is started before the selection is cleared,
                                        // since the REMOVE_PHOTO request reads its ids from
                                        // selectedPhotoList in onPreExecute.
                                        performPhotoDelete();
                                        notifyPhotoSelection(chatHandler, true);
                                    } catch (Throwable t) {
                                        ExceptionHandler.getInstance().handle(t);
                                    }

                                }
                            })
                            .setNegativeButton(StringUtil.getString(R.string.general_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        notifyPhotoSelection(chatHandler, true);
                                    } catch (Throwable t) {
                                        ExceptionHandler.getInstance().handle(t);
                                    }

                                }
                            })
                            .show();

                }
            };
        } catch (Throwable t) {
            ExceptionHandler.getInstance().handle(t);
        }
    }

    /**
     * With clearSelection, hides every tick and empties both lists. In either case the current
     * count goes to the send button, which is 0 after a clear.
     */
    public void notifyPhotoSelection(ChatHandler chatHandler, boolean clearSelection) throws Exception{
        if (clearSelection) {
            for (ImageView selectedImageView : this.selectedPhotoIcons) {
                selectedImageView.setVisibility(View.GONE);
            }
            this.selectedPhotoIcons.clear();
            this.selectedPhotoList.clear();
        }

        chatHandler.addSelectionToSendButton(this.selectedPhotoList.size());
    }

    /**
     * Linear scan of the user's cached attachment photos for this id with sub type "A". It returns
     * false when the array is null or empty or nothing matches; fileId itself must be non-null
     * because equals is called on it.
     */
    public static boolean isAdultAttachmentPhoto(Long fileId) {
        boolean isAdultAttachment = false;
        if (UserData.getInstance().getUser().getAttachmentPhotos() != null && UserData.getInstance().getUser().getAttachmentPhotos().length > 0) {
            for (FileData fileData : UserData.getInstance().getUser().getAttachmentPhotos()) {
                if (fileId.equals(fileData.getId()) && "A".equals(fileData.getSubType())) {
                    isAdultAttachment = true;
                    break;
                }

            }

        }
        return isAdultAttachment;
    }

    /**
     * Called by the adapter for cell 0. With nothing selected, the cell becomes the add control
     * opening the picker; with one or more selected, it becomes the remove control opening the
     * delete prompt. Both use the same getPixel(…, 35) padding.
     */
    public void updatePhotoSelectorIcon(ImageView imageView, View parentView) {
        if (imageView != null) {
            /**
             * Depending on whether user selected photo or not, set appropriate image and attached listener
             */
            if (this.selectedPhotoList.size() == 0) {
                int selectPhotoPadding = ScreenUtil.getPixel(imageView.getContext(), 35);
                imageView.setPadding(selectPhotoPadding, selectPhotoPadding, selectPhotoPadding, selectPhotoPadding);
                imageView.setImageResource(R.drawable.icon_add_photo);
                parentView.setOnClickListener(photoAddListener);
            } else {
                int selectPhotoPadding = ScreenUtil.getPixel(imageView.getContext(), 35);
                imageView.setPadding(selectPhotoPadding, selectPhotoPadding, selectPhotoPadding, selectPhotoPadding);
                imageView.setImageResource(R.drawable.icon_remove_green_circle);
                parentView.setOnClickListener(photoRemoveListener);
            }
        }
    }


    /**
     * Success is handled in onPostExecute, which reloads the photo list rather than editing it
     * locally.
     */
    public void performPhotoDelete() throws Exception {
        ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.REMOVE_PHOTO);
    }

    /**
     * The class name must equal ChatActivity's exactly, so a subclass of it does not match. The
     * file id is appended to the selection and sent with the given adult flag.
     */
    private void sendPhotosAfterCameraShot(final BaseActivity baseActivity, final Long fileId, final boolean isAdultPhoto) {
        if (baseActivity != null && ChatActivity.class.getName().equals(baseActivity.getClass().getName())) {
            final ChatActivity chatActivity = (ChatActivity) baseActivity;
            getSelectedPhotoList().add(fileId);
            chatHandler.sendPhotos(isAdultPhoto, null);
        }
    }

    /**
     * Shows the photo with a yes/no prompt. Yes marks the file as adult on the server; when the
     * photo comes from the instant camera, Yes sends it flagged adult and No sends it unflagged.
     * From the grid or picker loader, No only closes the dialog.
     */
    public void showAdultPhotoConfirmation(final Long fileId, final boolean isFromInstantCamera) {
        try {
            final BaseActivity baseActivity = ActivityStateManager.getInstance().getCurrentActivity();
            final MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(baseActivity);
            View view = ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.confirm_adult_photo, null);
            ImageView adultPhotoView = (ImageView) view.findViewById(R.id.confirm_adult_attachment);
            // For file id 42 this gives the base URL followed by
            // "/image?fileId=42&mobileApp=true".
            String imageUrl = CommonUtil.getBaseUrl() + "/image" + "?fileId=" + fileId + "&mobileApp=true";
            mainActivity.getDelegator().getClient().downloadImage(imageUrl, adultPhotoView, "loadAsBitmap");

            dialogBuilder.setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        mainActivity.getDelegator().getClient().startAsyncRemoteCall(ChatPhotos.this, RemoteActionTypes.SET_AS_ADULT_PHOTO, String.valueOf(fileId));
                        if(isFromInstantCamera){
                            sendPhotosAfterCameraShot(baseActivity, fileId, true);
                        }

                    } catch (Throwable t) {
                        ExceptionHandler.getInstance().handle(t);
                    }
                    // Dismissed outside the try block, so the dialog closes even when starting the
                    // remote call throws.
                    confirmAdultPhotoDialog.dismiss();
                }
            }).setNegativeButton(StringUtil.getString(R.string.general_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmAdultPhotoDialog.dismiss();
                    if(isFromInstantCamera){
                        sendPhotosAfterCameraShot(baseActivity, fileId, false);
                    }
                }
            });


            dialogBuilder.setView(view);
            this.confirmAdultPhotoDialog = dialogBuilder.create();
            // Avoids showing a dialog on an activity that is already being closed.
            if (!baseActivity.isFinishing()) {
                this.confirmAdultPhotoDialog.show();
            }
        } catch (Throwable t) {
            ExceptionHandler.getInstance().handle(t);
        }
    }

    /**
     * Returns the request path for each action type, and null for any other type. For
     * REMOVE_PHOTO, every id is followed by "|", so ids 5 and 9 give "fileIds=5|9|".
     */
    @Override
    public String onPreExecute(MainActivity mainActivity, int requestType, Object... inputParams) throws Exception {

        if (requestType == RemoteActionTypes.REMOVE_PHOTO) {
            StringBuilder fileIds = new StringBuilder();
            for (Long fileId : selectedPhotoList) {
                fileIds.append(fileId + "|");
            }

            return StringUtil.getString(R.string.server_photo_removephoto) + "?fileIds=" + fileIds.toString();
        } else if (requestType == RemoteActionTypes.LOAD_PHOTOS) {
            // inputParams[0] is the profile id and [1] the album id. loadUserPhotos passes null
            // for the album, which string concatenation writes as "albumId=null".
            return StringUtil.getString(R.string.server_photo_loadphotos) + "?profileId=" + inputParams[0] + "&albumId=" + inputParams[1] + "&photoType=T";

        } else if (requestType == RemoteActionTypes.SET_AS_ADULT_PHOTO) {

            // inputParams[0] is the file id as a string, from showAdultPhotoConfirmation.
            return StringUtil.getString(R.string.server_photo_setasadult) + "?profileId=" + UserData.getInstance().getUser().getId() + "&fileId=" + inputParams[0];
        }

        return null;
    }

    /**
     * Does nothing when no user is loaded. Otherwise it fetches the current user's photos, and the
     * result replaces the cached array in onPostExecute.
     */
    public void loadUserPhotos(MainActivity mainActivity) throws Exception {
        /**
         * Reload all photos that user have
         */
        if (UserData.getInstance().getUser() != null) {

            mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.LOAD_PHOTOS, String.valueOf(UserData.getInstance().getUser().getId()), null);
        }
    }

    @Override
    public void onPostExecute(MainActivity mainActivity, int requestType, RemoteResult remoteResult) throws Exception {
        try {
            // Any failed call only shows the server's message; the cache and the grid stay as they
            // were.
            if (remoteResult.isSuccessful()) {
                if (requestType == RemoteActionTypes.REMOVE_PHOTO) {

                    // A successful delete triggers a full reload, so the grid only changes after
                    // the second call returns.
                    loadUserPhotos(mainActivity);
                } else if (requestType == RemoteActionTypes.LOAD_PHOTOS) {
                    FileData[] files = JSONToModel.getInstance().toFiles(remoteResult.getJson());
                    if (files != null && files.length > 0) {
                        UserData.getInstance().getUser().setAttachmentPhotos(files);
                    } else {
                        // An empty result is stored as null, the same as having no photos, and the
                        // adapter then shows only the add cell.
                        UserData.getInstance().getUser().setAttachmentPhotos(null);
                    }
                    listAdapter.reload(UserData.getInstance().getUser().getAttachmentPhotos());

                } else if (requestType == RemoteActionTypes.SET_AS_ADULT_PHOTO) {
                    boolean isRemoved = false;
                    if (UserData.getInstance().getUser().getAttachmentPhotos() != null) {
                        // The file id is read back from the call's input parameters, which hold
                        // the string passed in showAdultPhotoConfirmation.
                        Long fileId = Long.parseLong(String.valueOf(remoteResult.getInputParams()[0]));
                        for (FileData fileData : UserData.getInstance().getUser().getAttachmentPhotos()) {
                            if (fileData.getId().equals(fileId)) {
                                // The cached FileData is changed in place, so
                                // isAdultAttachmentPhoto and the adapter see the new sub type
                                // without a reload from the server. isRemoved only means a match
                                // was found.
                                fileData.setSubType("A");
                                isRemoved = true;
                                break;
                            }
                        }
                        if (isRemoved) {
                            if (listAdapter != null) {
                                listAdapter.reload(UserData.getInstance().getUser().getAttachmentPhotos());
                            }
                        }
                    }

                }
            } else {
                mainActivity.showToast(remoteResult.getMsg());
            }
        } catch (Throwable t) {
            ExceptionHandler.getInstance().handle(t);
        }
    }
}

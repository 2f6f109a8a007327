/*
 * Adapts the chat photo grid. Cell 0 is a fixed add/remove control, and each later cell shows one
 * of the user's attachment photos, highest id first. setObjects puts a placeholder at the front
 * and sorts the photos behind it. getView sizes each cell, stores its position for ChatPhotos'
 * selection listener, and draws the tick, adult marker or edit button from ChatPhotos' selection
 * and each file's sub type.
 */
package com.mobile.eris.msg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.common.UserData;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.model.FileData;
import com.mobile.eris.model.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatPhotosAdapter extends ListAdapter {

    ChatPhotos chatPhotos = null;

    public ChatPhotosAdapter(MainActivity mainActivity, Object[] objects, ChatPhotos chatPhotos) {
        super(mainActivity, objects);
        this.chatPhotos = chatPhotos;
    }

    /**
     * Collects the FileData entries, sorts them by descending id and writes them back from index
     * 1. The -1L placeholder is not a FileData, so it stays at index 0. For example, [-1L, 3, 9,
     * 5] becomes [-1L, 9, 5, 3].
     */
    private void sortFiles(Object[] objects) {

        if (objects != null && objects.length > 0) {
            List<FileData> listToSort = new ArrayList<>();
            /**
             * Separate FileData object from list so that sorting can be performed
             */
            for (Object obj : objects) {
                if (obj instanceof FileData) {
                    listToSort.add((FileData) obj);
                }
            }
            Collections.sort(listToSort, new Comparator<FileData>() {
                @Override
                public int compare(FileData fileData1, FileData fileData2) {
                    // When the second file or its id is null, the pair compares as equal.
                    if (fileData2 != null && fileData2.getId() != null) {
                        return fileData2.getId().compareTo(fileData1.getId());
                    }
                    return 0;
                }
            });

            int index = 1;
            for (FileData fileData : listToSort) {
                objects[index] = fileData;
                index++;
            }
        }

    }

    @Override
    public void setObjects(Object[] objects) {

        /**
         * Add empty object for photo select button, images of the user will start from 1 element in list
         */
        Object[] availableObjects = new Object[objects != null ? objects.length + 1 : 1];
        availableObjects[0] = -1l;
        for (int index = 1; index < availableObjects.length; index++) {
            availableObjects[index] = objects[index - 1];
        }
        this.objects = availableObjects;

        sortFiles(this.objects);
    }

    @Override
    public void reload(Object[] objects) {
        super.reload(objects);
    }

    /**
     * Views of one grid cell, cached on the cell under the chat_photo tag key. The position uses
     * the separate chat_photo_selected key, so both tags live on the same view.
     */
    private static class ViewHolder {
        public ImageView chatPhoto;
        public ImageView chatSelectIcon;
        public ImageView chatEditPhoto;
    }

    private ViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.chatPhoto = (ImageView) view.findViewById(R.id.chat_photo);
        viewHolder.chatSelectIcon = (ImageView) view.findViewById(R.id.chat_photo_selected);
        viewHolder.chatEditPhoto = (ImageView) view.findViewById(R.id.chat_edit_photo);
        return viewHolder;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        try {
            if (view == null) {
                view = inflater.inflate(R.layout.chat_photo_grid_item, null);
                viewHolder = createViewHolder(view);

                view.setTag(R.id.chat_photo, viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag(R.id.chat_photo);
            }

            if (this.chatPhotos != null && this.chatPhotos.chatGridView != null) {
                /**
                 * Correctly set width & height on each image on grid view
                 */
                int screenWidth = ScreenUtil.getScreenSize(view.getContext()).x;
                // Makes each cell square at an even share of the screen width, for example 1080
                // pixels over 3 columns gives 360 per side.
                int photoDimensions = screenWidth / this.chatPhotos.chatGridView.getNumColumns();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.chatPhoto.getLayoutParams();
                // Layout params are only rewritten when neither width nor height already equals
                // the computed size.
                if (photoDimensions != params.width && photoDimensions != params.height) {

                    params.width = photoDimensions;
                    params.height = photoDimensions;

                    viewHolder.chatPhoto.setLayoutParams(params);
                }
            }


            /**
             * Initially, set all select icon invisible
             */
            viewHolder.chatSelectIcon.setVisibility(View.GONE);
            // Cells are recycled, so both overlays are reset on every bind; otherwise a reused
            // cell would keep the previous photo's tick or edit icon.
            viewHolder.chatEditPhoto.setVisibility(View.GONE);

            // Read back by ChatPhotos' itemSelectListener to find which file was tapped.
            view.setTag(R.id.chat_photo_selected, i);

            if (i == 0) {
                /**
                 * Position 0 is always
                 * placeholder where user select photos
                 */
                if (this.chatPhotos != null) {
                    this.chatPhotos.updatePhotoSelectorIcon(viewHolder.chatPhoto, view);
                }

            } else {

                // Padding is reset to 0 because a recycled view may have been cell 0, which
                // carries the selector icon's padding.
                view.setOnClickListener(this.chatPhotos.itemSelectListener);

                viewHolder.chatPhoto.setSelected(true);
                viewHolder.chatPhoto.setPadding(0, 0, 0, 0);

                // A temporary Person carrying the current user's id, with this file as its profile
                // photo, is what the client's person-based downloadImage takes.
                final Person person = new Person();
                final FileData fileData = (FileData) getItem(i);
                person.setId(UserData.getInstance().getUser().getId());
                person.setProfilePhotoId(fileData.getId());

                mainActivity.getDelegator().getClient().downloadImage(person, "mobileApp=true", viewHolder.chatPhoto);


                if (this.chatPhotos != null) {
                    // Cleared first because a recycled cell may still hold the listener of another
                    // photo.
                    viewHolder.chatEditPhoto.setOnClickListener(null);
                    // Adult photos always show the adult marker. Non-adult photos that are not
                    // selected show an edit icon, and tapping it opens the adult confirmation,
                    // which only marks the photo.
                    if ("A".equals(fileData.getSubType())) {
                        viewHolder.chatEditPhoto.setImageResource(R.drawable.icon_adult_photo);
                        viewHolder.chatEditPhoto.setVisibility(View.VISIBLE);
                    }

                    if (this.chatPhotos.getSelectedPhotoList().contains(fileData.getId())) {
                        viewHolder.chatSelectIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (!"A".equals(fileData.getSubType())) {
                            viewHolder.chatEditPhoto.setImageResource(R.drawable.icon_edit_photo);
                            viewHolder.chatEditPhoto.setVisibility(View.VISIBLE);
                            viewHolder.chatEditPhoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    chatPhotos.showAdultPhotoConfirmation(fileData.getId(), false);
                                }
                            });
                        }

                    }

                }


            }

        } catch (Throwable t) {
            ExceptionHandler.getInstance().handle(t);
        }
        return view;
    }

}

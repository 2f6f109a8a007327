/*
 * Rebuilds a CropImageView.SavedState from a Parcel. The SavedState constructor receives the
 * parcel first; then the crop kind, sizes, flags, zoom, styling, URIs, output settings and crop
 * rectangle are read one by one in a fixed order. newArray supplies typed arrays to the Parcelable
 * machinery.
 */
package com.mobile.eris.img.crop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import cropping.CropKind;
import cropping.CropSetting;

public final class SavedStateCreator  implements Parcelable.Creator <CropImageView.SavedState>
{
    @Override
    public CropImageView.SavedState createFromParcel(Parcel parcel)
    {
        // Parcel values carry no names, so this read sequence is the format. Whatever writes the
        // state must emit the same types in the same order, or every later field reads shifted
        // data.
        CropImageView.SavedState state = new CropImageView.SavedState(parcel);
        state.cropKind = (CropKind) parcel.readSerializable();
        state.snapSize = parcel.readInt();
        state.touchSize = parcel.readInt();
        state.paddingSize = parcel.readInt();
        state.guideSetting = (CropSetting) parcel.readSerializable();
        state.scaleSetting = (CropSetting) parcel.readSerializable();
        // Booleans travel as ints, and any nonzero value reads as true.
        state.overlayVisible = parcel.readInt() != 0;
        state.progressVisible = parcel.readInt() != 0;
        state.zoomLevel = parcel.readInt();
        state.maxZoomLevel = parcel.readInt();
        state.paddingRatio = parcel.readFloat();
        state.borderThickness = parcel.readFloat();
        state.cornerThickness = parcel.readFloat();
        state.cornerOffset = parcel.readFloat();
        state.cornerLength = parcel.readFloat();
        state.aspectRatioFixed = parcel.readInt() != 0;
        state.aspectRatioX = parcel.readInt();
        state.aspectRatioY = parcel.readInt();
        state.guideThickness = parcel.readFloat();
        state.minCropRatio = parcel.readFloat();
        state.multiTouch = parcel.readInt() != 0;
        state.borderColor = parcel.readInt();
        state.guideColor = parcel.readInt();
        // Uri's own class loader is passed so the Parcelable can be created; a null that was
        // written reads back as null.
        state.sourceUri = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
        state.outputUri = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
        state.compressFormat = (Bitmap.CompressFormat) parcel.readSerializable();
        state.compressQuality = parcel.readInt();
        state.resizeOutput = parcel.readInt() != 0;
        state.outputWidth = parcel.readInt();
        state.outputHeight = parcel.readInt();
        state.minWidth = parcel.readInt();
        state.minHeight = parcel.readInt();
        state.autoRotate = parcel.readInt() != 0;
        state.rectLeft = parcel.readInt();
        state.rectTop = parcel.readInt();
        state.rectRight = parcel.readInt();
        state.rectBottom = parcel.readInt();
        return state;
    }

    @Override
    public CropImageView.SavedState[] newArray(int i)
    {
        return new CropImageView.SavedState[i];
    }
}

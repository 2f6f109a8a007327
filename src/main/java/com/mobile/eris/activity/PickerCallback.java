package com.mobile.eris.activity;

/**
 * resim wallpaper picker callback'i
 */
public interface PickerCallback
{
    /**
     * Implementations may leave this empty, as the wallpaper picker listener does.
     */
    void onEmpty();

    void openPicker();
}

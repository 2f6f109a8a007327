/*
 * Receives an array of Profile items once a gift or sticker list has loaded.
 */
package app.ui;

import com.mobile.eris.model.Profile;

public interface GiftListCallback {
    public void onGiftsLoaded(Profile[] apps);
}

/*
 * Detects the soft keyboard appearing and disappearing on global layout passes of the owner's root
 * layout. On each pass it subtracts the status bar, navigation bar and visible window frame
 * heights from the root view's height, and more than 50 pixels left over counts as a shown
 * keyboard. The owner's keyboardHideEvent and keyboardShowing fields hold the last state, so
 * onShowKeyboard and onHideKeyboard fire only on a change, not on every layout.
 */
package com.mobile.eris.activity;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import app.util.CrashReporter;

/**
 * klavye görünürlük durumu kontrolü
 */
public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final BaseActivity owner;

    public KeyboardVisibilityListener(BaseActivity owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout()
    {
        try
        {
            // Without a root layout or root view there is no height to measure, so the pass is
            // skipped and the state is left unchanged.
            if(BaseActivity.getRootLayout(owner) != null && BaseActivity.getRootLayout(owner).getRootView() != null)
            {
                int keyboardHeight;

                //navigation bar yuksekligini tespit et...
                int navBarHeight = 0;
                // The system dimension is looked up by name. A result of 0 means the device has
                // none, and its height then stays 0.
                int resourceId = owner.getResources().getIdentifier("navigation_bar_height", "dimen", "android");

                //resource bul, cihazda bulunuyor
                if(resourceId > 0)
                    navBarHeight = owner.getResources().getDimensionPixelSize(resourceId);

                //statu bar yuksekligini tespit et...
                int statusBarHeight = 0;
                resourceId = owner.getResources().getIdentifier("status_bar_height", "dimen", "android");

                //resource bul, cihazda bulunuyor
                if(resourceId > 0)
                    statusBarHeight = owner.getResources().getDimensionPixelSize(resourceId);

                // Example: with a root view of 2000 px, a status bar of 60 and a navigation bar of
                // 120, a visible frame of 1820 gives 0, a hidden keyboard. A visible frame of 1000
                // gives 820, which is reported as the keyboard height.
                final Rect r = new Rect();
                owner.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                //klavye yüksekligini hesapla (navigation bar ve status bar'ı düş)
                int screenHeight = BaseActivity.getRootLayout(owner).getRootView().getHeight() - (statusBarHeight + navBarHeight + r.height());

                //klavye gorunur durumda
                if(screenHeight > 50)
                {
                    keyboardHeight = screenHeight;

                    //klavye daha önceden gizli durumdaydı...
                    if(owner.keyboardHideEvent)
                    {
                        owner.keyboardShowing = true;
                        owner.keyboardHideEvent = false;
                        owner.onShowKeyboard(keyboardHeight);
                    }
                }

                //klavye gizli durumda
                else
                {
                    //klavye daha önceden gizli değildi.
                    if(!owner.keyboardHideEvent)
                    {
                        owner.keyboardHideEvent = true;
                        owner.keyboardShowing = false;
                        owner.onHideKeyboard();
                    }
                }
            }
        }

        //çökme
        catch(Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}

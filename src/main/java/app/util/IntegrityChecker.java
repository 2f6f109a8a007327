/*
 * Sends a Play Integrity token request for an activity when a feature string allows it, and
 * otherwise tells the caller to continue at once. check() decides whether a request is needed. On
 * every path that sends none, errors included, it calls the CompletionListener directly.
 * requestIntegrityToken2() builds a time-stamped nonce from a decrypted value and hands the
 * listener to the success handler. The shared instance keeps an errorCode; once it is set, every
 * later check goes straight to the listener.
 */
package app.util;

import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.mobile.eris.activity.BaseActivity;

import app.call.ActionDispatcher;
import app.crypto.CipherConfig;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import app.util.AppGlobals.Resources2;

public final class IntegrityChecker
{
    public static final IntegrityChecker INSTANCE;
    /**
     * Stays null until Google Play services are found unavailable. Any non-null value turns later
     * requests off for the life of this instance.
     */
    public String errorCode = null;
    static
    {
        IntegrityChecker integrityChecker = new IntegrityChecker();
        INSTANCE = integrityChecker;
    }

    public final void check(BaseActivity baseActivity, String str, String str2, boolean z, CompletionListener completionListener)
    {
        try
        {
            if(!Resources2.isEmpty(str) && errorCode == null)
            {
                if(str.contains("UAI") || str.contains("UIA"))
                {
                    // With z true, only the "UIA" marker permits a request; with z false, either
                    // marker does.
                    if(!z || str.contains("UIA"))
                    {
                        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(baseActivity) == ConnectionResult.SUCCESS)
                        {
                            // The listener is not called here; it travels with the request to the
                            // success handler.
                            requestIntegrityToken2(baseActivity, str2, completionListener);
                        }
                        else
                        {
                            baseActivity.showToast("Google play is not available");
                            errorCode = "GOOGLE_PLAY_NOT_AVAILABLE";
                            completionListener.onComplete2();
                        }
                    }
                    else
                    {
                        completionListener.onComplete2();
                    }
                }
                else
                {
                    completionListener.onComplete2();
                }
            }
            else
            {
                completionListener.onComplete2();
            }
        }
        catch(Exception e)
        {
            CrashReporter.instance.report(e, true);
            completionListener.onComplete2();
        }
    }

    public final void requestIntegrityToken2(BaseActivity baseActivity, String str, CompletionListener completionListener) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // Example: a decrypted value "abc " is trimmed to "abc", gets the current milliseconds
        // appended, and is encoded as URL-safe Base64 without padding or line breaks, so each
        // request gets a different nonce. Decryption exceptions propagate to check(), which
        // reports them and calls the listener.
        String nonce = Base64.encodeToString((Resources2.decrypt(str, CipherConfig.key).trim() + DateUtils.currentTimeMillis()).getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

        IntegrityManagerFactory.create(baseActivity).requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).setNonce(nonce).build()).addOnSuccessListener(new ActionDispatcher(this, 2, completionListener, false)).addOnFailureListener(new PurchaseCallback(0));
    }
}

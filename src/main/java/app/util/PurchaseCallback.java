/*
 * One callback class serving many listener interfaces, with the constructor's type code choosing
 * the behaviour where a method has several cases. It handles failures of the integrity request,
 * Huawei purchase results and errors, broadcast track cancellation, and Google Play SKU detail
 * loading. Instances of types 11 and 21 are created lazily and cached in static fields. The Huawei
 * handlers share HuaweiPurchaseHelper.instance and show messages on its activity. Static helpers
 * read and apply the stored app language, name a language in its own locale, and scale WebRTC
 * track volume.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PickerCallback;
import com.mobile.eris.custom.OnValueChangeListener;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ProductPrice;

import app.base2.CancelListener;
import app.base2.SessionState;
import app.billing.BillingManager;
import app.billing.HuaweiPurchaseHelper;
import app.broadcast2.BroadcastController;
import app.broadcast2.TrackEntry;
import app.chat.image.FilterDialog;
import app.events.Observer;
import app.storage.ImageLoader;
import app.storage.VoidCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.webrtc.AudioTrack;
import app.util.AppGlobals.ActivityHelper;
import app.util.AppGlobals.Resources2;

public final class PurchaseCallback implements OnFailureListener, VoidCallback, PickerCallback, OnValueChangeListener, CancelListener, SkuDetailsResponseListener, Observer
{
    /**
     * Filled on the first call to getPurchaseInstance() with type 11; billingInstance likewise
     * holds the type 21 object from getBillingInstance().
     */
    public static PurchaseCallback purchaseInstance;
    public static PurchaseCallback sharedInstance;
    public static PurchaseCallback billingInstance;
    /**
     * Chooses the branch taken in onSuccess, onFailure and onCancel; methods with a single
     * behaviour ignore it.
     */
    public final int type;
    
    public PurchaseCallback(int type)
    {
        this.type = type;
    }
    
    /**
     * Reads the stored language with no system fallback, so when nothing is stored the app and JVM
     * locales stay as they are. Otherwise the code is saved on the application object, made the
     * JVM default and applied to the activity's resources. Errors are reported, not thrown.
     */
    public static void applyLocale(BaseActivity baseActivity)
    {
        try
        {
            String defaultLanguage = getDefaultLanguage(baseActivity, false);

            if(!Resources2.isEmpty(defaultLanguage))
            {
                ApplicationExt.getInstance().defaultLanguage = defaultLanguage;

                Locale locale = new Locale(defaultLanguage);
                Locale.setDefault(locale);

                ApplicationExt.getInstance().locale = locale;

                Resources resources = baseActivity.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();

                configuration.setLocale(locale);
                resources.updateConfiguration(configuration, displayMetrics);
            }
        }
        catch(Exception e)
        {
            CrashReporter.instance.report(e, true);
        }
    }
    
    /**
     * Converts a level on stream i into a WebRTC track volume: the level divided by the stream's
     * maximum, times the device's base volume. Example: level 5 of max 15 with base 1.0 gives
     * about 0.33. Negative results clamp to 0, a null track is ignored, and a disposed track is
     * left untouched.
     */
    public static void setTrackVolume(Context context, AudioTrack audioTrack, int i, double volume)
    {
        if(audioTrack != null)
        {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

            double scaledVolume = volume / (double) audioManager.getStreamMaxVolume(i) * SessionState.DEFAULT.settings.getDevice().getBaseVolume();
            double trackVolume = 0;

            if(scaledVolume < 0)
            {
                scaledVolume = 0;
            }

            // A full-level request on the voice call stream leaves the track muted
            if(i != AudioManager.STREAM_VOICE_CALL || volume != 1)
            {
                trackVolume = scaledVolume;
            }

            if(!audioTrack.isDisposed())
            {
                audioTrack.setVolume(trackVolume);
            }
        }
    }

    public static PurchaseCallback getBillingInstance()
    {
        if(billingInstance == null)
        {
            billingInstance = new PurchaseCallback(21);
        }
        return billingInstance;
    }
    
    /**
     * Prefers the image loader in MainActivity's preference holder when there is a current
     * activity; otherwise it opens a new ImageLoader on the given context. With check true, an
     * empty stored value falls back to the system locale's language, such as "en".
     */
    public static String getDefaultLanguage(Context context, boolean check)
    {
        String sb;

        if((MainActivity) ActivityHelper.getInstance().currentActivity != null && (ImageLoader) MainActivity.preferenceHolder.imageLoader != null)
        {
            ImageLoader imageLoader2 = (ImageLoader) MainActivity.preferenceHolder.imageLoader;
            sb = imageLoader2.getString("DEFAULT_LANGUAGE");
        }
        else
        {
            ImageLoader imageLoader3 = new ImageLoader(context);
            sb = imageLoader3.getString("DEFAULT_LANGUAGE");
        }

        if(check && Resources2.isEmpty(sb))
        {
            Locale locale = Locale.getDefault();
            sb = locale.getLanguage();
        }
        return sb;
    }
    
    /**
     * Names the language in itself with the first letter upper-cased for that locale, so "fr"
     * gives "Français". A tag whose display name is empty makes substring throw.
     */
    public static String getDisplayLanguage(String defaultLanguage)
    {
        Locale locale = Locale.forLanguageTag(defaultLanguage);
        String appLangName = locale.getDisplayName(locale);
        return appLangName.substring(0, 1).toUpperCase(locale) + appLangName.substring(1);
    }
    
    public static PurchaseCallback getPurchaseInstance()
    {
        if(purchaseInstance == null)
        {
            purchaseInstance = new PurchaseCallback(11);
        }
        return purchaseInstance;
    }

    @Override
    public void onSuccess()
    {
    }

    @Override
    public void onSuccess(Object o)
    {
        // Type 25 receives the result of a purchase-intent request; any other type receives the
        // owned-purchases query result.
        switch(type) {
            case 25:
            {
                // Purchase intent created: open the payment screen
                Result result = (PurchaseIntentResult) o;
                HuaweiPurchaseHelper helper = HuaweiPurchaseHelper.instance;
                try
                {
                    // A missing result or status ends the purchase flow through finishPurchase().
                    if(result == null)
                    {
                        helper.finishPurchase();
                    }
                    else
                    {
                        Status status = result.getStatus();
                        if(status == null)
                        {
                            helper.finishPurchase();
                        }
                        else if(status.hasResolution())
                        {
                            try
                            {
                                // Opens the payment screen on the helper's activity. The outcome
                                // comes back to that activity's result handler under request code
                                // 31.
                                status.startResolutionForResult(helper.activity, 31);
                            }
                            catch(Exception e)
                            {
                                CrashReporter.instance.report(e, true);
                                helper.finishPurchase();
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    CrashReporter.instance.report(e, true);
                    helper.finishPurchase();
                }
                break;
            }
            default:
            {
                // Owned purchases: consume the verified ones that are paid but not yet consumed
                OwnedPurchasesResult result = (OwnedPurchasesResult) o;
                HuaweiPurchaseHelper helper = HuaweiPurchaseHelper.instance;
                if(result != null)
                {
                    try
                    {
                        if(result.getInAppPurchaseDataList() != null)
                        {
                            for(int i = 0; i < result.getInAppPurchaseDataList().size(); i++)
                            {
                                String purchaseJson = (String) result.getInAppPurchaseDataList().get(i);
                                // Signatures are read at the same index as their purchase data, so
                                // the two lists must line up. Entries that fail verification are
                                // skipped without a report.
                                if(HuaweiPurchaseHelper.verifySignature(purchaseJson, (String) result.getInAppSignature().get(i)))
                                {
                                    InAppPurchaseData purchaseData = new InAppPurchaseData(purchaseJson);
                                    if(purchaseData.getPurchaseState() == 0 && purchaseData.getConsumptionState() == 0)
                                    {
                                        helper.consumeHuaweiPurchase(purchaseJson);
                                    }
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // One exception ends the loop, so later entries are not consumed in this
                        // pass.
                        CrashReporter.instance.report(e, true);
                    }
                }
                // Runs whether the result was null or an entry failed, closing the flow after the
                // query.
                helper.finishPurchase();
                break;
            }
        }
    }

    @Override
    public void openPicker()
    {
    }

    @Override
    public void onEmpty()
    {
    }

    @Override
    public void onFailure(Exception e)
    {
        // Type 0 is the integrity request's failure listener and only reports. Type 23 shows a
        // message and leaves the purchase flow open. Type 24 and every other type also call
        // finishPurchase().
        switch(type) {
            case 0:
                CrashReporter.instance.report(e, true);
                break;
            case 23:
            {
                HuaweiPurchaseHelper helper = HuaweiPurchaseHelper.instance;
                try
                {
                    if(e instanceof IapApiException)
                    {
                        // Status code 60050 gets a sign-in prompt; other Huawei codes show the
                        // SDK's message.
                        if(((IapApiException) e).getStatusCode() == 60050)
                        {
                            helper.activity.showMsg("Please sign in to the app with a HUAWEI ID.");
                        }
                        else
                        {
                            helper.activity.showMsg("HUAWEI Payment Error:" + e.getMessage());
                        }
                    }
                    else
                    {
                        helper.activity.showMsg(e.getMessage());
                    }
                }
                catch(Exception exception)
                {
                    CrashReporter.instance.report(exception, true);
                }
                break;
            }
            case 24:
            {
                HuaweiPurchaseHelper helper = HuaweiPurchaseHelper.instance;
                try
                {
                    if(e instanceof IapApiException)
                    {
                        int statusCode = ((IapApiException) e).getStatusCode();
                        // Example: status 123 with message "x" is shown as "error:123,x".
                        helper.activity.showMsg("error:" + statusCode + "," + e.getMessage());
                    }
                    else
                    {
                        helper.activity.showMsg(e.getMessage());
                    }
                }
                catch(Exception exception)
                {
                    CrashReporter.instance.report(exception, true);
                }
                // Called after the message attempt, even when showing the message threw.
                helper.finishPurchase();
                break;
            }
            default:
            {
                HuaweiPurchaseHelper helper = HuaweiPurchaseHelper.instance;
                try
                {
                    if(e instanceof IapApiException)
                    {
                        int statusCode = ((IapApiException) e).getStatusCode();
                        helper.activity.showMsg("error:" + statusCode + "," + e.getMessage());
                    }
                    else
                    {
                        helper.activity.showMsg(e.getMessage());
                    }
                }
                catch(Exception exception)
                {
                    CrashReporter.instance.report(exception, true);
                }
                helper.finishPurchase();
                break;
            }
        }
    }

    @Override
    public void onFailure()
    {
    }

    /**
     * Only stores the flag on FilterDialog (the value ChatPhotoController binds to its check box). The key is ignored and the result is always false.
     */
    @Override
    public boolean onValueChanged(String key, boolean selected)
    {
        FilterDialog.sDialogOpen = selected;
        return false;
    }

    @Override
    public void onCancel(long broadcastId)
    {
        switch(type) {
            case 19:
                try
                {
                    BroadcastController controller = BroadcastController.getInstance();
                    // Locks the controller, so the flag is set while other code that synchronizes
                    // on it is held off. The entries are looked up by broadcast id, and an unknown
                    // id changes nothing.
                    synchronized(controller)
                    {
                        TrackEntry entry = (TrackEntry) ((LongSparseArray) controller.entries).get(broadcastId);
                        if(entry != null)
                        {
                            entry.cancelled = true;
                        }
                    }
                }
                catch(Exception e)
                {
                    CrashReporter.instance.report(e, true);
                }
                break;
            default:
                try
                {
                    BroadcastController controller = BroadcastController.getInstance();
                    synchronized(controller)
                    {
                        TrackEntry entry = (TrackEntry) ((LongSparseArray) controller.entries).get(broadcastId);
                        if(entry != null)
                        {
                            entry.cancelled = true;
                        }
                    }
                }
                catch(Exception e)
                {
                    CrashReporter.instance.report(e, true);
                }
                break;
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
    {
        // A non-OK response or a null list delivers nothing to the activity; an empty list
        // delivers an empty result.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null)
        {
            try
            {
                ArrayList<ProductPrice> results = new ArrayList<>();

                for(SkuDetails skuDetails : skuDetailsList)
                {
                    // Each SKU becomes one ProductPrice. The SKU id is the key, the currency code
                    // the unit, the formatted price the price, and the description the display
                    // price. The title is copied as is, and the SkuDetails object is kept as the
                    // payload.
                    ProductPrice productPrice = new ProductPrice(0);
                    productPrice.setKey(skuDetails.getSku());
                    productPrice.setUnit(skuDetails.getPriceCurrencyCode());
                    productPrice.setPrice(skuDetails.getPrice());
                    productPrice.setTitle(skuDetails.getTitle());
                    productPrice.setDisplayPrice(skuDetails.getDescription());
                    productPrice.setPayload(skuDetails);

                    results.add(productPrice);
                }
                ((app.billing.PurchaseCallback) BillingManager.instance.activity).onProductsLoaded(results);
            }
            catch(Exception e)
            {
                CrashReporter.instance.report(e, true);
            }
        }
    }
}

/*
 * Adapter configuration that registers the bravotra ad network with MoPub. It reports a fixed
 * adapter version, network name and network SDK version, and it offers no bidding token.
 * Initialization calls BravotraSDK.init and then reports success to the listener straight away.
 */
package com.mopub.mobileads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravotra.android.BravotraSDK;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;

import java.util.Map;

public class BravoTraAdapterConfiguration extends BaseAdapterConfiguration {

    private static final String ADAPTER_NAME = BravoTraAdapterConfiguration.class.getSimpleName();
    private static final String ADAPTER_VERSION = "4.0.4.0";
    private static final String MOPUB_NETWORK_NAME = "bravotra";

    @NonNull
    @Override
    public String getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {
        // A null token means this adapter takes no part in token-based bidding.
        return null;
    }

    @NonNull
    @Override
    public String getMoPubNetworkName() {
        return MOPUB_NETWORK_NAME;
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        return "5.7.0";
    }

    @Override
    public void initializeNetwork(@NonNull Context context, @Nullable Map<String, String> networkConfiguration,
                                  @NonNull OnNetworkInitializationFinishedListener listener) {
        // networkConfiguration is ignored, and success is reported without waiting for any
        // callback from the SDK.
        BravotraSDK.init(context);
        listener.onNetworkInitializationFinished(BravoTraAdapterConfiguration.class, MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
    }
}

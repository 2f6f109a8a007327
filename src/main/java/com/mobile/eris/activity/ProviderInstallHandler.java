/*
 * Listens for the security provider install result from ProviderInstaller and ignores both
 * outcomes, including the failure error code and its intent.
 */
package com.mobile.eris.activity;

import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

public final class ProviderInstallHandler implements ProviderInstaller.ProviderInstallListener {

    @Override
    public final void onProviderInstalled() {

    }

    @Override
    public final void onProviderInstallFailed(int errorCode, Intent intent) {

    }
}

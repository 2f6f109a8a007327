/*
 * Lets a billing screen supply its prices and receive connection and SKU-detail callbacks from
 * ErisPay.
 */
package com.mobile.eris.androidpay;

import android.os.Bundle;

import com.mobile.eris.model.Price;

import java.util.List;

public interface IErisPriceList {
	List<Price> getPriceList();
	void onServiceConnected();
	void onPriceListAvailable(Bundle skuDetails) throws Exception;
}

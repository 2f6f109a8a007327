/*
 * Builds and handles the store's server requests through the PurchaseHandler hooks, keyed by
 * request code: 131 loads product prices, 132 opens a web payment, 133 fetches its outcome.
 * onPreExecute returns the request URL for a code and onPostExecute parses the matching response.
 * The fields carry state between calls: product must be set before code 133, since both hooks read
 * it, payResult keeps the payment URL and form fields from 132, and result is cleared when the
 * payment screen opens and added to the 133 request if set by then.
 */
package app.billing;

import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.base2.SessionState;
import app.storage.ImageLoader;

import android.content.Intent;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.WebPaymentActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Owner;
import com.mobile.eris.model.Params;
import com.mobile.eris.model.ProductPrice;
import com.mobile.eris.model.ServerResponse;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
  * @description Wrap Store requests
  */
public final class StoreRequest extends PurchaseHandler {
	public static final StoreRequest instance = new StoreRequest();

	/**
	 * Product being bought; code 133 sends its label and uses it to pick the coin or VIP branch.
	 */
	public ProductPrice product;
	public Params       payResult;
	/**
	 * Extra result text for code 133; reset to null whenever a web payment starts.
	 */
	public String       result;

	@Override
	public void onPostExecute(MainActivity activity, int code, ServerResponse response) throws JSONException {
		if (response != null && response.isSuccess()) {
			if (code == 131) {
				JSONObject responseObject = response.getJson();

				ProductPrice[] productPrices = null;
				if (!responseObject.isNull("data")) {
					Object data = responseObject.get("data");
					if (data instanceof JSONArray) {
						JSONArray array = (JSONArray) data;
						// An empty array leaves productPrices null; a single object instead of an
						// array becomes a one-element array, whose element is null when
						// AppUtils.isNull reports the value empty.
						if (array != null && array.length() > 0) {
							productPrices = new ProductPrice[array.length()];
							for (int i = 0; i < array.length(); i++) productPrices[i] = app.security.AppUtils.parseProduct((array.getJSONObject(i)));
						}
					} else productPrices = new ProductPrice[] { AppUtils.isNull(data) ? null : app.security.AppUtils.parseProduct((JSONObject) data) };
				}

				ArrayList<ProductPrice> products = new ArrayList<>();
				for (ProductPrice priceEntity : productPrices) products.add(priceEntity);

				if (this.activity instanceof PurchaseCallback) ((PurchaseCallback) this.activity).onProductsLoaded(products);
			} else if (code == 132) {
				JSONObject data = response.getJson().getJSONObject("data");

				Params entity = new Params(0);
				if (!data.isNull("payUrl")) entity.setName(data.getString("payUrl"));
				Object payObject = data.get("dataMap");
				if (payObject instanceof JSONObject) {
					// A TreeMap keeps the form fields sorted by key, each value read as a string,
					// so {"b":"2","a":"1"} becomes a=1, b=2.
					TreeMap params = new TreeMap();
					JSONObject paramsObject = (JSONObject) payObject;
					Iterator keys = paramsObject.keys();
					while (keys.hasNext()) {
						String key = (String) keys.next();
						params.put(key, paramsObject.getString(key));
					}
					entity.setParams(params);
				}

				this.payResult = entity;
				// Without a payUrl nothing opens and retryPending keeps its value; with one, the
				// flag is set and the old result cleared before the payment screen starts.
				if (payResult.getName() == null) return;
				else {
					retryPending = true;
					result = null;
					activity.startActivity(new Intent(activity, WebPaymentActivity.class));
				}
			} else if (code == 133) {
				JSONObject data = (JSONObject) response.getJson().get("data");
				Booking booking = new Booking();
				app.security.AppUtils.fillAccountFields(booking, data);
				// Only fields the server actually returned overwrite the account, so a partial
				// response keeps the existing meta, location, state or end time.
				if (booking.getMeta() != null) SessionState.DEFAULT.account.setMeta(booking.getMeta());
				if (booking.getLocation() != null) SessionState.DEFAULT.account.setLocation(booking.getLocation());
				if (!AppUtils.isEmpty(booking.getState())) SessionState.DEFAULT.account.setState(booking.getState());
				if (booking.getEndTime() != null) SessionState.DEFAULT.account.setEndTime(booking.getEndTime());

				try {
					if (product != null) {
						// Label C runs the coin handler and V the VIP handler; in both cases the
						// two stored records are then removed, and with LAST_PURCHASE_INFO gone
						// restorePurchases queries the store instead of resubmitting.
						if ("C".equals(product.getLabel()))
							onCoinsPurchased(product.getKey(), null);
						else if ("V".equals(product.getLabel())) onVipPurchased(product.getKey());
						((MainActivity) CallbackTask.getInstance().payload).getClass();
						((ImageLoader) MainActivity.holder.preferences).removeValue("OTHER_PROFILE_INFO");
						((MainActivity) CallbackTask.getInstance().payload).getClass();
						((ImageLoader) MainActivity.holder.preferences).removeValue("LAST_PURCHASE_INFO");
					}
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
			}
		}
	}

	@Override
	public String onPreExecute(MainActivity activity, int code, Object... args) {
		String query;
		Long serverTime = DateUtils.gmtNow();
		String spKey;
		try {
			// The key ties the account's booking id to the current GMT time, e.g. id 42 at time
			// 1000 encrypts "42-1000"; if encryption throws, the literal no-key is sent instead.
			spKey = AppUtils.encrypt(SessionState.DEFAULT.account.getBookingId() + "-" + serverTime, "uyKGoprs");
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
			spKey = "no-key";
		}

		String otherProfileQuery = buildOtherProfileQuery();
		if (AppUtils.isEmpty(otherProfileQuery)) otherProfileQuery = "";

		String currencyQuery = "";
		try {
			Currency currency;
			try {
				String region = SessionState.DEFAULT.account.getRegion();
				// The region code serves as both language and country, so "de" becomes
				// Locale("de", "DE") and yields EUR; a null or unknown region falls back to US
				// dollars.
				currency = Currency.getInstance(new Locale(region.toLowerCase(), region.toUpperCase()));
			} catch (Exception e) {
				CrashReporter.instance.reportSafely(e, true);
				currency = Currency.getInstance(Locale.US);
			}
			// The fragment ends with & so sp_key can follow directly; name and symbol come out in
			// the device's default locale.
			currencyQuery = "currencyCode=" + currency.getCurrencyCode() + "&currencyName=" + currency.getDisplayName() + "&currencySymbol=" + currency.getSymbol() + "&currencyFraction=" + currency.getDefaultFractionDigits() + "&";
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, false);
		}

		query = currencyQuery + "sp_key=" + spKey + "&sp_time=" + serverTime + otherProfileQuery;
		if (code == 131) {
			return AppUtils.getString(R.string.server_finance_loadstoreprices) + "?type=" + args[0] + "&lang=" + app.util.PurchaseCallback.getDefaultLanguage(activity, true) + "&countryCode=" + SessionState.DEFAULT.account.getRegion() + "&" + query;
		} else if (code == 132) {
			ProductPrice entity = (ProductPrice) args[0];
			return AppUtils.getString(R.string.server_finance_buystoreproduct) + "?productId=" + entity.getKey() + "&type=" + entity.getLabel() + "&currency=" + entity.getUnit() + "&value=" + entity.getPrice() + "&noDiscountValue=" + entity.getCurrency() + "&title=" + entity.getTitle() + "&description=" + entity.getDisplayPrice() + "&sp_token=" + entity.getExtra() + "&" + query;
		} else if (code == 133) {
			Owner metaObject = SessionState.DEFAULT.account.getMeta();
			int coins = (metaObject == null || metaObject.getCoins() == null) ? 0 : metaObject.getCoins();
			String vipType = SessionState.DEFAULT.account.getState();
			// Code 133 replaces the whole shared query, so it sends no currency or sp_key fields,
			// only the product label, the current coin count (0 when meta or coins is null), the
			// VIP state and the other-profile fragment.
			query = AppUtils.getString(R.string.server_finance_loadserviceresult) + "?webpay=true&type=" + product.getLabel() + "&prevCoins=" + coins + "&prevMembership=" + vipType + otherProfileQuery;
			if (result != null) query += "&result=" + result;
			return query;
		}
		return null;
	}
}

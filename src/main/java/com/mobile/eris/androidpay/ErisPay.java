/*
 * Runs in-app purchases through the Play billing service, bound over AIDL. bindService connects to
 * the service, buyProduct opens the purchase dialog, and handlePurchaseResult consumes the bought
 * item on a worker thread before asking the server, through the onPreExecute and onPostExecute
 * remote callbacks, to upgrade membership or add coins. A PURCHASE_PENDING flag and a
 * LAST_PURCHASE_INFO record in app storage let checkForUncompletedPayments rebind and replay
 * purchases that were paid for but not delivered. An optional other-profile record in storage
 * sends the payment to another member and makes the code notify them. A shared instance is created
 * eagerly, although the constructors are public.
 */
package com.mobile.eris.androidpay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.IInAppBillingService;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.SettingsLoader;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.ActivityRequests;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Price;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ErisPay implements IRemoteExecutor {

	/**
	 * Set only when the bound activity implements IErisPriceList. It receives the connect callback
	 * and the price results, and it supplies the prices used in the other-profile notification.
	 */
	IErisPriceList iErisPriceList;
	BaseActivity activity;
	
	/**
	 * Milliseconds to wait for onServiceConnected before runnable reports a failure.
	 */
	Long bindConnectPeriod = 10000l;
	boolean serviceConnected = false;
	
	Handler handler = new Handler();
	/**
	 * Posted by bindService after bindConnectPeriod. It shows the failure toast only if no
	 * connection has arrived by then, and onServiceConnected removes it once the service is
	 * connected.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			if (!serviceConnected && activity != null) {
				activity.hideProgressBar();
				activity.showToast("Your phone is unable to connect to billing service");
			}
		}
	};
	
	/**
	 * Null until onServiceConnected, and null again after a disconnect. buyProduct and
	 * getMemberPurchasedItems expect it to be set; a call made before the connection throws and is
	 * passed to ExceptionHandler.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;

	//Static, so purchase tokens already handled are kept across activities and threads
	static List<String> purchasedTokens = new ArrayList<>();
	
	/**
	 * Eagerly created shared instance, so fields such as mService and activity outlive a single
	 * screen.
	 */
	static ErisPay instance = new ErisPay();
	
	public static ErisPay getInstance() {
		return instance;
	}
	
	public ErisPay() {
		//Empty constructor
	}
	
	//Stores or clears the profile the payment is made for
	public ErisPay(Long otherProfileId,String otherProfileName) {
		// A null id removes any earlier other-profile record, so onPreExecute then adds no
		// other-profile parameters to the server URL.
		if (otherProfileId == null) {
			removeOtherProfileFromStorage();
		}
		else {
			addOtherProfileToStorage(otherProfileId, otherProfileName);
		}
	}
	
	/**
	 * Only builds the callback object; bindService calls this on every bind, so each bind gets a
	 * fresh connection.
	 */
	public void initService() {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
				serviceConnected = false;
				
				ActivityStateManager.getInstance().getCurrentActivity().showToast("Service Disconnected. Unable to conntect to billing service");
			}
			
			@Override
			public void onBindingDied(ComponentName name) {
				mService = null;
				serviceConnected = false;
				
				ActivityStateManager.getInstance().getCurrentActivity().showToast("Binding Died. Unable to conntect to billing service");
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				serviceConnected = true;
				
				// Wraps the binder in the AIDL proxy that every billing call in this class uses.
				mService = IInAppBillingService.Stub.asInterface(service);
				
				if (iErisPriceList != null) {
					iErisPriceList.onServiceConnected();
				}
				
				if (handler != null) {
					// Cancels the pending timeout so the failure toast is not shown after a
					// successful connect.
					handler.removeCallbacks(runnable);
				}

				// buyProduct leaves this flag at "true" until delivery, so reconnecting with the
				// flag set consumes and delivers any owned items.
				String purchasePending = (String) ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().get(AppStorageTypes.PURCHASE_PENDING);
				if ("true".equals(purchasePending)) {
					consumePurchasedButNotConsumedItems(activity);
				}
			}
		};
	}

	public void bindService(BaseActivity activity) {
		try {
			if (activity instanceof IErisPriceList) {
				iErisPriceList = (IErisPriceList) activity;
			}
			
			this.activity = activity;
			this.serviceConnected = false;
			
			// The timeout is armed before binding. If onServiceConnected does not arrive within
			// bindConnectPeriod, the runnable hides the progress bar and shows a toast.
			handler.postDelayed(runnable, bindConnectPeriod);
			
			// The package is set explicitly because Android 5.0 and later reject implicit intents
			// for bindService.
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
	
			initService();
			
			if (mServiceConn != null) {
				activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
			}
			else {
				activity.showToast("No billing service to bind");
			}
		}
		catch (Exception ex) {
			activity.showSnackBar(ex.getLocalizedMessage());
			ExceptionHandler.getInstance().handle(ex);
		}
	}
	
	/**
	 * Unbinds only the connection created by the latest initService. Unbinding a connection that
	 * is not bound throws, and the error is shown in a snack bar.
	 */
	public void unbindService(BaseActivity activity) {
		if (mServiceConn != null && activity != null) {
			try {
				activity.unbindService(mServiceConn);
			}
			catch (Exception ex) {
				activity.showSnackBar(ex.getLocalizedMessage());
				ExceptionHandler.getInstance().handle(ex);
			}
		}
	}
	
	private void removeOtherProfileFromStorage() {
		ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().remove(AppStorageTypes.OTHER_PROFILE_INFO);
	}
	
	private void addOtherProfileToStorage(Long otherProfileId,String otherProfileName) {
		// Stored as id and name joined by a bar: id 42 with name X gives "42|X", which
		// getOtherProfileParts splits again.
		ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(AppStorageTypes.OTHER_PROFILE_INFO, otherProfileId + "|" + otherProfileName);
	}

	private String[] getOtherProfileParts() {
		String otherProfileInfo = (String) ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().get(AppStorageTypes.OTHER_PROFILE_INFO);
		if (!StringUtil.isEmpty(otherProfileInfo)) {
			// split takes a regex, so the bar is escaped. A name that itself contains a bar yields
			// more than two parts, and only the first two are read.
			String[] parts = otherProfileInfo.split("\\|");
			return parts;
		}
		
		return null;
	}

	/**
	 * Builds the suffix appended to the server URLs in onPreExecute, e.g.
	 * "&otherProfileId=42&otherProfileName=X". Returns null when no record exists.
	 */
	private String getOtherProfileInfo() {
		String[] parts = getOtherProfileParts();

		if (parts != null) {
			return ("&otherProfileId=" + parts[0] + "&otherProfileName=" + parts[1]);
		}
		
		return null;
	}

	/**
	 * Opens the Play purchase dialog for productName. The platform returns the result to the
	 * activity's onActivityResult under requestCode, which handlePurchaseResult accepts for the
	 * VIP and coin codes.
	 */
	public void buyProduct(BaseActivity activity,int requestCode,String productName) throws Exception {
		try {
			// Every later step needs the main activity's storage and client, so if either is
			// missing the method stops before any billing call.
			if (ActivityUtil.getInstance().getMainActivity() == null
					|| ActivityUtil.getInstance().getMainActivity().getDelegator() == null
					|| ActivityUtil.getInstance().getMainActivity().getDelegator().getClient() == null
					|| ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage() == null) {
				activity.showSnackBar("Your session has been expired.Please restart application");
				
				return;
			}
			
			// Arguments are billing API version 3, this app's package, the SKU, the in-app item
			// type, and the current user id as the developer payload.
			Bundle buyIntentBundle = mService.getBuyIntent(
					3, 
					activity.getPackageName(), 
					productName, 
					"inapp", 
					String.valueOf(UserData.getInstance().getUser().getId()));
			
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			
			if (pendingIntent != null) {
				//Store transaction as pending,since we will bind service again if it is killed
				ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(AppStorageTypes.PURCHASE_PENDING, "true");
	
				// The request code chooses the follow-up later: the VIP code leads to
				// makeMemberVip and the coin code leads to topUpCoins.
				activity.startIntentSenderForResult (
						pendingIntent.getIntentSender(), 
						requestCode, 
						new Intent(), 
						Integer.valueOf(0), 
						Integer.valueOf(0), 
						Integer.valueOf(0));
				
				activity.showSnackBar(StringUtil.getString(R.string.payment_completion_warning), 5000);
			}
			else {
				activity.showSnackBar("Empty pending intent");
				// Without a buy intent, items that are already owned but not consumed are consumed
				// and delivered instead.
				consumePurchasedButNotConsumedItems(activity);
			}
		}
		catch(Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
	}
	
	/**
	 * Consumes on a new thread because billing service calls block. Looper.prepare lets showToast
	 * work from that thread, and Looper.loop then keeps the thread running.
	 */
	public void consumePurchase(final BaseActivity activity,final String purchaseToken) {
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						Looper.prepare();
						
						if (mService != null) {
							mService.consumePurchase(3, activity.getPackageName(), purchaseToken);
						}
						else {
							activity.showToast("No service to consume purchase");
						}
						
						Looper.loop();
					}
					catch (Exception ex) {
						ExceptionHandler.getInstance().handle(ex);
					}
				}
			}).start();
		}
		catch (Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
	}
	
	//Consumption and activating service should go together
	public void consumePurchaseAndActivateService(final BaseActivity activity,final String purchaseToken,final String productId,final String orderId,final int requestCode) {
		// Delivery happens only after a successful consume (response 0). The purchase is recorded
		// in LAST_PURCHASE_INFO first, so checkForUncompletedPayments can replay the server call
		// if it is lost. requestCode then chooses the server action.
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						Looper.prepare();
						
						if (mService != null) {
							int response = mService.consumePurchase(3, activity.getPackageName(), purchaseToken);
							
							if (response == 0) {
								// The format is requestCode|productId|token|orderId, which
								// completeLastPayment reads back; e.g. productId "vip_1", token
								// "tok" and order "ord" give "<code>|vip_1|tok|ord".
								String lastPurchaseInfo = requestCode + "|" + productId + "|" + purchaseToken + "|" + orderId;
								ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(AppStorageTypes.LAST_PURCHASE_INFO, lastPurchaseInfo);
								
								// A code other than the two payment codes consumes the item
								// without any server call, but the pending flag is still cleared.
								if (requestCode == ActivityRequests.VIP_PAYMENT_REQUEST_CODE) {
									makeMemberVip(productId,purchaseToken,orderId);
								}
								else if (requestCode == ActivityRequests.TOPUP_COINS_PAYMENT_REQUEST_CODE) {
									topUpCoins(productId,purchaseToken,orderId);
								}
								
								//Update purchase related values
								ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(AppStorageTypes.PURCHASE_PENDING, "false");
							}
							else {
								activity.showSnackBar("Purchase is unsuccessful.Product could not be consumed.");
							}
						}
						else {
							activity.showSnackBar("No service to consume purchase");
						}
						
						Looper.loop();
					}
					catch (Exception ex) {
						ExceptionHandler.getInstance().handle(ex);
					}
				}
			}).start();
		}
		catch (Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
	}
	
	/**
	 * Returns the JSON strings of the owned in-app items, or null when the call throws or the
	 * response code is not 0. The continuation token is null, so only the first page is read.
	 */
	private ArrayList<String> getMemberPurchasedItems(BaseActivity activity) {
		ArrayList<String> ownedItems = null;
		
		try {
			Bundle ownedItemsBundle = mService.getPurchases(3, activity.getPackageName(), "inapp", null);
			
			if (ownedItemsBundle.getInt("RESPONSE_CODE") == 0) {
				ownedItems = ownedItemsBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			}
		}
		catch (Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
		
		return ownedItems;
	}
	
	/**
	 * Recovers items that were paid for but not consumed. Each owned item in purchased state that
	 * has all three ids is consumed and delivered, with the SKU deciding between coins and VIP.
	 * The pending flag is cleared here only when no owned item is in purchased state; otherwise
	 * consumePurchaseAndActivateService clears it after a successful consume.
	 */
	public void consumePurchasedButNotConsumedItems(final BaseActivity activity) {
		try {
			ArrayList<String> ownedItems = getMemberPurchasedItems(activity);

			if (ownedItems != null && ownedItems.size() > 0) {
				boolean nonPaymentActivityForceClose = false;
				
				for (String ownedItemJson : ownedItems) {
					JSONObject itemObject = new JSONObject(ownedItemJson);
					String purchaseToken = itemObject.getString("purchaseToken");
					String orderId = itemObject.getString("orderId");
					String productId = itemObject.getString("productId");
					
					int purchaseState = itemObject.getInt("purchaseState");
					
					//0 means purchased
					if (purchaseState == 0) {
						// Set for any purchased item, even one whose ids are empty, which leaves
						// PURCHASE_PENDING unchanged below.
						nonPaymentActivityForceClose = true;

						if (!StringUtil.isEmpty(productId) && !StringUtil.isEmpty(orderId) && !StringUtil.isEmpty(purchaseToken)) {
							activity.showSnackBar("Your previous payment has not been completed. It is completing now...");
							
							// Any SKU that contains "coin", e.g. "coins_100", is treated as a coin
							// top-up; every other SKU is treated as VIP.
							int requestCode = productId.contains("coin") ? ActivityRequests.TOPUP_COINS_PAYMENT_REQUEST_CODE : ActivityRequests.VIP_PAYMENT_REQUEST_CODE;

							//Consume and complete all
							consumePurchaseAndActivateService(activity, purchaseToken, productId, orderId, requestCode);
						}
					}
				}
				
				// Outside the payment screens the binding exists only for this recovery, so it is
				// released after a delay. On payment screens it stays bound.
				if (!isPaymentActivity(activity)) {
					//Give 10 sec to complete the process
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							unbindService(activity);
						}
					}, 10000);
				}
				
				if (!nonPaymentActivityForceClose) {
					//Reset payment pending
					ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(AppStorageTypes.PURCHASE_PENDING, "false");
				}
			}
			else {
				ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(AppStorageTypes.PURCHASE_PENDING, "false");
			}
		}
		catch (Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
	}

	/**
	 * Compares exact class names, so subclasses of TopUpCoinsActivity or VipActivity do not count
	 * as payment screens.
	 */
	private boolean isPaymentActivity(BaseActivity activity) {
		boolean rv = false;
		
		if (activity != null) {
			if (activity.getClass().getName().equals(TopUpCoinsActivity.class.getName()) || 
		    	activity.getClass().getName().equals(VipActivity.class.getName())) {
				rv = true;
			}
		}
		
		return rv;
	}
	
	/**
	 * Runs only for a logged-in user and has two recovery steps. It rebinds when a purchase is
	 * still pending, and the connect callback then consumes the owned items. It also replays the
	 * server call for a recorded last purchase, which onPostExecute clears afterwards.
	 */
	public void checkForUncompletedPayments(BaseActivity activity) {
		try {
			if (UserData.getInstance().getUser() != null) {
				String purchasePending = (String) ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().get(AppStorageTypes.PURCHASE_PENDING);
				if ("true".equals(purchasePending)) {
					if (!isPaymentActivity(activity)) {
						bindService(activity);
					}
				}
				
				//Check for last purchase and complete it again
				String lastPurchaseInfo = (String) ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().get(AppStorageTypes.LAST_PURCHASE_INFO);
				if (!StringUtil.isEmpty(lastPurchaseInfo)) {
					completeLastPayment(lastPurchaseInfo);
				}
			}
		}
		catch (Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
	}
	
	private void completeLastPayment(String lastPurchaseInfo) {
		// Expects the four-part format written in consumePurchaseAndActivateService. A value with
		// fewer parts throws, and checkForUncompletedPayments passes the exception to
		// ExceptionHandler.
		String[] parts = lastPurchaseInfo.split("\\|");
		int requestCode = Integer.parseInt(parts[0]);
		final String productId = parts[1];
		final String purchaseToken = parts[2];
		final String orderId = parts[3];
		
		if (requestCode == ActivityRequests.VIP_PAYMENT_REQUEST_CODE) {
			makeMemberVip(productId, purchaseToken, orderId);
		}
		else if (requestCode == ActivityRequests.TOPUP_COINS_PAYMENT_REQUEST_CODE) {
			topUpCoins(productId, purchaseToken, orderId);
		}
	}
	
	/**
	 * Queries SKU details off the main thread. The result goes to the IErisPriceList captured by
	 * bindService, so the connection must already be established before this call.
	 */
	public void fetchProductList(BaseActivity activity,ArrayList<String> skuKeyList) {
		Bundle itemDetailBundle = new Bundle();
		itemDetailBundle.putStringArrayList("ITEM_ID_LIST", skuKeyList);
		
		ProductList productList = new ProductList();
		// executeOnExecutor exists only from API 11, so older versions fall back to execute.
		if (Build.VERSION.SDK_INT >= 11) {
			productList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, itemDetailBundle, mService, iErisPriceList);
		}
		else {
			productList.execute(itemDetailBundle, mService, iErisPriceList);
		}
	}
	
	/**
	 * Parameters are read by position: the request bundle, the billing service, then the listener.
	 */
	public class ProductList extends AsyncTask<Object, String, Bundle> {
		 
		IErisPriceList priceList;
		
		@Override
		protected Bundle doInBackground(Object... params) {
			try {
				Bundle itemDetailBundle = (Bundle) params[0];
				IInAppBillingService mService = (IInAppBillingService) params[1];
				priceList = (IErisPriceList) params[2];
				
				// Returns the raw bundle, or null when the call throws. The listener receives null
				// in that case.
				Bundle skuDetails = mService.getSkuDetails(3, ActivityStateManager.getInstance().getCurrentActivity().getPackageName(), "inapp", itemDetailBundle);
				return skuDetails;
			}
			catch (Throwable t) {
				ExceptionHandler.getInstance().handle(t);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(final Bundle skuDetails) {
			try {
				ActivityStateManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							priceList.onPriceListAvailable(skuDetails);
							ActivityStateManager.getInstance().getCurrentActivity().hideProgressBar();
						}
						catch (Exception ex) {
							ExceptionHandler.getInstance().handle(ex);
						}
					}
				});
			}
			catch (Throwable t) {
				ExceptionHandler.getInstance().handle(t);
			}
		}
	}

	/**
	 * The server call is asynchronous. onPreExecute builds its URL from these three values, and
	 * onPostExecute handles the response.
	 */
	public void makeMemberVip(String productId,String purchaseToken,String orderId) {
		try {
			ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this,RemoteActionTypes.UPGRADE_MEMBERSHIP, productId, purchaseToken, orderId);				
		}
		catch (Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
	}
	
	public void topUpCoins(String productId,String purchaseToken,String orderId) {
		try {
			ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this,RemoteActionTypes.TOP_UP_COINS, productId, purchaseToken, orderId);
		}
		catch (Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
	}

	/**
	 * Handles the purchase result for the VIP and coin request codes when data is present. A
	 * successful purchase with an unseen token is consumed and delivered, and purchasedTokens
	 * stops the same token being delivered twice. Response code 7 triggers recovery of owned
	 * items. Whenever no new token is started, the pending flag is reset.
	 */
	public void handlePurchaseResult(BaseActivity activity,int requestCode, int resultCode, Intent data) {
		try {
			if ((requestCode == ActivityRequests.VIP_PAYMENT_REQUEST_CODE || requestCode == ActivityRequests.TOPUP_COINS_PAYMENT_REQUEST_CODE) && data != null) {
				boolean concurrentPurchase = false;
				
				int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				data.getStringExtra("INAPP_DATA_SIGNATURE");
				
				if (resultCode == Activity.RESULT_OK) {
					try {
						if (responseCode == 0) {
							JSONObject jo = new JSONObject(purchaseData);
							String productId = jo.getString("productId");
							String purchaseToken = jo.getString("purchaseToken");
							String orderId = jo.getString("orderId");
							
							//Skip tokens that were already handled
							if (!purchasedTokens.contains(purchaseToken)) {
								// Set once a consume has started, so the worker thread clears
								// PURCHASE_PENDING itself after success instead of this method.
								concurrentPurchase = true;

								consumePurchaseAndActivateService(activity, purchaseToken, productId, orderId, requestCode);
								purchasedTokens.add(purchaseToken);
							}
						}
						else if (responseCode == 7) {
							activity.showToast(StringUtil.getString(R.string.account_vip_retry));
							consumePurchasedButNotConsumedItems(activity);
						}
					}
					catch(Exception ex) {
						ExceptionHandler.getInstance().handle(ex);
					}
				}

				if (!concurrentPurchase) {
					//Reset payment pending
					ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(AppStorageTypes.PURCHASE_PENDING, "false");
				}
			}
		}
		catch (Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
	}
	
	/**
	 * Asks whether to leave the screen while a payment is in progress. Yes finishes the activity,
	 * and No only closes the dialog. Nothing is shown if the activity is already finishing.
	 */
	public void checkForActivityFinish(final BaseActivity activity) {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity); 
			dialogBuilder.setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dialog, int which) {
			    		dialog.dismiss();
			    		activity.finish();
			    	}
				})
				
			    .setNegativeButton(StringUtil.getString(R.string.general_no), new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dialog, int which) {
			    		dialog.dismiss();
			    	}
			    });
			
			if (!activity.isFinishing()) {
				AlertDialog dialog = dialogBuilder.setTitle(StringUtil.getString(R.string.general_warning)).setMessage(StringUtil.getString(R.string.payment_warning_inprogress)).create();
				dialog.show();
			}
		}
		catch (Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
	}
	
	/**
	 * Returns true when an other-profile record exists; the callers then skip refreshing the
	 * current user's own data. actionType "C" (coins) or "V" (VIP) selects the messages. For those
	 * types the method shows a toast and sends a status message to the other profile over the web
	 * socket. The message includes the price description (VIP) or title (coins), looked up by
	 * product id in the listener's price list and left empty when no match is found.
	 */
	private boolean wasPaymentForOtherPerson(Object input,String actionType) {
		boolean paymentForOtherPerson = false;
		
		String[] otherProfileParts = getOtherProfileParts();
		
		if (otherProfileParts != null) {
			paymentForOtherPerson = true;
			
			String otherPersonName = otherProfileParts[1];
			
			String resultStr = null;
			boolean vipResult = "V".equals(actionType);
			boolean coinResult = "C".equals(actionType);
			
			if (vipResult) {
				resultStr = StringUtil.getString(R.string.payment_otherprofile_vip_result,new Object[]{otherPersonName,otherPersonName});
			}
			else if (coinResult) {
				resultStr = StringUtil.getString(R.string.payment_otherprofile_coins_result,new Object[]{otherPersonName,otherPersonName});
			}
			
			if (resultStr != null) {
				//Show toast for the chosen profile
				ActivityStateManager.getInstance().getCurrentActivity().showToast(resultStr, 10000);
				
				//Send notification to other profile
				Long otherProfileId = Long.parseLong(otherProfileParts[0]);
				String productId = input == null ? null : input.toString();
				String transactionDescription = "";
				String paymentAmount = "";
				
				if (!StringUtil.isEmpty(productId) && iErisPriceList != null && iErisPriceList.getPriceList() != null && iErisPriceList.getPriceList().size() > 0) {
					for (Price price:iErisPriceList.getPriceList()) {
						if (productId.equals(price.getProductId())) {
							transactionDescription = price.getDescription();
							paymentAmount = price.getTitle();
							break;
						}
					}
				}
				
				String receivedStr = null;
				
				if (vipResult) {
					receivedStr = StringUtil.getString(R.string.payment_otherprofile_vip_received,new Object[]{otherPersonName,transactionDescription});
				}
				else if (coinResult) {
					receivedStr = StringUtil.getString(R.string.payment_otherprofile_coins_received,new Object[]{otherPersonName,paymentAmount});
				}
				
				if (receivedStr != null) {
					//61 is the payment update message type
					ActivityUtil.getInstance().getMainActivity().getWebSocket().sendStatus(otherProfileId, receivedStr, Integer.valueOf(61));
				}
			}
		}
		
		return paymentForOtherPerson;
	}
	
	/**
	 * Builds the request URL from a string resource and the inputs in the order productId, token,
	 * orderId. For example, TOP_UP_COINS with "c1", "t", "o" gives "<topup
	 * url>?productId=c1&type=coin&token=t&orderId=o" plus the other-profile suffix. Other action
	 * types return null.
	 */
	@Override
	public String onPreExecute(MainActivity activity, int actionType,
			Object... input) throws Exception {
		String rv = null;
		
		String otherProfileInfo = getOtherProfileInfo();
		if (StringUtil.isEmpty(otherProfileInfo)) {
			otherProfileInfo = "";
		}
		
		if (actionType == RemoteActionTypes.DOWNGRADE_MEMBERSHIP) {
			rv = StringUtil.getString(R.string.server_profile_downgrade) + "?type=vip" + otherProfileInfo;
		}
		else if (actionType == RemoteActionTypes.TOP_UP_COINS) {
			rv = StringUtil.getString(R.string.server_finance_topupcoins) + "?productId=" + input[0] + "&type=coin&token=" + input[1] + "&orderId=" + input[2] + otherProfileInfo;
		}
		else if (actionType == RemoteActionTypes.UPGRADE_MEMBERSHIP) {
			rv = StringUtil.getString(R.string.server_profile_upgrade) + "?productId=" + input[0] + "&type=vip&token=" + input[1] + "&orderId=" + input[2] + otherProfileInfo;
		}
		
		return rv;
	}

	/**
	 * Runs after the server responds. On success it closes the payment screens. For coins it
	 * updates the user's coin balance and opens the account tab unless a live broadcast is on the
	 * stack; for VIP it reloads the navigation view. Both happen only when the payment was not for
	 * another profile.
	 */
	@Override
	public void onPostExecute(MainActivity activity, int actionType,
			RemoteResult result) throws Exception {
		if (result != null && result.isSuccessful()) {
			if (actionType == RemoteActionTypes.DOWNGRADE_MEMBERSHIP) {
				activity.loadNavigationView();
			}
			
			if (actionType == RemoteActionTypes.TOP_UP_COINS) {
				//Close update user and topup activities
				BaseActivity updateActivity = ActivityStateManager.getInstance().getActivityFromStack(UpdateUserActivity.class);
				BaseActivity topupActivity = ActivityStateManager.getInstance().getActivityFromStack(TopUpCoinsActivity.class);
				
				if (updateActivity != null) {
					updateActivity.finish();
				}
				
				if (topupActivity != null) {
					topupActivity.finish();
				}
				
				if (!wasPaymentForOtherPerson(result.getInputParams()[0],"C")) {
					if (result.getJson() != null && result.getJson().getJSONObject("data") != null) {
						UserData.getInstance().getUser().setCoin(JSONToModel.getInstance().toCoin(result.getJson().getJSONObject("data")));
					}
					
					//Start update user activity on the account tab
					if (ActivityStateManager.getInstance().getActivityFromStack(LiveVideoBroadcastActivity.class) == null) {
						Intent updateUserActivityIntent = new Intent(activity.getApplicationContext(),UpdateUserActivity.class);
						updateUserActivityIntent.putExtra("activeTabIndex", SettingsLoader.accountTabIndex);
						activity.startActivity(updateUserActivityIntent);
					}
				}
			}
			
			if (actionType == RemoteActionTypes.UPGRADE_MEMBERSHIP && result != null && result.isSuccessful()) {
				//Close vipactivity
				BaseActivity activityToFinish = ActivityStateManager.getInstance().getActivityFromStack(VipActivity.class);
				if (activityToFinish != null) {
					activityToFinish.finish();
				}
				
				if (!wasPaymentForOtherPerson(result.getInputParams()[0],"V")) {
					//Reload navigation view
					activity.loadNavigationView();
				}
			}
		}
		
		// Cleared after a failure too, so checkForUncompletedPayments does not replay a failed
		// server call.
		if (actionType == RemoteActionTypes.UPGRADE_MEMBERSHIP || actionType == RemoteActionTypes.TOP_UP_COINS) {
			//Always clear last purchase info
			ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().remove(AppStorageTypes.LAST_PURCHASE_INFO);
		}
	}
}

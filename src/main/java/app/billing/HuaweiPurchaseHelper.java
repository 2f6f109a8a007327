/*
 * Handles Huawei IAP purchase data: verifySignature checks signed purchase JSON against an RSA
 * public key, consumeHuaweiPurchase parses that JSON and asks the IAP client to consume it,
 * sending success and failure to separate handlers, and finishPurchase clears the inherited
 * retryPending flag and notifies the activity.
 */
package app.billing;

import app.call.ActionDispatcher;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;

import android.util.Base64;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.InAppPurchaseData;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;

public final class HuaweiPurchaseHelper extends PurchaseHandler {
	public static final HuaweiPurchaseHelper instance = new HuaweiPurchaseHelper();

	public static boolean verifySignature(String signedData, String signature) {
		if (signedData == null || signature == null) return false;

		try {
			// The key is held encrypted, decrypted with AppUtils.decrypt, Base64-decoded and read
			// as an X.509 public key; it is rebuilt on every call.
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(AppUtils.decrypt("q4ASJ/FhEfUXM/lpvOhN4Ue5HI3BUyvWvIjNhsPwo+OpDX/45+Q5gg/BNT+IrKNaQxE+L2wtX7+Obxzjmng5biKF6vWb3eV5XLWzSYZ2RDX00UfpyD8FueLfe6UpveXo2DAJMNlKBsfcJN93RoLjR+Q2xL0boYPiazv+bgJ/dOxJ9Awr0IQMaG50cYzqPcG+hIz3MDRxcE8fHmkNK2ExijLtp/Oir9vyfls/FbT6og7+v/1IQ0AZZPMzQRxZ9/hfzfCisKOmUhc10i0uGWYyrV+L+KWWn2RG6FoKUzkdtMBrC+sxzjvhiCYt3qNsRmgA9JCz1BcZAwW8J6fIbqwLTlzA/1q6lfhF75p+DbPVhDNIA3MtJD+Zc+JLVImZojCYV6EQ0aGp2JHsTU+CRosxoNL3PjiJXw+o/7rlRjtgdrmsHPIKz33XVe7NAB1jmnKzC7/HqRg5jWKkO/U5E+84VUV6ilpFHsIL6Py+h6wnx/c/aWryplkC+GW39HmJiKqItQaEa4DBTryDCxMg6QjawhxvH3mRJ8cJcQzM1O97yErapGOAr8HnDSxk1jrg5+IT/JH3ar6HIxU19mlVgABT4KwB1LFs1CaQTNKo8Ef5xusTf+g85P7M/0hsP3Oy+B0hIeTGG4AqkIwdz4u4/cYiS0PTXpg5L8xn7zj/XSkNjixbatNkoxOCRsQxJOg7jGukQhRQVHi0kz/XvFBJJuPMHSpmDkpllIwB7upb4XQO3dxSHS7B7rZbYw==", "uyKGoprs"), Base64.DEFAULT)));
			Signature signature1 = Signature.getInstance("SHA256WithRSA");
			signature1.initVerify(publicKey);
			// The signature covers the UTF-8 bytes of the purchase JSON, and the signature itself
			// arrives Base64-encoded.
			signature1.update(signedData.getBytes("utf-8"));

			return signature1.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Any failure, such as bad Base64 or a malformed key, is reported and yields false, as
			// do null arguments.
			CrashReporter.instance.reportSafely(e, true);
		}

		return false;
	}

	public void consumeHuaweiPurchase(String signedData) throws JSONException {
		IapClient client = Iap.getIapClient(activity);
		// Throws JSONException to the caller when signedData is not valid purchase JSON, before
		// any request is sent.
		InAppPurchaseData purchaseData = new InAppPurchaseData(signedData);
		ConsumeOwnedPurchaseReq request = new ConsumeOwnedPurchaseReq();
		request.setPurchaseToken(purchaseData.getPurchaseToken());
		client.consumeOwnedPurchase(request)
		      .addOnSuccessListener((app.task.Observer) new ActionDispatcher(this, 17, purchaseData, false))
		      .addOnFailureListener(new ImageLoader(this, 28));
	}

	public void finishPurchase() {
		try {
			// Cleared before notifying, so the callback already sees no purchase pending.
			retryPending = false;
			if (activity instanceof PurchaseCallback) ((PurchaseCallback) activity).onPurchaseFinished();
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}
}

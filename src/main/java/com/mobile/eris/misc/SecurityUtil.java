/*
 * Encrypts a string with DES under a key made from the caller's key plus a fixed suffix, returning
 * Base64 text, and decrypt reverses it. Both directions build a fresh Cipher through getCipher, so
 * decrypt needs the same key as encrypt.
 */
package com.mobile.eris.misc;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SecurityUtil 
{
	public static String encrypt(String username, String key) throws Exception
	{
		Cipher cipher = getCipher(key, Cipher.ENCRYPT_MODE);

	    byte[] utf8 = username.getBytes("UTF8");
	    byte[] enc = cipher.doFinal(utf8);
	    return Base64.encodeToString(enc, Base64.DEFAULT);
	}
	
	public static String decrypt(String data, String key) throws Exception
	{
	    byte[] utf8 = Base64.decode(data, Base64.DEFAULT);

		Cipher cipher = getCipher(key, Cipher.DECRYPT_MODE);
	    byte[] dec = cipher.doFinal(utf8);
	    return new String(dec, "UTF8");
	}

	private static Cipher getCipher(String key, int mode) throws Exception
	{
		String keyMix = key + "MDc5X";
		
		// DESKeySpec uses only the first 8 bytes of the UTF-8 key material and throws if there are
		// fewer than 8.
		DESKeySpec keySpec = new DESKeySpec(keyMix.getBytes("UTF8"));
	    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	    SecretKey secretKey = keyFactory.generateSecret(keySpec);
	    
	    Cipher cipher = Cipher.getInstance("DES");
	    cipher.init(mode, secretKey);
	    return cipher;
	}
}

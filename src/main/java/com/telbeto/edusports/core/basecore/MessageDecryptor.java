package com.telbeto.edusports.core.basecore;

import android.util.Base64;

import com.telbeto.edusports.core.ChannelDatabase;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the body of a message sent encrypted (isenc 1) with the key the server last gave
 * (ENC_SETTINGS: keyid, method as a javax.crypto transformation, enckey in Base64). Text and key
 * are Base64; a mode with an IV carries it in the first block of the text.
 */
class MessageDecryptor {

	String decrypt(String cipherText, long messageId) throws Exception {
		ChannelDatabase database = new ChannelDatabase(AppCore.AppState);
		String keyId = database.getSetting("enc.keyid");
		String key = database.getSetting("enc." + keyId + ".key");
		if (cipherText == null || key.isEmpty()) {
			return null;
		}
		String method = database.getSetting("enc." + keyId + ".method");
		String transformation = method.isEmpty() ? "AES" : method;
		byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
		SecretKeySpec spec = new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), transformation.split("/")[0]);
		Cipher cipher = Cipher.getInstance(transformation);
		if (transformation.contains("/") && !transformation.contains("/ECB/")) {
			int n = cipher.getBlockSize();
			cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(Arrays.copyOf(data, n)));
			data = Arrays.copyOfRange(data, n, data.length);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, spec);
		}
		return new String(cipher.doFinal(data), "UTF-8");
	}
}

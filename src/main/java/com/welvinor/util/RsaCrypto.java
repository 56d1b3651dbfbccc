package com.welvinor.util;

import android.content.Context;
import android.util.Base64;

import com.welvinor.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with the key pair the app ships for its consumer key. Text is encrypted
 * with the public key and decrypted with the private key, in blocks the key size allows (key
 * bytes - 11 of plain text, key bytes of cipher text), and carried as Base64 without line breaks.
 */
public class RsaCrypto extends CryptoBase {
	private static final String TAG = "RsaCrypto";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	private PublicKey publicKey;
	private PrivateKey privateKey;
	private int keyBytes;

	/**
	 * Opens the PKCS12 key store "<consumerKey>.p12" in the app's assets with consumerSecret as
	 * password and takes the key pair under the alias consumerKey. Returns false when it cannot.
	 */
	public boolean loadKeyStore(Context context, String consumerKey, String consumerSecret) {
		try {
			char[] password = consumerSecret.toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			InputStream in = context.getAssets().open(consumerKey + ".p12");
			try {
				keyStore.load(in, password);
			} finally {
				in.close();
			}
			privateKey = (PrivateKey) keyStore.getKey(consumerKey, password);
			publicKey = keyStore.getCertificate(consumerKey).getPublicKey();
			keyBytes = (((RSAKey) publicKey).getModulus().bitLength() + 7) / 8;
			return privateKey != null;
		} catch (Exception e) {
			Logger.debugWithThrowable(TAG, "no key pair for " + consumerKey, e);
			return false;
		}
	}

	@Override
	public String encrypt(String text) {
		try {
			byte[] data = run(Cipher.ENCRYPT_MODE, publicKey, text.getBytes("UTF-8"), keyBytes - 11);
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "encrypt failed", e);
			return null;
		}
	}

	@Override
	public String decrypt(String text) {
		try {
			byte[] data = run(Cipher.DECRYPT_MODE, privateKey, Base64.decode(text, Base64.NO_WRAP), keyBytes);
			return new String(data, "UTF-8");
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "decrypt failed", e);
			return null;
		}
	}

	private static byte[] run(int mode, Key key, byte[] input, int blockSize) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < input.length; i += blockSize) {
			byte[] block = cipher.doFinal(input, i, Math.min(blockSize, input.length - i));
			out.write(block, 0, block.length);
		}
		return out.toByteArray();
	}
}

package com.welvinor.util;

/**
 * Turns request bodies into cipher text and replies back into plain text. Both return null when
 * the text cannot be processed.
 */
public abstract class CryptoBase {

	public abstract String encrypt(String text);

	public abstract String decrypt(String text);
}

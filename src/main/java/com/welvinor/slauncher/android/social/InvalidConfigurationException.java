package com.welvinor.slauncher.android.social;

/**
 * Unchecked, so it can leave calls that declare nothing.
 */
public class InvalidConfigurationException extends RuntimeException {
}

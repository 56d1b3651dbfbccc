/*
 * Static factories that build a new Error from an ErrorMap code, so the social API classes can
 * report an uninitialized Sgame or an invalid or missing login session.
 */
package com.welvinor.slauncher.android.social;

import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;

/**
 * Base Class for the Social Networking APIs.
 */
public abstract class CommonAPIBase {
    protected static Error getErrorInitialized() {
        return new Error(ErrorMap.SGAME_NOT_INITIALIZED);
    }

    protected static Error getErrorInvalidSession() {
        return new Error(ErrorMap.COMMON_APIINVALID_SESSION);
    }

    public static Error getErrorLogin() {
        return new Error(ErrorMap.COMMON_APIINVALID_SESSION);
    }
}

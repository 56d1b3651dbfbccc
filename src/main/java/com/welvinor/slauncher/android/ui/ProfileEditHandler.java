/*
 * Handler for the profile screen that passes every message to MessageToaster, using the fragment's
 * current activity.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

class ProfileEditHandler extends Handler {
    ProfileEditFragment fragment;

    ProfileEditHandler(ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        MessageToaster.showMessage(fragment.getActivity(), msg);
    }
}

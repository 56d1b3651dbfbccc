/*
 * AvatarUploadTask runs this on the UI thread before the upload to show an uploading notice.
 */
package com.welvinor.slauncher.android.ui;

class UploadStartedRunnable implements Runnable {
    AvatarUploadTask task;

    UploadStartedRunnable(AvatarUploadTask avatarUploadTask) {
        task = avatarUploadTask;
    }

    @Override
    public void run() {
        task.fragment.messageView.setText("uploading started.....");
    }
}

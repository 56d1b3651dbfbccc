/*
 * Uploads the picked avatar file, then records the returned url on the current user and sends it
 * with updateBasicInfo. UI work is posted back with runOnUiThread: a started notice before the
 * upload, and after it a result runnable that receives the DataResult whose code this run sets.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.network.ValueMap;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.User;
import com.welvinor.util.HttpUtils;

import java.net.HttpURLConnection;

class AvatarUploadTask implements Runnable {
    ProfileEditFragment fragment;

    AvatarUploadTask(ProfileEditFragment profileFragment) {
        fragment = profileFragment;
    }

    @Override
    public void run() {
        fragment.activity.runOnUiThread(new UploadStartedRunnable(this));
        DataResult dr = new DataResult();
        // The session id goes in the query string; size and version are fixed parameters of the
        // upload request.
        String url = String.format("%s/upload/photo?size=128&sess_id=%s&version=1", Sgame.getConfig().getSocialUrl(), fragment.platformApi.getSession());
        int status = HttpUtils.uploadFile(fragment.avatarPath, url, dr);

        if (status == HttpURLConnection.HTTP_OK) {
            if (dr.jvalues != null) {
                // A missing err_code reads as 0 through optInt, which the check below treats as
                // success.
                dr.code = dr.jvalues.optInt("err_code");
            } else {
                dr.code = -2; // HTTP JSON parse error
            }

            User curUser = Connection.getCurrentUser();

            if (dr.code == 0 && curUser != null && dr.jvalues != null && !dr.jvalues.optString("url").isEmpty()) {
                curUser.avatar = dr.jvalues.optString("url");

                ValueMap values = new ValueMap();
                values.Add("uid", curUser.uid);
                values.Add("avatar", curUser.avatar);
                fragment.platformApi.updateBasicInfo(values, new UploadCallback(this), false);
            }
        } else {
            dr.code = -1; // HTTP error
        }

        fragment.progressDialog.dismiss();
        fragment.activity.runOnUiThread(new UploadResultRunnable(this, dr));
    }
}

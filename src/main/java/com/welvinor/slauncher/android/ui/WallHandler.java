/*
 * Runs on the looper of the thread that made it, which is the fragment's onCreate thread.
 * onRowClick turns a row button into a like request, a full-screen comment popup, or a switch to
 * the game's detail screen.
 */
package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.Sgame;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;
import com.welvinor.slauncher.data.UserActivity;

import java.util.ArrayList;

/**
 * Messages for WallFragment: 1 a page of activities, 2 a like that went through, 3 a post that went
 * through, 100 a row's button (arg1 the view's id, arg2 the row). Every message is then toasted.
 */
class WallHandler extends Handler {
	final WallFragment owner;

	WallHandler(WallFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				owner.adapter.addAll((ArrayList) msg.obj);
				break;
			case 2:
				UserActivity liked = (UserActivity) msg.obj;
				liked.liked = true;
				// The like shows at once by changing the activity and redrawing, without reloading
				// the wall.
				liked.nlike++;
				owner.adapter.notifyDataSetChanged();
				break;
			case 3:
				owner.postInput.setText("");
				// Goes through the refresh path, which clears the rows and loads again from 0.
				owner.onActivityResult(Sgame.REFRESH_REQUEST, 0, null);
				break;
			case 100:
				onRowClick(msg.arg1, (UserActivity) owner.adapter.getItem(msg.arg2));
				// Return, not break, so row taps skip the toast.
				return;
		}
		MessageToaster.showMessage(owner.getActivity(), msg);
	}

	void onRowClick(int viewId, UserActivity activity) {
		if (viewId == R.id.btnLike) {
			// Each like gets a new callback, so each reply carries its own activity as user data.
			WallCallback likeCallback = new WallCallback(owner);
			likeCallback.setUserData(activity);
			Connection.getPlatformApi().likeActivity(activity.id, likeCallback, false);
		} else if (viewId == R.id.btnComment) {
			View content = View.inflate(owner.getActivity(), R.layout.sgame_comment, null);
			new CommentPopup(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, activity)
				.showAtLocation(owner.listView, Gravity.CENTER, 0, 0);
		} else if (viewId == R.id.imgGame && activity.type == UserActivity.ACTIVITY_PLAYGAME) {
			Game.curGameId = activity.content;
			((SgameHomeActivity) owner.getActivity()).onSideNavigationItemClick(R.id.sgame_menu_game_detail, "");
		}
	}
}

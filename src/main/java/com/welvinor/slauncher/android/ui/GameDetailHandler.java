/*
 * Handles messages posted for GameDetailFragment. Each message goes to MessageToaster first.
 * what=2, sent by GameDetailCallback after details arrive, relabels the install button as
 * "Install" or "Play".
 */
package com.welvinor.slauncher.android.ui;

import android.os.Handler;
import android.os.Message;

class GameDetailHandler extends Handler
{
	final GameDetailFragment fragment;
	
	GameDetailHandler(GameDetailFragment gameDetailFragment)
	{
		fragment = gameDetailFragment;
	}

	@Override
    public void handleMessage(Message message){
        MessageToaster.showMessage(fragment.getActivity(), message);

        switch (message.what)
        {
            case 2:
                // Reads fragment.game, which the callback has already replaced before posting this
                // message.
                fragment.installButton.setText(fragment.game.installable(fragment.activity) ? "Install" : "Play");
                break;
            default:
                break;
        }
    }
}

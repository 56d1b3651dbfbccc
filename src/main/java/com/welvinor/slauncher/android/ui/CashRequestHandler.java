/*
 * Reads the cash field from a balance reply and posts it as an int in arg1 of a message whose what
 * is the tvYourCash view id; errors go out as what -1 with the error text.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.social.Connection;

/**
 * Handles the cash-balance reply; any update is posted to CoinShopFragment.handler rather than
 * applied here.
 */
class CashRequestHandler
	implements Connection.IRequestHandler {
	CoinShopFragment owner;
	
	CashRequestHandler(CoinShopFragment coinShop) {
		owner = coinShop;
	}
	
    @Override
    public void onError(Error err, String body) {
        if (err != null) {
        	CoinShopFragment.handler.sendMessage(CoinShopFragment.handler.obtainMessage(-1, err.toString()));
        }
    }

    @Override
    public void onComplete(DataResult res) {
    	String cash = res.values.Get("cash");

        if (cash != null) {        	
        	// A cash value that is not a whole number is dropped, so no balance message is sent
        	// for it.
        	try {
        		Integer nCash = Integer.parseInt(cash);
        		CoinShopFragment.handler.sendMessage(CoinShopFragment.handler.obtainMessage(R.id.tvYourCash, nCash.intValue(), 0));
        	} catch(Exception ex) {
        		// Do nothing ...
        	}	
        }        
    }	
}

/*
 * Handles the reply to an add-coin request by posting messages to CoinShopFragment.handler instead
 * of touching views: first a success or error notice, then a balance update keyed by the
 * tvYourCash view id when the reply carries cash.
 */
package com.welvinor.slauncher.android.ui;

import com.welvinor.network.DataResult;
import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.android.social.Connection;

class AddCoinRequestHandler
	implements Connection.IRequestHandler {
	CoinShopFragment owner;
	
	AddCoinRequestHandler(CoinShopFragment coinShop) {
		owner = coinShop;
	}

	@Override
	public void onComplete(DataResult res) {
    	// Success posts what -2 with the success string resource in arg1; any other code posts
    	// what -1 with the server code and message.
    	if (res.code == ErrorMap.SUCCESS.getCode()) {
 			CoinShopFragment.handler.sendMessage(CoinShopFragment.handler.obtainMessage(-2, R.string.sgame_addcoin_success, 0, new Integer(0)));
    	} else {  		
    		CoinShopFragment.handler.sendMessage(CoinShopFragment.handler.obtainMessage(-1, res.code, 0, res.message));
    	}                
    	
    	// The cash value is read whatever the result code, so a failed reply that still carries
    	// cash updates the balance too.
    	String cash = res.values.Get("cash");
    	
    	if (cash != null) {        		
    		Integer nCash = Integer.parseInt(cash);
    		CoinShopFragment.handler.sendMessage(CoinShopFragment.handler.obtainMessage(R.id.tvYourCash, nCash.intValue(), 0));
    	}                 		
    }  

    @Override
    public void onError(Error err, String body) {
        if (err != null) {
        	CoinShopFragment.handler.sendMessage(CoinShopFragment.handler.obtainMessage(-1, err.getDescription()));
        }
    }
}

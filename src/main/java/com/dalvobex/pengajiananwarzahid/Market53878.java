/*
 * Looks up the Market53878_sublink resource and turns it into store links: Amazon and Play each
 * get a store-scheme URI plus an http URI, and a storefront gets its resolved link twice. All
 * three go through StoreUtils.openMarketLink.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.Context;
import android.widget.Toast;

public class Market53878 {

	public void runIntent(Context context) {
		String link = context.getApplicationContext().getResources().getString(R.string.Market53878_sublink);
		if (StoreUtils.isAmazonStore(context)) {
			//Build link compatible with Amazon Appstore
			String appname = StoreUtils.getAmazonAppName(link);
			// An empty app name ends in a short toast instead of a link, and a null name would
			// throw here.
			if (appname.length() > 0)
				{StoreUtils.openMarketLink(context, "amzn://apps/" + appname, "http://www.amazon.com/gp/mas/dl/" + appname); 
			} else {Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();}
		} else if (StoreUtils.isStorefrontStore(context)){
			String storefront = StoreUtils.getStorefrontLink(context, link);
			if (storefront != null && !storefront.equals("")) {
				StoreUtils.openMarketLink(context, storefront, storefront);
			}
		} else {
			String market = "market://" + link;
			String http = link.startsWith("details?") || link.startsWith("developer?") ? "http://play.google.com/store/apps/" + link : "http://play.google.com/store/" + link;
			StoreUtils.openMarketLink(context, market, http);
		}

	}
}

/*
 * Sends two fixed broadcasts: a load-complete notice identified by an extra code, and a navigation
 * request carrying a target's address and coordinates from NaviInfo.
 */
package com.lantera.qinghua.utils;

import android.content.Context;
import android.content.Intent;

import com.lantera.qinghua.bean.txim.NaviInfo;

public class SendBroadcastUtils {

	public static void sendLoadCompleteBroadcast(Context context){
		Intent intent = new Intent();
		intent.setAction("QH_STANDARD_BROADCAST_SEND");
		intent.putExtra("QH_SEND_EXTRA_CODE", "QH_SEND_10001"); //onLoadComplete
		// Lets receivers in packages that are in the stopped state also get this broadcast.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
	}
    
    public static void startNavi(Context context, NaviInfo naviInfo){
        Intent intent = new Intent();
    	intent.setAction("AUTONAVI_STANDARD_BROADCAST_RECV");
    	intent.putExtra("KEY_TYPE", 10039);
        intent.putExtra("POINAME",naviInfo.info.target.address);
        // Coordinates arrive as strings; a non-numeric value throws NumberFormatException, and
        // then nothing is sent.
        intent.putExtra("LON",Double.parseDouble(naviInfo.info.target.lbs.longitude));
        intent.putExtra("LAT",Double.parseDouble(naviInfo.info.target.lbs.latitude));
        intent.putExtra("DEV",0);
    	intent.putExtra("SOURCE_APP","com.lantera.qinghua.engine");
    	context.sendBroadcast(intent);
    }
}

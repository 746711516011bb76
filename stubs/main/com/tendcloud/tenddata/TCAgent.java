/*
 * Stand-in for the analytics SDK's TCAgent, which no package registry serves. It sends nothing
 * anywhere: each event is only written to the log.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

	public static void onEvent(Context context, String eventId, String eventLabel) {
		Log.d("TCAgent", eventId + " " + eventLabel);
	}
}

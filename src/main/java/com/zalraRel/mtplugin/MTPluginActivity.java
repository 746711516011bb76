package com.zalraRel.mtplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zalraRel.utility.FloatView;
import com.zalraRel.utility.TopFloatView;

/**
 * Launcher: restores the counts that MTPControllerClient.saveData wrote, shows the bottom bar and
 * the panel, and connects to the tweak server.
 */
public class MTPluginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mShare = getSharedPreferences(MTApplication.PREFS_NAME, Context.MODE_PRIVATE);
		MTApplication.mFuBCount[0][1] = mShare.getInt("FBTypeNormal", 0);
		MTApplication.mFuBCount[1][1] = mShare.getInt("FBTypeJY", 0);
		MTApplication.mFuBCount[2][1] = mShare.getInt("FBTypeHero", 0);
		MTApplication.mFuBCount[3][1] = mShare.getInt("FBTypeActivity", 0);
		MTApplication.mFuBCount[4][1] = mShare.getInt("FBTypeJYZI", 0);

		new TopFloatView(this).addMe();
		new FloatView(this).setVisibility(true);
		// The client always connects to its local socket; the port is only recorded.
		MTApplication.unique().controllerClient.beginConnect(0);
	}
}

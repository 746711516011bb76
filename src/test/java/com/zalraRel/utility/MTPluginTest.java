package com.zalraRel.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zalraRel.mtplugin.MTApplication;
import com.zalraRel.mtplugin.MTPluginActivity;
import com.zalraRel.mtplugin.R;
import com.zalraRel.stubs.TweakServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The app's jobs, from the launcher activity through the stand-in tweak server. */
@RunWith(RobolectricTestRunner.class)
public class MTPluginTest {
	private static final int WHITE = Color.rgb(255, 255, 255);
	private static final int GREEN = Color.rgb(0, 255, 0);

	private TweakServer server;

	@Before
	public void startServer() throws IOException {
		server = new TweakServer(MiniSocketClient.socketName, "1.2");
	}

	@After
	public void stopServer() throws IOException {
		server.close();
	}

	private static MTPControllerClient client() {
		return MTApplication.unique().controllerClient;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MTApplication.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	private static String bar() {
		return ((TextView) TopFloatView.me.getChildAt(0)).getText() + " " + ((TextView) TopFloatView.me.getChildAt(1)).getText();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the client's thread and the server, handling the replies posted to the UI thread. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			idle();
		}
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/**
	 * Starts the app with saved counts and waits until it has handled the server's replies to its
	 * pushed state: the reply to the last FBCount row redraws the bar.
	 */
	private FloatView start() throws InterruptedException {
		prefs().edit().putInt("FBTypeNormal", 4).putInt("FBTypeJY", 3).putInt("FBTypeHero", 2)
				.putInt("FBTypeActivity", 1).putInt("FBTypeJYZI", 5).commit();
		Robolectric.buildActivity(MTPluginActivity.class).setup();
		waitFor(() -> bar().equals("紫精:5 普:4"));
		return FloatView.unique();
	}

	@Test
	public void startRestoresCountsShowsPanelAndBarAndPushesState() throws Exception {
		FloatView panel = start();

		assertTrue(windows().containsAll(List.of(panel, TopFloatView.me)));
		assertEquals(3, MTApplication.mFuBCount[1][1]);
		assertArrayEquals(new int[] {4, 3, 2, 1, 5}, server.counts);
		assertEquals(Map.of("EnableAcc", "1", "EnableSkip", "1", "EnableAuto", "0", "EnableTT", "0",
				"EnableSellCard", "0", "enableAutoBuyPhycial", "0", "enableAutoReconnect", "0", "FBCount", "4 5"),
				server.values);
		assertEquals("socket_connected socket_succeed", ShadowLog.getLogsForTag("TCAgent").get(0).msg);
	}

	@Test
	public void helloRecordsVersions() throws Exception {
		start();
		assertEquals("1.2", client().serverVersion);
		client().onLineAvailable("MTPlugin Version 3.4");
		idle();
		assertEquals("3.4", client().mtpVersion);
	}

	@Test
	public void clientRetriesUntilServerListensGivesUpAndDisconnects() throws Exception {
		server.close();
		int maxTryCount = MiniSocketClient.MaxTryCount;
		MiniSocketClient.MaxTryCount = 2;
		try {
			Robolectric.buildActivity(MTPluginActivity.class).setup();
			waitFor(() -> client().state == MiniSocketClient.MiniSocketClientState.Ready);
		} finally {
			MiniSocketClient.MaxTryCount = maxTryCount;
		}
		assertTrue(ShadowLog.getLogsForTag("TCAgent").isEmpty());

		client().beginConnect(0);
		Thread.sleep(700);
		startServer();
		waitFor(() -> "1.2".equals(client().serverVersion));
		client().disconnect();
		waitFor(() -> client().state == MiniSocketClient.MiniSocketClientState.Ready);
	}

	@Test
	public void panelTogglesSkipAndAuto() throws Exception {
		FloatView panel = start();
		assertEquals(GREEN, panel.btn2.getCurrentTextColor());
		// The server's reply-set decides the flag.
		client().onLineAvailable("9 reply-set EnableAuto 1 ok");
		idle();
		assertEquals(1, panel.enableAuto);
		assertEquals(GREEN, panel.btn3.getCurrentTextColor());

		panel.btn2.performClick();
		panel.btn3.performClick();
		assertEquals(WHITE, panel.btn2.getCurrentTextColor());
		assertEquals(WHITE, panel.btn3.getCurrentTextColor());
		waitFor(() -> "0".equals(server.values.get("EnableSkip")) && "0".equals(server.values.get("EnableAuto")));
	}

	@Test
	public void settingsSwitchesSendTheirKeysAndAnOutsideTapCloses() throws Exception {
		FloatView panel = start();
		panel.btn4.performClick();
		idle();
		assertTrue(windows().contains(panel.view));
		assertFalse(windows().contains(panel));

		// Each row's switch flips and sends its own key.
		int[] rows = {R.id.float_multi_speed, R.id.float_auto_sell_card, R.id.float_auto_buy_power,
				R.id.float_auto_reconnection, R.id.float_auto_tuitu};
		String[] keys = {"EnableAcc", "EnableSellCard", "enableAutoBuyPhycial", "enableAutoReconnect", "EnableTT"};
		for (int i = 0; i < rows.length; i++) {
			String key = keys[i];
			String before = server.values.get(key);
			((ViewGroup) panel.view.findViewById(rows[i])).getChildAt(0).performClick();
			waitFor(() -> !before.equals(server.values.get(key)));
		}
		assertTrue(server.values.entrySet().containsAll(Map.of("EnableAcc", "0", "EnableSellCard", "1",
				"enableAutoBuyPhycial", "1", "EnableTT", "1", "enableAutoReconnect", "1").entrySet()));

		View inner = panel.view.findViewById(R.id.float_view);
		tap(panel.view, inner.getLeft() + 1, inner.getTop() + 1);
		assertTrue(windows().contains(panel.view));
		tap(panel.view, inner.getLeft() - 1, 1);
		assertFalse(windows().contains(panel.view));
		assertTrue(windows().contains(panel));
	}

	@Test
	public void oneKeyElitePicksStartsAndCancels() throws Exception {
		FloatView panel = start();
		TextView elite = panel.view.findViewById(R.id.float_btn_set_jingying);
		TextView select = panel.view.findViewById(R.id.float_btn_jingying_select);
		View startElite = panel.view.findViewById(R.id.float_btn_start_jingying);
		ListView tasks = panel.view.findViewById(R.id.float_list_tasklist);
		Context context = panel.getContext();

		elite.performClick();
		assertEquals(View.VISIBLE, panel.view.findViewById(R.id.float_view_set_jingying).getVisibility());
		int rid = client().rid;
		startElite.performClick();
		assertEquals(rid, client().rid);

		select.performClick();
		assertEquals(tasks.getCount(), tasks.getCheckedItemCount());
		assertEquals(context.getString(R.string.float_quxiao), select.getText().toString());
		select.performClick();
		assertEquals(0, tasks.getCheckedItemCount());
		tasks.setItemChecked(0, true);
		tasks.setItemChecked(2, true);
		startElite.performClick();
		waitFor(() -> "0 2".equals(server.values.get("JYPlease")));
		assertEquals(context.getString(R.string.float_onekey_quxiao_jingying), elite.getText().toString());

		elite.performClick();
		waitFor(() -> "0".equals(server.values.get("JYPlease")));
		assertEquals(context.getString(R.string.float_onekey_jingying), elite.getText().toString());

		elite.performClick();
		panel.view.findViewById(R.id.float_btn_back_to_main).performClick();
		assertEquals(View.VISIBLE, panel.view.findViewById(R.id.float_view_main).getVisibility());
		assertEquals(View.GONE, panel.view.findViewById(R.id.float_view_set_jingying).getVisibility());
	}

	@Test
	public void friendPresentIsSent() throws Exception {
		FloatView panel = start();
		panel.view.findViewById(R.id.float_btn_friendPresent).performClick();
		waitFor(() -> "1".equals(server.values.get("friendPresent")));
	}

	@Test
	public void stateViewShowsAndResetsCounts() throws Exception {
		FloatView panel = start();
		panel.btn1.performClick();
		assertTrue(windows().contains(panel.mState));
		assertFalse(windows().contains(panel));
		int[] texts = {R.id.float_tv_FBTypeNormal, R.id.float_tv_FBTypeJY, R.id.float_tv_FBTypeHero,
				R.id.float_tv_FBTypeActivity, R.id.float_tv_FBTypeJYZI};
		int[] resets = {R.id.float_btn_FBTypeNormal, R.id.float_btn_FBTypeJY, R.id.float_btn_FBTypeHero,
				R.id.float_btn_FBTypeActivity, R.id.float_btn_FBTypeJYZI};
		for (int row = 0; row < 5; row++) {
			assertEquals(String.valueOf(server.counts[row]), ((TextView) panel.mState.findViewById(texts[row])).getText());
		}

		panel.mState.findViewById(resets[1]).performClick();
		assertEquals("紫精:5 普:4", bar());
		panel.mState.findViewById(resets[0]).performClick();
		assertEquals("紫精:5 普:0", bar());
		panel.mState.findViewById(resets[4]).performClick();
		assertEquals("紫精:0 普:0", bar());
		assertEquals("0", ((TextView) panel.mState.findViewById(texts[4])).getText());
		waitFor(() -> server.counts[0] + server.counts[1] + server.counts[4] == 0);
		assertEquals(2, server.counts[2]);

		panel.mState.findViewById(R.id.float_btn_state_back).performClick();
		assertTrue(windows().contains(panel));
		panel.btn1.performClick();
		tap(panel.mState, 1, 1);
		assertFalse(windows().contains(panel.mState));
		assertTrue(windows().contains(panel));
	}

	@Test
	public void countReportsUpdateCountsPreferencesAndBar() throws Exception {
		start();
		server.finishDungeon(0);
		client().queryValue("FBTypeNormal");
		waitFor(() -> MTApplication.mFuBCount[0][1] == 5);
		assertEquals(5, prefs().getInt("FBTypeNormal", -1));
		assertEquals("紫精:5 普:5", bar());

		prefs().edit().clear().commit();
		client().onLineAvailable("9 reply-query FBTypeNormal 5");
		idle();
		assertFalse(prefs().contains("FBTypeNormal"));
	}

	@Test
	public void unclaimedLinesAndOverlongValuesAreDropped() throws Exception {
		FloatView panel = start();
		client().onLineAvailable("9 reply-other EnableSkip 0 ok");
		client().onLineAvailable("");
		client().onLineAvailable("ok reply-set EnableSkip 0 ok");
		idle();
		assertEquals(1, panel.enableSkip);

		int rid = client().rid;
		client().sendValue("set", "FBCount", new int[] {0}, 2);
		assertEquals(rid, client().rid);
	}
}

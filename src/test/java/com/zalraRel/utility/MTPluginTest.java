package com.zalraRel.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.zalraRel.mtplugin.MTApplication;
import com.zalraRel.mtplugin.MTPluginActivity;
import com.zalraRel.stubs.TweakServer;

import org.junit.After;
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
	private TweakServer server;

	@After
	public void stopServer() throws IOException {
		if (server != null) {
			server.close();
		}
	}

	private static MTPControllerClient client() {
		return MTApplication.unique().controllerClient;
	}

	private static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/** Waits for the client's thread and the server, handling the replies posted to the UI thread. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void startServer() throws IOException {
		server = new TweakServer(MiniSocketClient.socketName, "1.2");
	}

	/** Starts the app against the running server and waits until its state is pushed. */
	private FloatView start() throws InterruptedException {
		Robolectric.buildActivity(MTPluginActivity.class).setup();
		waitFor(() -> "1.2".equals(client().serverVersion) && server.values.containsKey("FBCount"));
		return FloatView.unique();
	}

	@Test
	public void startRestoresCountsShowsPanelAndBarAndPushesState() throws Exception {
		startServer();
		RuntimeEnvironment.getApplication().getSharedPreferences(MTApplication.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putInt("FBTypeNormal", 4).putInt("FBTypeJYZI", 2).commit();
		FloatView panel = start();

		assertTrue(windows().containsAll(List.of(panel, TopFloatView.me)));
		assertEquals(4, MTApplication.mFuBCount[0][1]);
		assertEquals(2, MTApplication.mFuBCount[4][1]);
		assertArrayEquals(new int[] {4, 0, 0, 0, 2}, server.counts);
		assertEquals(Map.of("EnableAcc", "1", "EnableSkip", "1", "EnableAuto", "0", "EnableTT", "0",
				"EnableSellCard", "0", "enableAutoBuyPhycial", "0", "enableAutoReconnect", "0", "FBCount", "4 2"),
				server.values);
		assertEquals("socket_connected socket_succeed", ShadowLog.getLogsForTag("TCAgent").get(0).msg);
	}

	@Test
	public void helloRecordsVersions() throws Exception {
		startServer();
		start();
		assertEquals("1.2", client().serverVersion);
		client().onLineAvailable("MTPlugin Version 3.4");
		waitFor(() -> "3.4".equals(client().mtpVersion));
	}

	@Test
	public void clientRetriesUntilServerListens() throws Exception {
		Robolectric.buildActivity(MTPluginActivity.class).setup();
		Thread.sleep(700);
		startServer();
		waitFor(() -> "1.2".equals(client().serverVersion));
	}
}

/*
 * Talks a line-based text protocol with a controller server over the connection that
 * MiniSocketClient sets up. Each outgoing set, query or value line carries a fresh request id from
 * rid. Incoming lines are posted through FloatView and offered in turn to the hello, query-reply
 * and set-reply handlers. Query replies update the shared MTApplication.mFuBCount counts, save
 * them with saveData and refresh TopFloatView, while set replies copy switch values into FloatView
 * and redraw its buttons.
 */
package com.zalraRel.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalraRel.mtplugin.MTApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Scanner;

public class MTPControllerClient extends MiniSocketClient {


	/**
	 * Request id, incremented each time a set, query or value line is formatted, even when the
	 * line is then not sent because the state is not Connected; replies echo an id that the
	 * handlers read and ignore.
	 */
	public int rid = 0;
	public String mtpVersion;
	public String serverVersion;

	/**
	 * Accepts "MTPlugin Version <v>" or "MTPlugin Tweak server <v>". Any other first token returns
	 * false so the next handler can try the line, as does an empty line.
	 */
	Boolean handleHello(String line) {
		Scanner in = new Scanner(line);
		if (!in.hasNext() || !in.next().equals("MTPlugin")) {
			return false;
		}
		String t = in.next();// 得到Version或Tweak
		if (t.equals("Version")) {
			mtpVersion = in.next();
		} else if (t.equals("Tweak")) {
			t = in.next();
			if (t.equals("server")) {
				serverVersion = in.next();
			}
		}
		return true;
	}

	/**
	 * Parses "<id> reply-query <name> <int>". For "7 reply-query FBTypeNormal 3", if
	 * mFuBCount[0][1] already holds 3 it returns at once; otherwise it stores 3, saves all counts
	 * and refreshes the overlay. Only the FBTypeNormal and FBTypeJYZI branches refresh
	 * TopFloatView, because those are the two counts it shows; a reply with any other name is
	 * still claimed.
	 */
	Boolean handleQueryReply(String line) {
		Scanner in = new Scanner(line);
		// The first token must be the integer request id; a line without one is not a reply.
		if (!in.hasNextInt())
			return false;
		in.nextInt();
		if (!in.next().equals("reply-query"))
			return false;
		// 获取数值名
		String valueName = in.next();
		// 有几个,放到这里来
		if (valueName.equals("FBTypeNormal")) {
			int mVal = in.nextInt();
			// An unchanged value returns early, so preferences are not rewritten and the overlay
			// is not redrawn.
			if (mVal == MTApplication.mFuBCount[0][1])
				return true;
			MTApplication.mFuBCount[0][1] = mVal;
			saveData();
			TopFloatView.me.updateText();
		} else if (valueName.equals("FBTypeJY")) {
			int mVal = in.nextInt();
			if (mVal == MTApplication.mFuBCount[1][1])
				return true;
			MTApplication.mFuBCount[1][1] = mVal;
			saveData();
		} else if (valueName.equals("FBTypeHero")) {
			int mVal = in.nextInt();
			if (mVal == MTApplication.mFuBCount[2][1])
				return true;
			MTApplication.mFuBCount[2][1] = mVal;
			saveData();
		} else if (valueName.equals("FBTypeActivity")) {
			int mVal = in.nextInt();
			if (mVal == MTApplication.mFuBCount[3][1])
				return true;
			MTApplication.mFuBCount[3][1] = mVal;
			saveData();
		} else if (valueName.equals("FBTypeJYZI")) {
			int mVal = in.nextInt();
			if (mVal == MTApplication.mFuBCount[4][1])
				return true;
			MTApplication.mFuBCount[4][1] = mVal;
			saveData();
			TopFloatView.me.updateText();
		}
		return true;
	}

	// 把reply-set也做掉!
	Boolean handleSetReply(String line) {
		Scanner in = new Scanner(line);
		if (!in.hasNextInt())
			return false;
		in.nextInt();
		if (!in.next().equals("reply-set"))
			return false;
		// 获取数值名
		String valueName = in.next();
		int value = in.nextInt();
		in.next();// 掉
		// 有几个,放到这里来
		if (valueName.equals("EnableAcc")) {
			FloatView.unique().enableAcc = value;
			FloatView.unique().updateButtons();
		} else if (valueName.equals("EnableSkip")) {
			FloatView.unique().enableSkip = value;
			FloatView.unique().updateButtons();
		} else if (valueName.equals("EnableAuto")) {
			FloatView.unique().enableAuto = value;
			FloatView.unique().updateButtons();
		} else if (valueName.equals("EnableSellCard")) {
			FloatView.unique().enableSellCard = value;
			FloatView.unique().updateButtons();
		} else if (valueName.equals("EnableTT")) {
			FloatView.unique().enableTT = value;
			FloatView.unique().updateButtons();
		} else if (valueName.equals("enableAutoReconnect")) {
			FloatView.unique().enableAutoReconnect = value;
			FloatView.unique().updateButtons();
		} else if (valueName.equals("enableAutoBuyPhycial")) {
			FloatView.unique().enableAutoBuyPhycial = value;
			FloatView.unique().updateButtons();
		} else if (valueName.equals("FBCount")) {
			TopFloatView.me.updateText();
		}

		return true;
	}

	@Override
	public void onConnected() {
		FloatView.unique().onControllerConnected();
	}

	@Override
	public void onLineAvailable(final String line) {
		// Parsing and every UI update run inside the Runnable posted to FloatView, not on the
		// socket reader thread that calls this method.
		FloatView.unique().post(new Runnable() {

			@Override
			public void run() {
				Boolean handled = false;
				// The || chain stops at the first handler that returns true, so hello is tried
				// first and query replies before set replies; a line that no handler accepts is
				// dropped.
				handled = handled || handleHello(line);
				handled = handled || handleQueryReply(line);
				handled = handled || handleSetReply(line);
			}
		});
	}

	@Override
	public void onClosed() {
	}

	/**
	 * Sends "<id> <name> <type> <len> " followed by " <v>" for each of the first mValueLen values.
	 * For rid 3, name "A", type "int" and values {4, 5} with length 2, the result is "3 A int 2  4
	 * 5", with two spaces before the first value. If the array is shorter than mValueLen, nothing
	 * is sent and rid does not advance.
	 */
	public void sendValue(String name, String mType, int[] mValue,
			int mValueLen) {
		if (mValue.length < mValueLen) {
			return;
		}
		String mLine = String.format("%d %s %s %d ", rid++, name, mType,
				mValueLen);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(os);
		DataOutputStream dos = new DataOutputStream(bos);
		byte[] src = null;
		try {
			dos.write(mLine.getBytes());
			for (int idx = 0; idx < mValueLen; ++idx) {
				dos.write(String.format(" %d", mValue[idx]).getBytes());
			}
			dos.flush();
			bos.flush();
			os.flush();
			src = os.toByteArray();
			dos.close();
			bos.close();
		} catch (IOException e) {
			Log.d("MTPControllerClient", e.getMessage());
			e.printStackTrace();
		}

		// After a write error src stays null and nothing is sent.
		if (src != null) {
			sendArray(src);
		}
	}

	/**
	 * Sends "<id> set <name> <value>"; the answer comes back as a reply-set line.
	 */
	public void setValue(String name, String value) {
		sendLine(String.format("%d set %s %s", rid++, name, value));
	}

	/**
	 * Sends "<id> query <name>"; the answer comes back as a reply-query line.
	 */
	public void queryValue(String name) {
		sendLine(String.format("%d query %s", rid++, name));
	}

	// 写出数据!~
	public void saveData() {
		SharedPreferences mShare = MTApplication.unique()
				.getSharedPreferences(MTApplication.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mShare.edit();
		mEditor.putInt("FBTypeNormal", MTApplication.mFuBCount[0][1]);
		mEditor.putInt("FBTypeJY", MTApplication.mFuBCount[1][1]);
		mEditor.putInt("FBTypeHero", MTApplication.mFuBCount[2][1]);
		mEditor.putInt("FBTypeActivity", MTApplication.mFuBCount[3][1]);
		mEditor.putInt("FBTypeJYZI", MTApplication.mFuBCount[4][1]);

		mEditor.commit();
	}
}

/*
 * Keeps one client connection, on a background thread, to a local socket in the abstract namespace
 * named by socketName. beginConnect starts the thread only from Ready. The thread retries the
 * connect, sets Connected, then passes each line it reads to onLineAvailable until the stream
 * ends, a read fails or run is cleared. It then closes the socket, returns to Ready and calls
 * onClosed, so a subclass overrides the callbacks and may connect again. Sending works only while
 * Connected.
 */
package com.zalraRel.utility;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public class MiniSocketClient {
	Thread connectThread;
	/**
	 * Cleared by disconnect on another thread and read by the reader loop, hence volatile.
	 */
	public volatile Boolean run;
	/**
	 * Stored by beginConnect, but the connect uses socketName, not this value.
	 */
	public int port;
	LocalSocket socket;
	InputStream socketIn;
	OutputStream socketOut;
	PrintWriter socketLineWriter;
	public enum MiniSocketClientState {
		Ready,
		Connecting,
		Connected,
		Closed
	};
	static int MaxTryCount = 10000;
	static int TryInternelInMS = 500;
	static String socketName = "xxSvr_socket";
	
	public MiniSocketClientState state = MiniSocketClientState.Ready;

	/**
	 * A call while Connecting or Connected is ignored, so a running reader thread is not joined by
	 * a second one.
	 */
	public void beginConnect(int port) {
		if (state == MiniSocketClientState.Ready) {
			Log.d("Socket", "A");
			state = MiniSocketClientState.Connecting;
			run = true;
			this.port = port;
			connectThread = new Thread(threadMainRunnable);
			connectThread.start();
		}
	}

	public void disconnect() {
		// The loop sees the flag between lines; shutting the input down ends a blocked readLine.
		run = false;
		try {
			socket.shutdownInput();
		} catch (Exception e) {

		}
	}

	Runnable threadMainRunnable = new Runnable() {
		public void run() {
			String newLine = null;
			try {
				{
					int tryCount = 0;
					// Up to 10000 tries 500 ms apart, about 83 minutes. A failed try closes and
					// drops its socket, so socket is null after the loop if every try failed.
					while(tryCount < MaxTryCount) {
						try {
							socket = new LocalSocket();
							LocalSocketAddress adLoc = new LocalSocketAddress(
									socketName, LocalSocketAddress.Namespace.ABSTRACT);
							socket.connect(adLoc);
							break;
						} catch (Exception e) {
							Log.d("MiniSocketClient", 
									String.format("Connection failed. Will retry after %dms... (%d)", TryInternelInMS, tryCount));
							socket.close();
							socket = null;
							Thread.sleep(TryInternelInMS);
							tryCount++;
						}
					}
					if (socket == null) {
						Log.d("MiniSocketClient", "failed, because socket == null");
						state = MiniSocketClientState.Ready;
						onClosed();
						return; // 直接退出罢
					}
				}

				
				socketIn = socket.getInputStream();
				socketOut = socket.getOutputStream();

				// Autoflush acts only on println-style calls, so sendString flushes by hand after
				// print.
				socketLineWriter = new PrintWriter(socketOut, true);
				BufferedReader socketInReader = new BufferedReader(
						new InputStreamReader(socketIn));
				state = MiniSocketClientState.Connected;
				onConnected();

				while (run) {
					newLine = null;
					try {
						newLine = socketInReader.readLine();
					} catch (Exception e) {
						Log.e("MiniSocketClient", "error occurs: "
								+ e.getMessage());
						e.printStackTrace();

					}
					// End of stream and a read error both leave newLine null, and either one ends
					// the loop.
					if (newLine == null) {
						Log.d("MiniSocketClient", "failed, because newLine == null");
						run = false;
						break;
					}
					// Callbacks run on this reader thread, so a slow handler delays the next read.
					onLineAvailable(newLine);
				}
			} catch (Exception e) {
				run = false;
				Log.d("MiniSocketClient", "failed, because Exception");
				e.printStackTrace();
			}
			// Close errors are swallowed, and the state is reset to Ready afterwards so
			// beginConnect can start again.
			state = MiniSocketClientState.Closed;
			try {
				socketLineWriter.close();
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
			} catch (Exception e) {

			}
			state = MiniSocketClientState.Ready;
			onClosed();
		}
	};

	public void onConnected() {
		Log.d("MiniSocket", "Connected!");
	}

	public void onLineAvailable(String line) {
		Log.d("MiniSocket", "Line: '" + line + "'");
	}

	public void onClosed() {
		Log.d("MiniSocket", "Closed.");
	}

	public void sendString(String str) {
		if (state == MiniSocketClientState.Connected) {
			socketLineWriter.print(str);
			socketLineWriter.flush();
		}
	}

	/**
	 * Writes the raw bytes and then a newline through sendString, so the server reads them as one
	 * line.
	 */
	public void sendArray(byte[] src) {
		if (state == MiniSocketClientState.Connected) {
			try {
				socketOut.write(src);
				socketOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sendString("\n");
		}
		
	}
	/**
	 * The text and the newline go out as two separate flushed writes, and each is skipped when the
	 * state is not Connected.
	 */
	public void sendLine(String line) {
		sendString(line);
		sendString("\n");
	}
}

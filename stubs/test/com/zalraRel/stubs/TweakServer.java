/*
 * Stand-in for the tweak server that runs inside the game, for runs and tests under Robolectric.
 * It listens on a UNIX domain socket file named after the local socket in the temp directory
 * (ShadowLocalSocket connects there), greets each client with its version and keeps what it is
 * sent: the values set, the records of sendValue and the five dungeon counts, which grow only
 * through finishDungeon. It answers a set, an FBCount row and a query for a count from what it
 * holds.
 */
package com.zalraRel.stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TweakServer implements Closeable {
	/** The counts by row, as MTApplication.mFuBCount numbers them. */
	public static final List<String> COUNT_NAMES = Arrays.asList("FBTypeNormal", "FBTypeJY",
			"FBTypeHero", "FBTypeActivity", "FBTypeJYZI");

	/** Last value set under each name: "set" lines, and the values of each sendValue record. */
	public final Map<String, String> values = new ConcurrentHashMap<>();
	public final int[] counts = new int[COUNT_NAMES.size()];

	private final String version;
	private final Path path;
	private final ServerSocketChannel server;
	private final List<SocketChannel> clients = new CopyOnWriteArrayList<>();

	public static Path socketPath(String name) {
		return Path.of(System.getProperty("java.io.tmpdir"), name);
	}

	public TweakServer(String socketName, String version) throws IOException {
		this.version = version;
		path = socketPath(socketName);
		Files.deleteIfExists(path);
		server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		server.bind(UnixDomainSocketAddress.of(path));
		Thread accept = new Thread(this::acceptLoop, "TweakServer");
		accept.setDaemon(true);
		accept.start();
	}

	/** The game finished a dungeon of the given row. */
	public synchronized void finishDungeon(int row) {
		counts[row]++;
	}

	private void acceptLoop() {
		try {
			while (true) {
				SocketChannel client = server.accept();
				clients.add(client);
				Thread serve = new Thread(() -> serve(client), "TweakServer client");
				serve.setDaemon(true);
				serve.start();
			}
		} catch (IOException closed) {
		}
	}

	private void serve(SocketChannel client) {
		try {
			send(client, "MTPlugin Tweak server " + version);
			BufferedReader in = new BufferedReader(new InputStreamReader(Channels.newInputStream(client)));
			String line;
			while ((line = in.readLine()) != null) {
				String reply = handle(line.trim().split("\\s+"));
				if (reply != null) {
					send(client, reply);
				}
			}
		} catch (IOException closed) {
		}
	}

	/** Tokens: rid, command, name, then the value or the sendValue record (n, then n values). */
	private synchronized String handle(String[] t) {
		if (t.length == 3 && t[1].equals("query") && COUNT_NAMES.contains(t[2])) {
			return t[0] + " reply-query " + t[2] + " " + counts[COUNT_NAMES.indexOf(t[2])];
		}
		if (t.length == 4 && t[1].equals("set")) {
			values.put(t[2], t[3]);
			return t[0] + " reply-set " + t[2] + " " + t[3] + " ok";
		}
		if (t.length > 4) {
			String[] record = Arrays.copyOfRange(t, 4, t.length);
			values.put(t[2], String.join(" ", record));
			if (t[2].equals("FBCount")) {
				counts[Integer.parseInt(record[0])] = Integer.parseInt(record[1]);
				return t[0] + " reply-set FBCount " + record[0] + " " + record[1];
			}
		}
		return null;
	}

	private static void send(SocketChannel client, String line) throws IOException {
		ByteBuffer out = ByteBuffer.wrap((line + "\n").getBytes());
		while (out.hasRemaining()) {
			client.write(out);
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (SocketChannel client : clients) {
			client.close();
		}
		Files.deleteIfExists(path);
	}
}

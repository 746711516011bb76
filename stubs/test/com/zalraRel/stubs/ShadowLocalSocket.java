/*
 * Stand-in for the device's local socket under Robolectric, which has no native one: a shadow of
 * android.net.LocalSocket that connects to the UNIX domain socket file of the same name in the
 * temp directory, where TweakServer listens. It reads and writes the channel directly, since the
 * streams of java.nio.channels.Channels block a write while a read waits.
 */
package com.zalraRel.stubs;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	private SocketChannel channel;

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		channel = SocketChannel.open(UnixDomainSocketAddress.of(TweakServer.socketPath(endpoint.getName())));
	}

	@Implementation
	protected InputStream getInputStream() {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return channel.read(ByteBuffer.wrap(b, off, len));
			}
		};
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				ByteBuffer out = ByteBuffer.wrap(b, off, len);
				while (out.hasRemaining()) {
					channel.write(out);
				}
			}
		};
	}

	@Implementation
	protected void shutdownInput() throws IOException {
		channel.shutdownInput();
	}

	@Implementation
	protected void shutdownOutput() throws IOException {
		channel.shutdownOutput();
	}

	@Implementation
	protected void close() throws IOException {
		if (channel != null) {
			channel.close();
		}
	}
}

/*
 * Runs a loopback HTTP server on a port the system picks and publishes that port in the static
 * localPort so the player can build its URLs. The constructor binds the socket and starts the
 * accept thread. run reports readiness through the callback, then serves one connection at a time:
 * serve reads the request line and any Range header, picks the response by path suffix, and run
 * closes the socket afterwards. Duration, position and seek calls pass straight to the controller.
 * stop closes the server socket, which ends the accept loop.
 */
package com.evnetia.android.download;

import com.evnetia.media.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Local HTTP proxy for players that read HLS themselves (before Jelly Bean): serves the local
 * playlist at /prog_index.m3u8, the key file at /keyfile.p12 and stored segments by name, all
 * from the controller, on 127.0.0.1:localPort.
 */
public final class PlaybackController implements Runnable {

	public interface Callback {
		void onStartDone();
	}

	/**
	 * Stays 0 until a constructor binds, and each new instance overwrites it.
	 */
	public static int localPort = 0;

	private final PlaylistController controller;
	private final Callback callback;
	private ServerSocket server;

	public PlaybackController(PlaylistController controller, Callback callback) {
		this.controller = controller;
		this.callback = callback;
		try {
			server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
			localPort = server.getLocalPort();
			new Thread(this, "PlaybackController").start();
		} catch (IOException e) {
			// If binding fails, server stays null and no thread starts.
			Logger.logException(e);
		}
	}

	public long getDuration() {
		return controller.getPlaylistDurationMs();
	}

	public long getPositionOffset() {
		return controller.getElapsedTime();
	}

	public boolean seek(int percent) {
		return controller.reload(percent);
	}

	public void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void run() {
		callback.onStartDone();
		// When stop closes the server, accept throws, the isClosed check below keeps that out of
		// the log, and the loop ends.
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				try {
					serve(socket);
				} finally {
					socket.close();
				}
			} catch (IOException e) {
				if (!server.isClosed()) {
					Logger.logException(e);
				}
			}
		}
	}

	private void serve(Socket socket) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		String request = reader.readLine();
		// A missing or malformed request line gets no response at all.
		if (request == null || request.split(" ").length < 2) {
			return;
		}
		String path = request.split(" ")[1];
		long start = 0;
		long end = -1;
		String line;
		while ((line = reader.readLine()) != null && line.length() > 0) {
			// "Range: bytes=100-199" asks for an inclusive range; the copy takes [start, end).
			if (line.toLowerCase().startsWith("range: bytes=")) {
				String[] range = line.substring("range: bytes=".length()).trim().split("-");
				start = Long.parseLong(range[0]);
				if (range.length > 1 && range[1].length() > 0) {
					// For example, "bytes=100-199" gives start 100 and end 200, while "bytes=100-"
					// leaves end at -1, meaning up to the end.
					end = Long.parseLong(range[1]) + 1;
				}
			}
		}
		OutputStream os = socket.getOutputStream();
		if (path.endsWith("/prog_index.m3u8")) {
			byte[] body = controller.getLocalUrl().getBytes("UTF-8");
			writeHeader(os, "application/vnd.apple.mpegurl", body.length);
			os.write(body);
		} else if (path.endsWith("/keyfile.p12")) {
			writeHeader(os, "application/octet-stream", controller.getKeyFileSize());
			controller.writeKeyFile(os);
		} else {
			String uri = path.substring(path.lastIndexOf('/') + 1);
			long total = controller.getStoredSize(uri);
			// With total 1000 and "bytes=100-", end becomes 1000 and the reply is 206 with bytes
			// 100-999/1000 and Content-Length 900.
			if (end < 0 || end > total) {
				end = total;
			}
			// Only a request covering the whole segment gets 200.
			if (start > 0 || end < total) {
				writeRangeHeader(os, "video/mp2t", start, end, total);
			} else {
				writeHeader(os, "video/mp2t", end - start);
			}
			controller.uploadSegment(os, uri, start, end);
		}
		os.flush();
	}

	private static void writeRangeHeader(OutputStream os, String type, long start, long end, long total)
			throws IOException {
		// end is exclusive, so Content-Range shows end - 1.
		os.write(("HTTP/1.1 206 Partial Content\r\nContent-Type: " + type + "\r\nContent-Range: bytes " + start
				+ "-" + (end - 1) + "/" + total + "\r\nContent-Length: " + (end - start)
				+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
	}

	private static void writeHeader(OutputStream os, String type, long length) throws IOException {
		os.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + length
				+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
	}
}

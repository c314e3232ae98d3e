/*
 * Runnable example of the downloader. It serves two files from a local HttpServer, builds a
 * DownloadParams for each with its URL, target path, MD5 and size, and fakes a connected wifi
 * network. It then downloads them synchronously with DownloadHandler.startSyn, printing each
 * listener report and the saved file sizes. It asserts nothing; its output shows what a game would
 * see.
 */
package com.netease.download.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.download.listener.DownloadListenerCore;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The downloader as a game uses it: serves two files on 127.0.0.1, lists them with their md5 and
 * size, downloads them over wifi with DownloadHandler.startSyn and prints each report.
 * Run: mvn -B test -Dtest=DownloadExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

	@Test
	public void run() throws Exception {
		Map<String, byte[]> files = Map.of(
				"notice.txt", "Welcome to the game!\n".getBytes(StandardCharsets.UTF_8),
				"patch.bin", new byte[200 * 1024]);
		// Port 0 lets the system choose a free port, which is read back when each URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.forEach((name, body) -> server.createContext("/" + name, ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		}));
		server.start();

		Application app = RuntimeEnvironment.getApplication();
		// A connected wifi network is faked so the wifi-only downloads below are allowed.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		List<DownloadParams> list = new ArrayList<>();
		for (String name : new String[] {"notice.txt", "patch.bin"}) {
			byte[] body = files.get(name);
			// Lower-case hex MD5 of the body, left-padded with zeros to 32 digits.
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
			String path = new File(app.getFilesDir(), "download/" + name).getPath();
			System.out.println("download " + url + " -> " + path + " (" + body.length + " bytes, md5 " + md5 + ")");
			// The last argument marks the file as wifi-only.
			list.add(new DownloadParams(url, path, md5, body.length, name, true));
		}

		DownloadListenerCore.getInstances().setDownloadListener(data -> System.out.println("report " + data));
		// startSyn blocks until the whole list is done, and the listener receives one report per
		// file.
		boolean started = new DownloadHandler(app, list).startSyn(app);
		System.out.println("startSyn returned " + started);
		for (DownloadParams params : list) {
			System.out.println("saved " + params.getFilePath() + ": " + new File(params.getFilePath()).length() + " bytes");
		}
		server.stop(0);
	}
}

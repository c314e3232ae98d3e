/*
 * Robolectric tests of DownloadHandler against a local HttpServer. They cover successful downloads
 * and their listener reports; refusal with no network, with only mobile data for wifi-only files,
 * and with a wrong MD5; and stopping a download mid-transfer. serve() starts the server, collects
 * every report into reports and fakes wifi before each test. network() swaps the active network,
 * and file() builds the params for a served file under the app's files directory.
 */
package com.netease.download.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.download.listener.DownloadListenerCore;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {

	private static final String MD5_HELLO = "5d41402abc4b2a76b9719d911017c592"; // md5("hello")

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because reports may arrive from the download thread while the test reads the
	 * list.
	 */
	private final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
	/**
	 * The two latches pace big.bin: the server signals sending after the first half and holds back
	 * the second half until the test counts stopped down.
	 */
	private final CountDownLatch sending = new CountDownLatch(1);
	private final CountDownLatch stopped = new CountDownLatch(1);
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/hello.txt", ex -> {
			byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.createContext("/big.bin", ex -> {
			// Declares 16384 bytes but sends only the first 8192 until it is released.
			ex.sendResponseHeaders(200, 2 * 8192);
			OutputStream out = ex.getResponseBody();
			out.write(new byte[8192]);
			out.flush();
			sending.countDown();
			try {
				stopped.await();
				out.write(new byte[8192]);
			} catch (Exception ignored) {
			}
			ex.close();
		});
		server.start();
		DownloadListenerCore.getInstances().setDownloadListener(reports::add);
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void stopServing() {
		server.stop(0);
	}

	private void network(Integer type) {
		// A null type leaves no active network.
		NetworkInfo info = type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	private DownloadParams file(String name, String md5, long size, boolean wifiOnly) {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
		return new DownloadParams(url, new File(app.getFilesDir(), "dl/" + name).getPath(), md5, size, name, wifiOnly);
	}

	private static String report(JSONObject r) throws Exception {
		// Builds "filename code size md5 true", where the last word says whether the file path
		// ends with the file name.
		return r.getString("filename") + " " + r.getInt("code") + " " + r.getLong("size") + " " + r.getString("md5") + " " + r.getString("filepath").endsWith(r.getString("filename"));
	}

	@Test
	public void startSynDownloadsEachFileToItsPathAndReportsIt() throws Exception {
		DownloadParams hello = file("hello.txt", MD5_HELLO, 5, true);
		// A second file from the same URL, with no MD5, size 0 and not wifi-only, is still
		// downloaded and reported with code 0.
		DownloadParams copy = new DownloadParams(hello.getUrl(), new File(app.getFilesDir(), "dl/copy/hello.txt").getPath(), "", 0, "copy", false);
		assertTrue(new DownloadHandler(app, List.of(hello, copy)).startSyn(app));

		assertEquals("hello", Files.readString(new File(hello.getFilePath()).toPath()));
		assertEquals("hello", Files.readString(new File(copy.getFilePath()).toPath()));
		assertEquals(2, reports.size());
		assertEquals("hello.txt 0 5 " + MD5_HELLO + " true", report(reports.get(0)));
		assertEquals(0, reports.get(1).getInt("code"));
		assertEquals(copy.getFilePath(), reports.get(1).getString("filepath"));
	}

	@Test
	public void noNetworkWifiOnlyOnMobileAndAWrongMd5AreRefused() throws Exception {
		DownloadParams hello = file("hello.txt", MD5_HELLO, 5, true);
		List<DownloadParams> two = List.of(hello, file("hello.txt", MD5_HELLO, 5, true));

		network(null);
		// Without a network, startSyn returns false and only the first file is reported, with code
		// 13.
		assertFalse(new DownloadHandler(app, two).startSyn(app));
		assertEquals(1, reports.size());
		assertEquals("hello.txt 13 5 " + MD5_HELLO + " true", report(reports.get(0)));

		network(ConnectivityManager.TYPE_MOBILE);
		// On mobile data, wifi-only files are refused with no new report and no file written.
		assertFalse(new DownloadHandler(app, two).startSyn(app));
		assertEquals(1, reports.size());
		assertFalse(new File(hello.getFilePath()).exists());

		DownloadParams wrong = file("hello.txt", "00000000000000000000000000000000", 5, false);
		// A wrong MD5 still lets startSyn return true, but the report carries CODE_MD5_ERROR and
		// the downloaded file is removed.
		assertTrue(new DownloadHandler(app, List.of(wrong)).startSyn(app));
		assertEquals(2, reports.size());
		assertEquals(DownloadProxy.CODE_MD5_ERROR, reports.get(1).getInt("code"));
		assertFalse(new File(wrong.getFilePath()).exists());
	}

	@Test
	public void stopStopsARunningDownload() throws Exception {
		DownloadParams big = file("big.bin", "", 2 * 8192, false);
		DownloadHandler handler = new DownloadHandler(app, List.of(big, file("hello.txt", MD5_HELLO, 5, false)));
		// startSyn runs on its own thread so the test can call stop while it blocks.
		Thread worker = new Thread(() -> handler.startSyn(app));
		worker.start();
		sending.await();
		assertTrue(handler.stop());
		// The server is released only after stop, so the worker meets the stop before the body
		// completes; the join is capped at ten seconds.
		stopped.countDown();
		worker.join(10000);

		assertFalse(worker.isAlive());
		// Only the stopped file is reported, its partial file is removed, and the second file is
		// never fetched.
		assertEquals(1, reports.size());
		assertEquals(DownloadProxy.CODE_STOPPED, reports.get(0).getInt("code"));
		assertFalse(new File(big.getFilePath()).exists());
		assertFalse(new File(app.getFilesDir(), "dl/hello.txt").exists());
	}
}

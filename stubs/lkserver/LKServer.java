/*
 * Replacement for the LK platform server, which can't be had here: the XML-RPC handler "overseamid"
 * at <server>/xmlRpcServerServlet and the two Google Play pay endpoints, on 127.0.0.1, state in memory.
 * Encrypted fields (com.base.Crypto) are reversed with the same app key.
 */
package lkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LKServer implements XmlRpcHandler {

	public static class Account {
		public String name;
		public String pwd; // e-mail: MD5(name + " " + password); visitor: its raw password
		public boolean visitor;
		public String boundTo;
		public String deviceId;
	}

	private final String appKey;
	private final String prePayKey;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> thirdIds = new HashMap<String, String>();
	private final Set<String> payloads = new HashSet<String>();
	private final Set<String> usedPayloads = new HashSet<String>();
	private final List<String> mails = new ArrayList<String>();
	private HttpServer http;
	private int visitorCount = 100000;

	public LKServer(String appKey, String prePayKey) {
		this.appKey = appKey;
		this.prePayKey = prePayKey;
	}

	public void start(int port) throws Exception {
		final XmlRpcServer xmlRpc = new XmlRpcServer();
		xmlRpc.addHandler("overseamid", this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/overseamid/xmlRpcServerServlet", ex -> reply(ex, "text/xml", xmlRpc.execute(ex.getRequestBody())));
		http.createContext("/googlepay/", ex -> {
			try {
				Map<String, String> form = form(ex);
				android.util.Log.i("LKServer", ex.getRequestURI().getPath() + form);
				String body = ex.getRequestURI().getPath().endsWith("prepay") ? prePay(form) : verify(form);
				reply(ex, "application/json", body.getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new java.io.IOException(e);
			}
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized Account account(String name) {
		return accounts.get(name);
	}

	public synchronized List<String> mails() {
		return new ArrayList<String>(mails);
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(HttpExchange ex) throws java.io.IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reverses com.base.Crypto: Base64, AES under MD5(appKey), then "time|data". */
	private String open(Object field) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(appKey.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode((String) field)), StandardCharsets.UTF_8);
		return plain.substring(plain.indexOf('|') + 1);
	}

	private static String answer(int result, String token, Account info) throws Exception {
		JSONObject json = new JSONObject();
		json.put("result", result);
		if (token != null) {
			json.put("token", token);
		}
		if (info != null) {
			JSONObject jsonInfo = new JSONObject();
			jsonInfo.put("passportName", info.name);
			if (info.visitor) {
				jsonInfo.put("password", Base64.getEncoder().encodeToString(info.pwd.getBytes(StandardCharsets.UTF_8)));
			}
			json.put("info", jsonInfo);
		}
		return json.toString();
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static boolean isEmail(String s) {
		return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	@Override
	public synchronized Object execute(String method, Vector params) throws Exception {
		String name = method.substring(method.lastIndexOf('.') + 1);
		android.util.Log.i("LKServer", name + params);
		// every request signs its first field
		if (!open(params.lastElement()).equals(params.get(0))) {
			return answer(-1003, null, null);
		}
		switch (name) {
		case "registerUser":
			return params.size() == 8 ? registerThird(params) : register(params);
		case "login":
			return login((String) params.get(0), open(params.get(1)), (Integer) params.get(2));
		case "updatePassportPwd":
			return updatePassword((String) params.get(0), open(params.get(1)), open(params.get(2)));
		case "sendMailUpdatePwd":
			return sendMail((String) params.get(0));
		case "bindPassportName":
			return bind((String) params.get(0), (String) params.get(1), open(params.get(2)), (String) params.get(4));
		case "getBindPassportById":
			return bindAccountOf((String) params.get(0));
		case "getAccountById":
			return accountsOf((String) params.get(0));
		default:
			return answer(-1, null, null);
		}
	}

	private String register(Vector params) throws Exception {
		String account = (String) params.get(0);
		String deviceId = (String) params.get(4);
		Account a = new Account();
		a.deviceId = deviceId;
		if ((Integer) params.get(2) == 2) {
			a.visitor = true;
			a.name = "visitor" + (++visitorCount);
			a.pwd = token().substring(0, 8);
		} else {
			if (!isEmail(account)) {
				return answer(-1002, null, null);
			}
			if (accounts.containsKey(account)) {
				return answer(-1407, null, null);
			}
			a.name = account;
			a.pwd = open(params.get(1));
		}
		accounts.put(a.name, a);
		return answer(1, token(), a);
	}

	private String registerThird(Vector params) throws Exception {
		String userId = (String) params.get(0);
		String key = params.get(3) + ":" + userId;
		String known = thirdIds.get(key);
		if (known != null) {
			return answer(-1407, token(), accounts.get(known));
		}
		Account a = new Account();
		a.name = ((Integer) params.get(3) == 10 ? "google_" : "facebook_") + md5(key).substring(0, 12);
		a.pwd = open(params.get(2));
		a.deviceId = (String) params.get(5);
		accounts.put(a.name, a);
		thirdIds.put(key, a.name);
		return answer(1, token(), a);
	}

	private String login(String account, String pwd, int type) throws Exception {
		Account a = accounts.get(account);
		if (a == null || a.visitor != (type == 2)) {
			return answer(-1201, null, null);
		}
		if (!a.pwd.equals(pwd)) {
			return answer(-1402, null, null);
		}
		return answer(1, token(), null);
	}

	private String updatePassword(String account, String oldPwd, String newPwd) throws Exception {
		Account a = accounts.get(account);
		if (a == null) {
			return answer(-1201, null, null);
		}
		if (!a.pwd.equals(oldPwd)) {
			return answer(-1402, null, null);
		}
		a.pwd = newPwd;
		return answer(1, null, null);
	}

	private String sendMail(String email) throws Exception {
		if (!accounts.containsKey(email)) {
			return answer(-1201, null, null);
		}
		mails.add(email);
		android.util.Log.i("LKServer", "password mail to " + email + " (logged, not sent)");
		return answer(1, null, null);
	}

	private String bind(String visitor, String account, String pwd, String deviceId) throws Exception {
		Account v = accounts.get(visitor);
		if (v == null || !v.visitor) {
			return answer(-1201, null, null);
		}
		if (accounts.containsKey(account)) {
			return answer(-1407, null, null);
		}
		if (!isEmail(account)) {
			return answer(-1002, null, null);
		}
		Account a = new Account();
		a.name = account;
		a.pwd = pwd;
		a.deviceId = deviceId;
		accounts.put(account, a);
		v.boundTo = account;
		return answer(1, null, null);
	}

	private Account visitorOf(String deviceId) {
		for (Account a : accounts.values()) {
			if (a.visitor && deviceId.equals(a.deviceId)) {
				return a;
			}
		}
		return null;
	}

	private String bindAccountOf(String deviceId) throws Exception {
		Account v = visitorOf(deviceId);
		JSONObject json = new JSONObject();
		json.put("result", v == null || v.boundTo == null ? -1201 : 1);
		json.put("bindPassportName", v == null || v.boundTo == null ? "" : v.boundTo);
		return json.toString();
	}

	private String accountsOf(String deviceId) throws Exception {
		JSONArray list = new JSONArray();
		Account v = visitorOf(deviceId);
		if (v != null) {
			list.put(new JSONObject().put("passportName", v.name).put("state", v.boundTo == null ? 0 : 1).put("password", v.pwd));
		}
		for (Account a : accounts.values()) {
			if (!a.visitor && deviceId.equals(a.deviceId) && isEmail(a.name)) {
				list.put(new JSONObject().put("passportName", a.name));
			}
		}
		return new JSONObject().put("result", list).toString();
	}

	private synchronized String prePay(Map<String, String> form) throws Exception {
		String sign = md5(form.get("userName") + "_" + form.get("productId") + "_" + form.get("gatewayId") + "_" + prePayKey);
		if (!sign.equals(form.get("sign"))) {
			return new JSONObject().put("code", -1).put("message", "sign error").toString();
		}
		String payload = token();
		payloads.add(payload);
		return new JSONObject().put("code", 1).put("message", payload).toString();
	}

	private synchronized String verify(Map<String, String> form) throws Exception {
		String payload = form.get("payload");
		if (!payloads.contains(payload)) {
			return new JSONObject().put("code", -1252).toString();
		}
		if (!usedPayloads.add(payload)) {
			return new JSONObject().put("code", -1007).toString();
		}
		return new JSONObject().put("code", 1).toString();
	}
}

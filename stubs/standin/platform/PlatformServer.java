package standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game's platform server, which can't be had here: one JDK HttpServer that
 * answers each path that GPPlatformAPI and SDKManager post to, from what they send. It keeps a
 * user key per device (guest) or account (idp and user ID), a new link token per login, the push
 * choices that each device last stored, the accounts that link logins recorded, the banners per
 * code, and every body it was sent. The SDK reaches it as its http proxy.
 * Start: java standin.platform.PlatformServer [port], 8099 by default.
 */
public class PlatformServer {

	// banners per code: index, page, link
	private static final Map<String, String[]> BANNERS = new HashMap<String, String[]>();
	static {
		BANNERS.put("event", new String[] {"1", "http://alpha.gapi.example/Promotion/event.html", "https://game.example/event"});
		BANNERS.put("notice", new String[] {"2", "http://alpha.gapi.example/Promotion/notice.html", "https://game.example/notice"});
	}

	private final HttpServer mServer;
	private final Map<String, List<JSONObject>> mReceived = new HashMap<String, List<JSONObject>>();
	private final Map<String, String> mUserKeys = new HashMap<String, String>();
	private final Map<String, String> mTokens = new HashMap<String, String>();
	private final Map<String, Map<String, JSONObject>> mLinks = new HashMap<String, Map<String, JSONObject>>();
	private final Map<String, Boolean> mNoticePush = new HashMap<String, Boolean>();
	private final Map<String, Boolean> mNightPush = new HashMap<String, Boolean>();

	public PlatformServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	// received: the bodies sent to a path, oldest first
	public synchronized List<JSONObject> received(String path) {
		return new ArrayList<JSONObject>(mReceived.getOrDefault(path, new ArrayList<JSONObject>()));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String answer;
		try {
			answer = answer(path, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			answer = "{\"code\":\"400\",\"message\":" + JSONObject.quote(e.getMessage()) + "}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized String answer(String path, JSONObject body) throws JSONException {
		mReceived.computeIfAbsent(path, p -> new ArrayList<JSONObject>()).add(body);
		String device = body.optString("pDeviceId");
		switch (path) {
			case "/v1/login.aspx":
				return login(body, device);
			case "/v1/logout.aspx":
				String token = mTokens.get(body.optString("pUserKey"));
				if (token == null || !token.equals(body.optString("pLinkToken"))) {
					return code("401");
				}
				mTokens.remove(body.optString("pUserKey"));
				return code("200");
			case "/data/auth/authState.aspx":
				Map<String, JSONObject> links = mLinks.getOrDefault(body.optString("pUserKey"), new HashMap<String, JSONObject>());
				return new JSONArray(links.values()).toString();
			case "/Pay/chkReceipt.aspx":
				return code(body.has("pReceipt") && body.has("pPurchaseToken") ? "200" : "400");
			case "/Promotion/Info.aspx":
				String[] banner = BANNERS.get(body.optString("pCode"));
				if (banner == null) {
					return code("404");
				}
				return new JSONObject().put("code", "200").put("idx", banner[0]).put("url", banner[1]).put("link", banner[2]).toString();
			case "/data/push/pushAgree.aspx":
				mNoticePush.put(device, body.getBoolean("pIsAgree"));
				return code("200");
			case "/agreement.aspx":
				mNightPush.put(device, body.getBoolean("pIsNightPush"));
				return code("200");
			case "/Pay/logIAPCancel.aspx":
			case "/Promotion/Action.aspx":
			case "/data/push/openPush.aspx":
			case "/api/log.aspx":
				return code("200");
			default:
				return code("404");
		}
	}

	/**
	 * A guest is known by its device, a social account by idp and user ID. A check (pCheckAcc)
	 * only looks the account up; a link login (pIsLink) gives the account the current user key.
	 */
	private String login(JSONObject body, String device) throws JSONException {
		String idp = body.optString("pIDP");
		String userId = body.optString("pUserId");
		String account = userId.length() > 0 ? idp + ":" + userId : "device:" + device;
		String key;
		if (body.has("pCheckAcc")) {
			key = mUserKeys.getOrDefault(account, "");
		} else if (body.has("pIsLink") && body.has("pCurrUserKey")) {
			key = body.getString("pCurrUserKey");
			mUserKeys.put(account, key);
		} else {
			key = mUserKeys.computeIfAbsent(account, a -> UUID.randomUUID().toString());
		}
		String token = "";
		if (key.length() > 0) {
			token = UUID.randomUUID().toString();
			mTokens.put(key, token);
			if (userId.length() > 0 && !body.has("pCheckAcc")) {
				mLinks.computeIfAbsent(key, k -> new HashMap<String, JSONObject>())
						.put(idp, new JSONObject().put("cIdp", idp).put("cUserId", userId).put("cEmail", body.optString("pEmail")));
			}
		}
		return new JSONObject().put("code", "200").put("userkey", key).put("linktoken", token)
				.put("isnoticepush", mNoticePush.getOrDefault(device, false) ? "1" : "0")
				.put("isnightpush", mNightPush.getOrDefault(device, false) ? "1" : "0").toString();
	}

	private static String code(String code) {
		return "{\"code\":\"" + code + "\"}";
	}

	public static void main(String[] args) throws IOException {
		PlatformServer server = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("platform stand-in on 127.0.0.1:" + server.getPort());
	}
}

// Replacement for the outside servers the app calls: one JDK HTTP server on 127.0.0.1 at a port chosen
// at start. start() points the app's address setting (AppConstants.serverAddress) at it, so every
// outside address the code names reaches the same path here. Each request is logged. It answers:
//   POST /api/tokens                          sign-in: a user for a filled-in name and password, else 401
//   POST /melsavel/regist                     push registration: "success" for a gcmId
//   GET  /font/<name>.ttf, /deco/<name>       a font and the shop images, from stubs/replacement/files/
//   POST /oauth/request_token, /oauth/access_token, GET /oauth/authenticate
//                                             Twitter's OAuth 1.0a steps, with the tokens issued here
//   POST /1.1/statuses/update_with_media.json a tweet with an image, for an access token issued here
//   GET  /ad/json/?sid=..&orientation=..&count=..[&aid=..|..][&cparam=alertad]
//                                             the ad network: the next ad the app has not had, as an
//                                             image ad or (alertad) an icon ad, with a cookie it sets once
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.melsavel.AppConstants;

public final class ReplacementServer {

	/** "METHOD /path?query" of each request, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Text of each tweet posted with an image. */
	public final List<String> tweets = Collections.synchronizedList(new ArrayList<String>());
	/** The Cookie header of each ad request ("null" for none). */
	public final List<String> adCookies = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	/** Twitter request token to its secret, callback and verifier; access token to its secret. */
	private final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();

	private ReplacementServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		handleAds();
		handle("/api/tokens", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = form(exchange);
				String username = form.get("username");
				if (isEmpty(username) || isEmpty(form.get("password"))) {
					json(exchange, 401, "{\"message\":\"Unauthorized\"}");
					return;
				}
				String user = quote(username);
				json(exchange, 200, "{\"message\":\"ok\",\"access_token\":\"" + UUID.randomUUID() + "\",\"avatar_url\":\""
						+ AppConstants.serverAddress + "/deco/1.png\",\"facebook_id\":\"\",\"nickname\":" + user
						+ ",\"twitter_id\":\"\",\"user_id\":\"" + Math.abs(username.hashCode()) + "\",\"username\":" + user + "}");
			}
		});
		handle("/melsavel/regist", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean ok = !isEmpty(form(exchange).get("gcmId"));
				reply(exchange, ok ? 200 : 400, "text/plain", (ok ? "success" : "error").getBytes(StandardCharsets.UTF_8));
			}
		});
		HttpHandler files = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = new File(exchange.getRequestURI().getPath()).getName();
				// Every font the app asks for is the one font file here.
				File file = new File("stubs/replacement/files", name.endsWith(".ttf") ? "font.ttf" : name);
				if (file.isFile()) {
					reply(exchange, 200, file.getName().endsWith(".ttf") ? "font/ttf" : "image/png", Files.readAllBytes(file.toPath()));
				} else {
					reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		};
		handle("/font/", files);
		handle("/deco/", files);
		handle("/oauth/request_token", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Only the callback is read, and the consumer key and oauth_signature are never
				// checked, whereas Twitter verifies the signature of every OAuth request and
				// rejects a bad one.
				String callback = oauthAndForm(exchange).get("oauth_callback");
				if (isEmpty(callback)) {
					reply(exchange, 401, "text/plain", "Callback URL not approved".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String token = UUID.randomUUID().toString();
				String secret = UUID.randomUUID().toString();
				requestTokens.put(token, new String[] { secret, callback, UUID.randomUUID().toString() });
				reply(exchange, 200, "text/plain", ("oauth_token=" + token + "&oauth_token_secret=" + secret
						+ "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
			}
		});
		handle("/oauth/authenticate", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String token = query(exchange).get("oauth_token");
				String[] issued = token == null ? null : requestTokens.get(token);
				if (issued == null) {
					reply(exchange, 401, "text/plain", "Invalid request token".getBytes(StandardCharsets.UTF_8));
					return;
				}
				// The user approves at once: back to the app's callback with the verifier.
				exchange.getResponseHeaders().set("Location", issued[1] + (issued[1].contains("?") ? "&" : "?")
						+ "oauth_token=" + token + "&oauth_verifier=" + issued[2]);
				reply(exchange, 302, "text/plain", new byte[0]);
			}
		});
		handle("/oauth/access_token", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> oauth = oauthAndForm(exchange);
				// Here the verifier alone proves approval, and the request is accepted without a
				// valid signature, unlike Twitter.
				String[] issued = requestTokens.get(String.valueOf(oauth.get("oauth_token")));
				if (issued == null || !issued[2].equals(oauth.get("oauth_verifier"))) {
					reply(exchange, 401, "text/plain", "Invalid verifier".getBytes(StandardCharsets.UTF_8));
					return;
				}
				requestTokens.remove(oauth.get("oauth_token"));
				String token = "1-" + UUID.randomUUID();
				String secret = UUID.randomUUID().toString();
				accessTokens.put(token, secret);
				// Every access token belongs to the same fixed user, with id 1, while Twitter
				// returns the id and screen name of whoever approved.
				reply(exchange, 200, "text/plain", ("oauth_token=" + token + "&oauth_token_secret=" + secret
						+ "&user_id=1&screen_name=melsavel").getBytes(StandardCharsets.UTF_8));
			}
		});
		handle("/1.1/statuses/update_with_media.json", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Only the access token is looked up, so a bad signature, nonce or timestamp still
				// passes, where Twitter would refuse the request with a 401.
				if (!accessTokens.containsKey(String.valueOf(oauth(exchange).get("oauth_token")))) {
					json(exchange, 401, "{\"errors\":[{\"message\":\"Invalid or expired token\",\"code\":89}]}");
					return;
				}
				String body = new String(read(exchange), StandardCharsets.ISO_8859_1);
				Matcher status = Pattern.compile("name=\"status\"\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL).matcher(body);
				// Any status text is taken, however long and even if it was posted before, whereas
				// Twitter rejects over-long and duplicate statuses with errors.
				if (!body.contains("name=\"media[]\"") || !status.find()) {
					json(exchange, 403, "{\"errors\":[{\"message\":\"Missing or invalid url parameter\",\"code\":195}]}");
					return;
				}
				String text = new String(status.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				tweets.add(text);
				String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
				// The tweet id is the count of tweets posted to this server, starting at 1, and no
				// id_str is sent, unlike Twitter's large unique ids, which come with id_str too.
				json(exchange, 200, "{\"id\":" + tweets.size() + ",\"text\":" + quote(text) + ",\"created_at\":\"" + date
						+ "\",\"user\":{\"id\":1,\"name\":\"melsavel\",\"screen_name\":\"melsavel\",\"created_at\":\"" + date + "\"}}");
			}
		});
	}

	private void handleAds() {
		handle("/ad/json/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = query(exchange);
				String sid = query.get("sid");
				if (isEmpty(sid)) {
					json(exchange, 400, "");
					return;
				}
				String cookie = exchange.getRequestHeaders().getFirst("Cookie");
				adCookies.add(String.valueOf(cookie));
				if (cookie == null) {
					exchange.getResponseHeaders().add("Set-Cookie", "uid=" + UUID.randomUUID() + "; Path=/");
				}
				List<String> had = Arrays.asList(String.valueOf(query.get("aid")).split("\\|"));
				int aid = 1;
				while (had.contains(String.valueOf(aid))) {
					aid++;
				}
				String src = AppConstants.serverAddress + ("landscape".equals(query.get("orientation")) ? "/deco/2.jpg" : "/deco/1.png");
				String href = AppConstants.serverAddress + "/ad/link/" + sid + "/" + aid;
				String text = "Ad " + aid + " for " + sid;
				if ("alertad".equals(query.get("cparam"))) {
					json(exchange, 200, "{\"ads\":[{\"href\":" + quote(href) + ",\"src\":" + quote(src) + ",\"text\":" + quote(text)
							+ ",\"title\":\"request " + query.get("count") + "\"}],\"aid\":" + aid + ",\"action_type\":\"WEB\"}");
				} else {
					// alt is label&subtitle&badge&category&(unused)&tag, URL-encoded.
					String alt = URLEncoder.encode("Get " + text + "&request " + query.get("count") + "&3&1&&" + sid, "UTF-8");
					json(exchange, 200, "{\"href\":" + quote(href) + ",\"src\":" + quote(src) + ",\"aid\":" + aid
							+ ",\"action_type\":\"" + (aid % 2 == 1 ? "APP" : "WEB") + "\",\"alt\":" + quote(alt) + "}");
				}
			}
		});
	}

	public static ReplacementServer start() throws IOException {
		ReplacementServer replacement = new ReplacementServer();
		replacement.server.start();
		AppConstants.serverAddress = "http://127.0.0.1:" + replacement.server.getAddress().getPort();
		System.out.println("replacement server at " + AppConstants.serverAddress);
		return replacement;
	}

	public void stop() {
		server.stop(0);
		AppConstants.serverAddress = null;
	}

	private void handle(String path, final HttpHandler handler) {
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
				try {
					handler.handle(exchange);
				} finally {
					exchange.close();
				}
			}
		});
	}

	static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void json(HttpExchange exchange, int code, String body) throws IOException {
		reply(exchange, code, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] read(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> pairs(String encoded, String separator) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split(separator)) {
				String[] kv = pair.trim().split("=", 2);
				if (kv.length == 2) {
					map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		return pairs(new String(read(exchange), StandardCharsets.UTF_8), "&");
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		return pairs(exchange.getRequestURI().getRawQuery(), "&");
	}

	/** The fields of the request's "Authorization: OAuth ..." header. */
	private static Map<String, String> oauth(HttpExchange exchange) throws IOException {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		return pairs(header == null ? null : header.replaceFirst("^OAuth ", ""), ",");
	}

	/** The OAuth fields, from the Authorization header and the form body. */
	private static Map<String, String> oauthAndForm(HttpExchange exchange) throws IOException {
		Map<String, String> fields = oauth(exchange);
		fields.putAll(form(exchange));
		return fields;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private static String quote(String value) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			quoted.append(c < 0x20 || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return quoted.append('"').toString();
	}
}

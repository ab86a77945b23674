// Stand-in for the Twitter API calls TweetProvider makes (application-only bearer token, user timeline), for local tests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.UUID;

/**
 * POST /oauth2/token (Basic credentials, grant_type=client_credentials) -> {"token_type":"bearer","access_token":..}
 * GET /1.1/statuses/user_timeline.json?screen_name=..[&since_id=..] with that token -> the tweets of
 * stubs/data/tweets.json (newest first) newer than since_id and not newer than {@link #newestId}.
 */
public class TwitterStandIn {

	/** Tweets above this id are not posted yet; register() resets it. */
	public static volatile long newestId;

	private final String token = UUID.randomUUID().toString();

	public static void register(HttpServer server) {
		newestId = Long.MAX_VALUE;
		TwitterStandIn t = new TwitterStandIn();
		server.createContext("/oauth2/token", t::token);
		server.createContext("/1.1/statuses/user_timeline.json", t::timeline);
	}

	private void token(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean ok = ex.getRequestMethod().equals("POST") && auth != null && auth.startsWith("Basic ")
				&& body.trim().equals("grant_type=client_credentials");
		if (ok) {
			try {
				// Any Basic credentials that decode to text with a colon pass here, unlike
				// Twitter, which checks the consumer key and secret.
				ok = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).contains(":");
			} catch (IllegalArgumentException e) {
				ok = false;
			}
		}
		if (ok)
			send(ex, 200, "{\"token_type\":\"bearer\",\"access_token\":\"" + token + "\"}");
		else
			send(ex, 403, "{\"errors\":[{\"code\":99,\"message\":\"Unable to verify your credentials\"}]}");
	}

	@SuppressWarnings("unchecked")
	private void timeline(HttpExchange ex) throws IOException {
		if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			send(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			return;
		}
		String since = StandInServer.query(ex.getRequestURI().getRawQuery()).get("since_id");
		long sinceId = since == null ? 0 : Long.parseLong(since);
		JSONArray all = (JSONArray) JSONValue.parse(new String(
				Files.readAllBytes(Paths.get("stubs", "data", "tweets.json")), StandardCharsets.UTF_8));
		JSONArray out = new JSONArray();
		// screen_name and count are ignored, so every matching tweet in the file is returned,
		// unlike Twitter, which gives only the named user's tweets, 20 by default.
		for (Object o : all) {
			long id = (Long) ((JSONObject) o).get("id");
			if (id > sinceId && id <= newestId)
				out.add(o);
		}
		send(ex, 200, out.toJSONString());
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		StandInServer.send(ex, status, StandInServer.JSON, json.getBytes(StandardCharsets.UTF_8));
		ex.close();
	}
}

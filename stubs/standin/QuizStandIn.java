// Stand-in for the quiz server: POST /smartzoo/quiz/post.json stores results, GET /smartzoo/quiz/rank.json answers them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * post.json takes {"quiz_results":[{local_id, username, user_result, max_result, timestamp,
 * predefined_path_id}]}, stores each under a new global id and answers
 * {"quiz_results":[{id, username, local_id}]}; rank.json answers every stored result, with its id.
 */
public class QuizStandIn implements HttpHandler {

	private final JSONArray stored = new JSONArray();

	@SuppressWarnings("unchecked")
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			JSONObject reply = new JSONObject();
			JSONArray results = new JSONArray();
			reply.put("quiz_results", results);
			if (path.endsWith("/post.json") && ex.getRequestMethod().equals("POST")) {
				JSONObject body = (JSONObject) new JSONParser()
						.parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
				synchronized (stored) {
					for (Object o : (JSONArray) body.get("quiz_results")) {
						JSONObject result = (JSONObject) o;
						result.put("id", stored.size() + 1);
						stored.add(result);
						JSONObject answer = new JSONObject();
						answer.put("id", result.get("id"));
						answer.put("username", result.get("username"));
						answer.put("local_id", result.get("local_id"));
						results.add(answer);
					}
				}
			} else if (path.endsWith("/rank.json")) {
				synchronized (stored) {
					results.addAll(stored);
				}
			} else {
				StandInServer.send(ex, 404, StandInServer.JSON, "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			StandInServer.send(ex, 200, StandInServer.JSON, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			StandInServer.send(ex, 500, StandInServer.JSON, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}
}

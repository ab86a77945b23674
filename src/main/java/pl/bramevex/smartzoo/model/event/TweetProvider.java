package pl.bramevex.smartzoo.model.event;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.Base64;
import pl.bramevex.smartzoo.common.Log;

public class TweetProvider {
	public static String consumerKey = "YOUR_CONSUMER_KEY";
	public static String consumerSecret = "YOUR_CONSUMER_SECRET";
	public static final String CHANNEL_BASE_URL = "/1.1/statuses/user_timeline.json?screen_name=";
	public static final String TWITTER_OAUTH_URL = "/oauth2/token";
	// API address from R.string.twitter_api_base, read in updateTweets
	private static String apiBase;
	public static final int TYPE_CHANNEL = 1;
	public static final int TYPE_HASHTAG = 2;
	public static final String TWEETPROVIDER = "TweetProvider";
	public SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
	File jsonfile = null;
	public String _twittername = "poznanpl";
	public ArrayList<JSONTweet> globalJSONArray = null;
	public ArrayList<JSONTweet> hashtagJSONArray = null;	

	/**
	 * Registers http on port 80 and https on port 443 behind a thread-safe connection manager. If
	 * building that throws, a default client is returned instead.
	 */
	public static HttpClient getNewHttpClient() {
		HttpClient client = null;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			client = new DefaultHttpClient(ccm, params);
		} catch(Exception e) {
			client = new DefaultHttpClient();
		}
		return client;
	}

	/*
	 * Utility function
	 */
	private static String encodeKeys(String consumerKey, String consumerSecret) {
		String encodedUrlConsumerKey = null;
		String encodedUrlConsumerSecret = null;
		try {
			encodedUrlConsumerKey = URLEncoder.encode(consumerKey, "UTF-8");
			encodedUrlConsumerSecret = URLEncoder.encode(consumerSecret, "UTF-8");
			// Key and secret are URL-encoded before being joined with ':', so a ':' inside either
			// one arrives as %3A and cannot shift the split point.
			String fullKey = encodedUrlConsumerKey + ":" + encodedUrlConsumerSecret;
			return Base64.encodeToString(fullKey.getBytes(), android.util.Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure gives an empty key string, and token requests then fail at the
			// server.
			return new String();
		}
	}

	/**
	 * A separator is appended after every line, including the last. An IOException yields an empty
	 * string rather than null.
	 */
	private static String readResponse(HttpResponse response) {
		try {
			StringBuilder builder = new StringBuilder();
			InputStream content = response.getEntity().getContent();
			InputStreamReader is = new InputStreamReader(content);
			BufferedReader reader = new BufferedReader(is);
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line + System.getProperty("line.separator"));
			}
			return builder.toString();
		} catch (IOException e) {
			Log.e("TWITTER", e.getMessage());
			return new String();
		}
	}

	private static String fetchTimelineTweet(String endPointUrl) throws IOException {			
		// Every timeline fetch first requests a new bearer token, so each call makes two HTTP
		// round trips.
		String bearerToken = requestBearerToken(apiBase + TWITTER_OAUTH_URL);
		HttpClient connection = getNewHttpClient();
		HttpGet requestGet = new HttpGet(endPointUrl);
		requestGet.setHeader("Host", "api.twitter.com");
		requestGet.setHeader("User-Agent", "smartzoo");
		requestGet.setHeader("Authorization", "Bearer " + bearerToken);
		// Response
		HttpResponse httpResponse = connection.execute(requestGet);
		String json = readResponse(httpResponse);
		return json != null ? json : new String();
	}

	private static String requestBearerToken(String endPointUrl) throws IOException {
		final String encodeKeys = encodeKeys(consumerKey, consumerSecret);
		HttpClient connection = getNewHttpClient();
		HttpPost httpPost = new HttpPost(endPointUrl);
		httpPost.setHeader("Accept", "HTTP/1.1");
		httpPost.setHeader("User-Agent", "Conference4me");
		httpPost.setHeader("Host", "api.twitter.com");
		httpPost.setHeader("Authorization", "Basic " + encodeKeys);
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Writer writer = new OutputStreamWriter(baos, "UTF-8");
			BufferedWriter wr = new BufferedWriter(writer);
			wr.write("grant_type=client_credentials");
			wr.flush();
			wr.close();
			httpPost.setEntity(new ByteArrayEntity(baos.toByteArray()));
		} catch (IOException e) {
		}
		HttpResponse httpResponse = connection.execute(httpPost);
		String json = readResponse(httpResponse);
		// A body that does not parse to a JSON object yields an empty token.
		JSONObject obj = (JSONObject) JSONValue.parse(json);
		String tokenType = null;
		String tokenValue = null;
		if(obj != null) {
			tokenType = (String)obj.get("token_type");
			tokenValue = (String)obj.get("access_token");
			// Only a token whose type is "bearer" is accepted. Otherwise an empty string is
			// returned, and the timeline request then goes out with a bare "Bearer " header.
			if(!tokenType.equals("bearer") || tokenValue == null) {
				return "";
			}
			return tokenValue;
		} else
			return new String();
	}

	/**
	 * This method is used to parse the JSON resultant from a downloadAllTweets or downloadSpecificTweets call
	 * @param responseList
	 * The responseList should be the JSON returned by a downloadAllTweets or downloadSpecificTweets call
	 * @return
	 * This function returns an ArrayList containing the Tweets
	 * @see
	 * {@link #getTweetsFromFile(Context ctx)}
	 */
	public ArrayList<JSONTweet> parseJSON(String responseList) {
		ArrayList<JSONTweet> list = new ArrayList<JSONTweet>();
		try {
			JSONArray jsonarray = new JSONArray(responseList);
			list = new ArrayList<JSONTweet>();
			for (int i = 0; i < jsonarray.length(); i++) {

				//Parse the text
				org.json.JSONObject row = jsonarray.getJSONObject(i);
				// Newlines are flattened because the cache file holds exactly one tweet per line.
				String text = row.getString("text").replaceAll("\n", " ").replaceAll("\r", "");
				long id = Long.parseLong(row.getString("id"));

				//get user nickname
				org.json.JSONObject user = row.getJSONObject("user");
				JSONTweet jsontweet = new JSONTweet(id, text, twitterToNormalDate(row.getString("created_at")), user.getString("name"), user.getString("screen_name"));
				list.add(jsontweet);				
			}
		} catch (Exception e) {
			// If parsing fails, the rows parsed before the failure are returned. With malformed or
			// null input this may be an empty list.
			return list;
		}
		return list;
	}


	/**
	 * Returns null if the request throws. parseJSON then turns that into an empty list.
	 */
	public String downloadAllTweets() {
		String result = null;
		try {
			result = fetchTimelineTweet(apiBase + CHANNEL_BASE_URL + _twittername);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * This function is used for downloading tweets from a channel twitter.com/channel
	 * @param tweet_id
	 * This function queries the API for Tweet's since the param Tweet_id
	 * @return
	 * This returns a String containing the results generated.
	 * @see
	 * {@link #updateTweets(Context ctx)}
	 * {@link #parseJSON(String)}
	 */
	public String downloadSpecificTweets(long tweet_id) {
		String result = null;
		try {
			result = fetchTimelineTweet(apiBase + CHANNEL_BASE_URL + _twittername + "&since_id=" + tweet_id);
		} catch (Exception e) {
		}
		return result;
	}


	/**
	 * This function is used for getting Tweets from the stored file
	 * @param ctx
	 * This is the calling activity, generally called Context ctx
	 * @return
	 * It returns the ArrayList containing the Tweets, NULL if ctx is null.
	 * @see
	 * {@link #parseJSON(String)}
	 * {@link #getRecentTweetText(Context ctx)}
	 */
	public ArrayList<JSONTweet> getTweetsFromFile(Context ctx) {
		// A missing cache file is not an error and yields an empty list, which makes updateTweets
		// download the full timeline.
		if (ctx == null){
			return null;
		}
		ArrayList<JSONTweet> jsonTweetArray = new ArrayList<JSONTweet>();
		try {
			FileInputStream fileReader = ctx.openFileInput(this._twittername + ".tw");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileReader));
			String line = null;
			try {
				while ((line = bufferedReader.readLine()) != null) {
					// Each cache line is id;created_at;screenName;text with an optional fifth
					// field for the url. The text may hold ';' itself, so the url is what follows
					// the last one. Lines that split into any other count are skipped. The
					// screen name is passed for both name arguments because the file stores only
					// that.
					String[] array = line.split(";", 4);
					int urlSeparator = array.length == 4 ? array[3].lastIndexOf(';') : -1;
					if (urlSeparator >= 0) {
						String url = array[3].substring(urlSeparator + 1);
						array[3] = array[3].substring(0, urlSeparator);
						if (url.length() > 0)
							array = new String[] { array[0], array[1], array[2], array[3], url };
					}
					if (array.length == 4) {
						JSONTweet jt = new JSONTweet(Long.parseLong(array[0]), array[3], array[1], array[2], 
								array[2]);
						jsonTweetArray.add(jt);
					} else if (array.length == 5) {
						JSONTweet jt = new JSONTweet(Long.parseLong(array[0]), array[3], array[1], array[2], 
								array[2], array[4]);
						jsonTweetArray.add(jt);
					}
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return jsonTweetArray;
	}
	
		

	/**
	 * This is used to get the most Recent Tweet Text
	 * @param ctx The calling Activity
	 * @return The most recent Tweet text 
	 * @see
	 * {@link #getTweetsFromFile(Context ctx)}
	 */
	public String getRecentTweetText(Context ctx) {        
		String recentTweetText = "";
		ArrayList<JSONTweet> jsonTweetArray = new ArrayList<JSONTweet>();
		try {
			FileInputStream fileReader = ctx.openFileInput(this._twittername + ".tw");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileReader));
			String line = null;
			try {
				// Only the first line is read, because updateTweets always writes the file
				// newest-first.
				if ((line = bufferedReader.readLine()) != null) {	
					// The text may hold ';' itself; the last one and the url after it are cut off.
					String[] array = line.split(";", 4);
					JSONTweet jt = new JSONTweet(Long.parseLong(array[0]), array[3].replaceFirst(";[^;]*$", ""), array[1], array[2], array[2]);
					jsonTweetArray.add(jt);
				} 
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (jsonTweetArray.size() > 0) {
			recentTweetText = jsonTweetArray.get(0).getTweet_text();	
		}        
		return recentTweetText;
	}

	/** This is the major function of this class. It updates the JsonTweets from Twitter Channel
	 * This hits the API to get the Latest tweets and then adds them to the local file of Tweets
	 * @param ctx
	 * @see
	 * {@link #getTweetsFromFile(Context ctx)}
	 * {@link #downloadSpecificTweets(long)}
	 */
	public void updateTweets(Context ctx) {
		// A null context makes this a no-op, leaving globalJSONArray unchanged.
		if (ctx != null) {
			apiBase = ctx.getString(R.string.twitter_api_base);
			globalJSONArray = getTweetsFromFile(ctx);
			//if there are no Tweets saved, download everything
			if(globalJSONArray.size() == 0) {
				//download all
				String responseList = downloadAllTweets();
				//parse everything
				globalJSONArray = parseJSON(responseList);
				try {
					FileOutputStream fileOutput = null;
					try {
						// MODE_PRIVATE overwrites the whole file, so every entry in
						// globalJSONArray is written back out.
						fileOutput = ctx.openFileOutput(this._twittername + ".tw", Context.MODE_PRIVATE);
					} 
					catch (FileNotFoundException e2) {
						e2.printStackTrace();
					}
					BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(fileOutput));
					// Lines are written only when at least one tweet was parsed.
					if(globalJSONArray.size() > 0) {
						for(int i=0; i< globalJSONArray.size(); i++) {
							fw.append(globalJSONArray.get(i).getTweet_id() + ";" + globalJSONArray.get(i).getTweet_created_at() + ";" +
									globalJSONArray.get(i).getTweet_screenName() + ";" +
									globalJSONArray.get(i).getTweet_text() + ";"+ (globalJSONArray.get(i).getTweet_url() != null ? globalJSONArray.get(i).getTweet_url() : "") + "\n");				
						}
						
						fw.flush();
						fw.close();
					} 
				} 
				catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			//else download the latest updates
			else {
				//download specific tweets
				String responseList = downloadSpecificTweets(globalJSONArray.get(0).getTweet_id());
				//parse tweets
				ArrayList<JSONTweet> updatedList = parseJSON(responseList);
				//insert Tweets at the beginning of the List
				for(int i=updatedList.size()-1;i>=0;i--) {
					globalJSONArray.add(0, updatedList.get(i));
				}				
				try {
					FileOutputStream fileOutput = null;
					try {
						// The file is rewritten from scratch with the merged list, with new tweets
						// first.
						fileOutput = ctx.openFileOutput(this._twittername + ".tw", Context.MODE_PRIVATE);
					} 
					catch (FileNotFoundException e2) {
						e2.printStackTrace();
					}
					BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(fileOutput));
					if(globalJSONArray.size() > 0) {
						for(int i=0; i< globalJSONArray.size(); i++) {
							fw.append(globalJSONArray.get(i).getTweet_id() + ";" + globalJSONArray.get(i).getTweet_created_at() + ";" + 
									globalJSONArray.get(i).getTweet_screenName() + ";" +
									globalJSONArray.get(i).getTweet_text() + ";"+ (globalJSONArray.get(i).getTweet_url() != null ? globalJSONArray.get(i).getTweet_url() : "") + "\n");				
						}
						fw.flush();
						fw.close();
					} 
				} 
				catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}


	/**
	 * Converts the API's created_at, for example "Wed Aug 27 13:08:45 +0000 2008", into day, date,
	 * full month name, year and HH:mm. Polish names are used, in the device's default time zone.
	 * An unparsable input returns "".
	 */
	public String twitterToNormalDate(String normalDate) {        
		String dateConversion = "";
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH);
		try {
			Date date = sdf.parse(normalDate);
			SimpleDateFormat sdf1 = new SimpleDateFormat("E, dd MMMM yyyy HH:mm", new Locale("pl"));
			dateConversion = sdf1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateConversion;
	}
}

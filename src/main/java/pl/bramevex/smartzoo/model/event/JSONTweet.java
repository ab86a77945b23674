/*
 * Holds one tweet's id, text, creation time, name, screen name and link. The five-argument
 * constructor routes the text through setTweet_text, which splits a link out into tweet_url. The
 * six-argument constructor stores text and link exactly as given, and the one-argument constructor
 * stores only the raw text.
 */
package pl.bramevex.smartzoo.model.event;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSONTweet {


    private String tweet_text;
    private String tweet_created_at;
    private long tweet_id;
    private String tweet_name;
    private String tweet_screenName;
    private String tweet_url;

    public JSONTweet(String text) {
        this.tweet_text = text;

    }


    public long getTweet_id() {
        return tweet_id;
    }

    public void setTweet_id(long tweet_id) {
        this.tweet_id = tweet_id;
    }

    public String getTweet_url() {
        return tweet_url;
    }

    public void setTweet_url(String tweet_url) {
        this.tweet_url = tweet_url;
    }

    public String getTweet_screenName() {
        return tweet_screenName;
    }

    public void setTweet_screenName(String tweet_screenName) {
        this.tweet_screenName = tweet_screenName;
    }

    public String getTweet_text() {
        return tweet_text;
    }

    public void setTweet_text(String tweet_text) {
        this.tweet_text = tweet_text;

        // Matches http, https, ftp or file links. The last character class excludes . , ; : ! ? so
        // trailing punctuation stays out of the link.
        final String regex = "(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(tweet_text);

        // Moves the link into tweet_url and keeps only the text before it
        while (m.find()) {
            this.setTweet_url(m.group());
            this.tweet_text = tweet_text.substring(0, m.start());
        }

    }

    public JSONTweet(long tweet_id, String tweet_text, String tweet_created_at, String tweet_name, String tweet_screenName) {
        this.tweet_id = tweet_id;
        // If the text holds no link, tweet_url stays null.
        this.setTweet_text(tweet_text);
        this.tweet_created_at = tweet_created_at;
        this.tweet_name = tweet_name;
        this.tweet_screenName = tweet_screenName;
    }

    public String getTweet_created_at() {
        return tweet_created_at;
    }

    public JSONTweet(long tweet_id, String tweet_text, String tweet_created_at, String tweet_name, String tweet_screenName, String tweet_url) {
        this.tweet_id = tweet_id;
        this.tweet_text = tweet_text;
        this.tweet_created_at = tweet_created_at;
        this.tweet_name = tweet_name;
        this.tweet_screenName = tweet_screenName;
        this.tweet_url = tweet_url;

    }

    public void setTweet_created_at(String tweet_created_at) {
        this.tweet_created_at = tweet_created_at;
    }

    public String getTweet_name() {
        return tweet_name;
    }

    public void setTweet_name(String tweet_name) {
        this.tweet_name = tweet_name;
    }
}

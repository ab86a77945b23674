package pl.bramevex.smartzoo.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.AnimationManager;
import pl.bramevex.smartzoo.model.event.JSONTweet;
import pl.bramevex.smartzoo.model.event.TweetProvider;

/**
 * Shows the tweet list. Offline it reads the tweets saved in a file; online it updates that file
 * first and then reads it. The list is always filled from the file.
 */
public class TwitterFragment extends SherlockFragment {
	
	private final int DB_PREPARED_HANDLER = 1;
	private final int TWEETS_HANDLER = 2;
	public static final String NEWSVIEW = "NewsView";
	public static final String TWITTERNAME = "poznanpl";
	
	private final static int SHOW_TOAST = 3;
	private final int DATA_UPDATED = 4;
	public static boolean update = false;
	
	private ProgressBar prb;
	private EfficientAdapter eNAdapter;
    private PullToRefreshListView pullToRefreshView;
    
    public static TwitterFragment newInstance(){
    	return new TwitterFragment();
    }
    
    /**
     * Returns false when there is no active network at all. It needs an attached activity to reach
     * the connectivity service.
     */
    public boolean isOnline(){
    	ConnectivityManager cm = (ConnectivityManager) getSherlockActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    
    /**
     * While a download runs, the list is hidden and the progress bar shown. The TWEETS_HANDLER
     * message switches them back. When offline only a toast appears and the list stays as it is.
     */
    public View.OnClickListener refreshButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isOnline()){
				pullToRefreshView.setVisibility(View.GONE);
				prb.setVisibility(View.VISIBLE);
				Thread th_Tweets = new Thread(getDataFromTwitter);
				th_Tweets.start();
			} else {
				Toast.makeText(getSherlockActivity(), getString(R.string.po_cz_si_z_internetem), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		eNAdapter = new EfficientAdapter(getSherlockActivity());
		super.onCreate(savedInstanceState);
	}
	/**
	 * Populate UI.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.news_view, container, false);
        
		pullToRefreshView = (PullToRefreshListView) v.findViewById(R.id.newsexpandablelist);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(isOnline()){
					pullToRefreshView.setVisibility(View.GONE);
					prb.setVisibility(View.VISIBLE);
					Thread th_Tweets = new Thread(getDataFromTwitter);
					th_Tweets.start();
				} else {
					Toast.makeText(getSherlockActivity(), getString(R.string.po_cz_si_z_internetem), Toast.LENGTH_SHORT).show();
				}
				
				// The task does nothing in the background. Its onPostExecute ends the pull gesture
				// on the UI thread whether or not a download was started.
				new GetDataTask().execute();
			} 
		});
		prb = (ProgressBar) v.findViewById(R.id.news_progress_large);
		
		AnimationManager.setAnimationOnObject(pullToRefreshView,AnimationManager.LIST_VIEW_EXPAND_ANIMATION, 100);
		AnimationManager.setAnimationOnObject(prb,AnimationManager.ALPHA, 50);
		
		// The first load comes from the file when offline and from a fresh update when online.
		// Both paths end by posting TWEETS_HANDLER.
		if(!isOnline()){
			new Thread(getTweetsFromFile).start();
		} else {
			new Thread(getDataFromTwitter).start();
		}
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from the file. This can run alongside the download started in
		// onCreateView, and each run posts its own TWEETS_HANDLER.
		new Thread(getTweetsFromFile).start();
	}
    
    private class EfficientAdapter extends BaseAdapter {   
    	
    	private LayoutInflater mInflater;
        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // tweets stays null until a loader thread assigns it, so the list shows no rows until
            // then.
            return tweets != null ? tweets.size() : 0;
        }

        public Object getItem(int position) {
            return tweets.get(position); 
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View tweetRow = convertView;
            // Only a fresh row is inflated; a recycled one is refilled.
            if (convertView == null) {
            	tweetRow = mInflater.inflate(R.layout.twitter_listview_item, null);
            }
           
            TextView name = (TextView) tweetRow.findViewById(R.id.twitter_fragment_tv_title);
            TextView created_at = (TextView) tweetRow.findViewById(R.id.twitter_fragment_tv_date);
            
            JSONTweet tweet = tweets.get(position); 
            name.setText(tweet.getTweet_text());
            created_at.setText(tweet.getTweet_created_at().toUpperCase());
            
            String urlString = tweet.getTweet_url();
            
            // The URL is kept in the button tag, so the click opens whatever the tag holds when
            // clicked. A recycled row of a tweet without one loses the previous tweet's listener.
            Button url = (Button) tweetRow.findViewById(R.id.twitter_fragment_more_button);
            if (urlString != null){
            	url.setTag(urlString);
            	url.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
					    i.setData(Uri.parse(v.getTag().toString()));
					    startActivity(i);
					}
				});
            } else {
            	url.setOnClickListener(null);
            }
            
            return tweetRow;
        }
    }
    
    /**
     * Replaced on the UI thread by the TWEETS_HANDLER message, which carries the list a loader
     * thread read, so the adapter never sees it change between notifications.
     */
    ArrayList<JSONTweet> tweets; 
    
    Runnable getTweetsFromFile = new Runnable() {

		@Override
		public void run() {
			Message dbmsg = activityUIHandler.obtainMessage();
			TweetProvider tp = new TweetProvider();
			ArrayList<JSONTweet> tweets = tp.getTweetsFromFile(getSherlockActivity());
			// An empty or missing result posts SHOW_TOAST first. TWEETS_HANDLER is still posted,
			// so the progress bar is hidden even with no data.
			if(tweets==null || tweets.size()==0){
				dbmsg = activityUIHandler.obtainMessage();
				dbmsg.what = SHOW_TOAST;
				activityUIHandler.sendMessage(dbmsg);
			}
			dbmsg = activityUIHandler.obtainMessage();
			dbmsg.what = TWEETS_HANDLER;
			dbmsg.obj = tweets;
			activityUIHandler.sendMessage(dbmsg);
		}
	};
	
	Runnable getDataFromTwitter = new Runnable() {

		@Override
		public void run() {
			Message dbmsg = activityUIHandler.obtainMessage();
			TweetProvider tp = new TweetProvider();
			Context ctx = getSherlockActivity();
			// The download writes the file, and the displayed list is read back from it.
			tp.updateTweets(ctx);
			ArrayList<JSONTweet> tweets = tp.getTweetsFromFile(ctx);
			dbmsg = activityUIHandler.obtainMessage();
			dbmsg.what = TWEETS_HANDLER;
			dbmsg.obj = tweets;
			activityUIHandler.sendMessage(dbmsg);
		}
	};
    
    /**
     * The handler is bound to the thread that creates the fragment, so handleMessage runs where
     * views may be touched.
     */
    Handler activityUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DB_PREPARED_HANDLER:
				new Thread(getTweetsFromFile).start();
				prb.setVisibility(View.GONE);
				pullToRefreshView.setVisibility(View.VISIBLE);
				break;
			case TWEETS_HANDLER:
				// The adapter is set again on each load before notifying, so the first load also
				// attaches it.
				tweets = (ArrayList<JSONTweet>) msg.obj;
				pullToRefreshView.setAdapter(eNAdapter);
				eNAdapter.notifyDataSetChanged();
				prb.setVisibility(View.GONE);
				pullToRefreshView.setVisibility(View.VISIBLE);
				break;
			case SHOW_TOAST:
				Toast.makeText(getSherlockActivity(), getString(R.string.brak_wiadomosci), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	class GetDataTask extends AsyncTask<Void, Void, String[]> {
		
		 @Override
		 protected String[] doInBackground(Void... arg0) {
			 return null;
		 }

		 @Override
		 protected void onPostExecute(String[] result) {
			 pullToRefreshView.onRefreshComplete();

			 super.onPostExecute(result);
		 }
	}
	
	
}

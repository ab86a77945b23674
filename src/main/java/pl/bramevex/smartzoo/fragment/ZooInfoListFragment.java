/*
 * Shows a list of zoo information entries of one type, read from a SQLite database on a background
 * thread. The type comes from the arguments set by newInstance. onActivityCreated attaches the
 * adapter and starts the loader thread, which stores the rows in a shared field and posts
 * DB_PREPARED_HANDLER to a handler. The handler marks loading as finished, refreshes the adapter
 * and reveals the list. onStart reads the same flag to choose between the list and the progress
 * indicator.
 */
package pl.bramevex.smartzoo.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.zooinfo.ZooInfoModel;
import pl.bramevex.smartzoo.model.zooinfo.ZooInfoProvider;

public class ZooInfoListFragment extends SherlockListFragment {
    
	private static final String INFO_TYPE_ARG = "info_type";
	
	private final int DB_PREPARED_HANDLER = 1;
	/**
	 * Set to true only by the handler, so a fragment restarted after loading shows its list at
	 * once instead of the progress indicator.
	 */
	private boolean endOfDownloading = false;
	
	private EfficientAdapter adapter;
	/**
	 * Filled by the loader thread and read by the adapter. It is null until the first load
	 * finishes.
	 */
	private ArrayList<ZooInfoModel> zooInfo;
	private ListView lv;
	private String infoType;
	
	public static ZooInfoListFragment newInstance(String infoType){
		ZooInfoListFragment fragment = new ZooInfoListFragment();
		Bundle args = new Bundle();
		args.putString(INFO_TYPE_ARG, infoType);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	adapter = new EfficientAdapter(getActivity());
    	
    	if (getArguments() != null) {
    		// Without arguments infoType stays null and is passed as null to
    		// ZooInfoProvider.getZooInfo.
    		infoType = getArguments().getString(INFO_TYPE_ARG);
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        lv = getListView();
        lv.setSelector(android.R.color.transparent);
        setEmptyText("PUSTO");
        setListAdapter(adapter);
        // Reset before each load, so onStart, which runs after this method, keeps the list hidden
        // until the new load posts its message.
        endOfDownloading = false;
        new Thread(getDataFromDB).start();
    }

    @Override
    public void onStart() {
    	super.onStart();
    	if(endOfDownloading){
    		setListShown(true);
    		
    	} else {
    		setListShown(false);
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onDestroyView() {
    	// Cleared so that a message handled after the view is gone skips setListShown.
    	lv = null;
        super.onDestroyView();
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
	Runnable getDataFromDB = new Runnable() {
		@Override
		public void run() {
			SherlockFragmentActivity activity = getSherlockActivity();
			// If the fragment is no longer attached, nothing is loaded and no message is posted,
			// so the list stays hidden.
			if (activity != null) {
				// 0 czas na stworzenie obiektu bazy
				DataBaseHelper dbHelper = new DataBaseHelper(activity);
				// 1 polaczenie z bza danych
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// 2 pobranie danych
				zooInfo = ZooInfoProvider.getZooInfo(infoType, db);
				// 3 zamkniecie bazy
				db.close();
				dbHelper.close();
				
				// 4 komuniakacja do gui
				Message dbmsg = activityUIHandler.obtainMessage();
				dbmsg.what = DB_PREPARED_HANDLER;
				// Delivered to activityUIHandler, whose handleMessage runs on the thread that
				// created the fragment. This is why the loader thread does not touch the views
				// itself.
				dbmsg.sendToTarget();
			}
		}
	};
	
	private Handler activityUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DB_PREPARED_HANDLER:
				endOfDownloading =true;
				adapter.notifyDataSetChanged();
				if(lv != null) setListShown(true);
				break;
			}
		}
	};
  
    
    private class EfficientAdapter extends BaseAdapter {
		
    	private Context context;
		private LayoutInflater inflater;

		public EfficientAdapter(Context ctx){
    		context = ctx;
			inflater = LayoutInflater.from(context);
    	}
    	
        public int getCount() {
        	// A null list counts as empty, so the adapter can be attached before the load
        	// finishes.
        	return zooInfo != null ? zooInfo.size() : 0;
        }

        /**
         * Returns the position itself, not the ZooInfoModel at that position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	View elemView = convertView;
            
            if (convertView == null){
            	elemView = inflater.inflate(R.layout.zoo_info_listview_item, null);
            }
            
            TextView title = (TextView)elemView.findViewById(R.id.title);
            TextView description = (TextView) elemView.findViewById(R.id.description);
            
            ZooInfoModel currentZooInfo = zooInfo.get(position);
            
            title.setText(currentZooInfo.getTitle().toUpperCase());
            // Each literal "<br />" in the description becomes a newline. Any other markup is
            // shown as plain text.
            description.setText(currentZooInfo.getDescription().replaceAll("<br />", "\n"));

            
            return elemView;
        }
    }
    
}

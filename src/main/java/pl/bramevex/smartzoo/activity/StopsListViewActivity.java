/*
 * List of stops. A made-up "closest stop" row comes first, followed by every object of type "STOP"
 * read from the "szooapp" database. Tapping a row wraps that row's DetailsObject in a
 * ParcelableDetailsObject and opens StopActivity with it.
 */
package pl.bramevex.smartzoo.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.MessageUtility;
import pl.bramevex.smartzoo.dataadapter.StopsArrayAdapter;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.object.DetailsObject;
import pl.bramevex.smartzoo.model.object.DetailsObjectProvider;
import pl.bramevex.smartzoo.model.object.ParcelableDetailsObject;

public class StopsListViewActivity extends SherlockListActivity {
	DataBaseHelper dbHelper;
	SQLiteDatabase db;
	List<DetailsObject> objects;
	/**
	 * Id given to the made-up closest-stop row.
	 */
	int nearestStopId = Integer.MAX_VALUE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		objects = new ArrayList<DetailsObject>();
		// The closest-stop row is added before the database stops, so it sits at index 0 of the
		// unfiltered list.
		objects.add(createClosestStop());
		objects.addAll(getStops());
		setListAdapter(new StopsArrayAdapter(this, objects));
		ListView listView = getListView();
		// Filtering by typed text changes which rows positions refer to. That is why the click
		// handler reads the item from the adapter view.
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), StopActivity.class);
				// position indexes the shown (possibly filtered) rows; unfiltered, the closest stop is at 0.
				intent.putExtra("DetailsObject", new ParcelableDetailsObject((DetailsObject) parent.getItemAtPosition(position)));
				startActivity(intent);
			}
		});

	}

	private List<DetailsObject> getStops() {
		// The helper and database are opened and closed inside this call. Only the returned
		// objects are kept, and the db and dbHelper fields refer to closed instances afterwards.
		dbHelper = new DataBaseHelper(this, "szooapp");
		db = dbHelper.getReadableDatabase();
		List<DetailsObject> objects = DetailsObjectProvider.getObjectsByType(db, "STOP");
		db.close();
		dbHelper.close();
		// Writes each stop name to the log, which helps check what the query returned.
		MessageUtility.showMessageInLog(this, "Found stops:");
		for (DetailsObject object : objects) {
			MessageUtility.showMessageInLog(this, object.getName());
		}
		return objects;
	}

	private DetailsObject createClosestStop() {
		DetailsObject object = new DetailsObject();
		// The row's name comes from a string resource and its id from nearestStopId.
		object.setName(getString(R.string.closest_stop_name));
		object.setId(nearestStopId);
		return object;
	}
}

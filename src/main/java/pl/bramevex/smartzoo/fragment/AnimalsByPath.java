/*
 * Shows the animals grouped by path in an expandable list and can open just one group.
 * newInstance(int) stores a group id in the arguments, and onCreateView reads it into
 * expandGroupId. A worker thread started from onActivityCreated fills catalog from the database
 * and posts a message. The handler then attaches the adapter, which reads catalog by position. If
 * an id was given, it expands and scrolls to the group whose id matches; with no id, it expands
 * every group.
 */
package pl.bramevex.smartzoo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.AnimalDetails;
import pl.bramevex.smartzoo.common.MemoryAccess;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.catalog.CatalogGroupModel;
import pl.bramevex.smartzoo.model.object.DetailsObject;
import pl.bramevex.smartzoo.model.object.DetailsObjectProvider;

public class AnimalsByPath extends SherlockFragment {

	private static final String EXPAND_GROUP_ID = "groupId";
	private final int DB_PREPARED_HANDLER = 1;
	private ExpandableListView elv;
	CatalogAnimalEListAdapter eXAdapter;
	ArrayList<CatalogGroupModel> catalog;
	private ProgressBar prb;
	/**
	 * -1 means no particular group. Any larger value is matched against CatalogGroupModel ids, not
	 * list positions.
	 */
	private int expandGroupId = -1;

	public static AnimalsByPath newInstance() {
		return new AnimalsByPath();
	}

	/**
	 * The id travels in the fragment arguments and is read back in onCreateView.
	 */
	public static AnimalsByPath newInstance(int expandGroup) {

		AnimalsByPath fragment = new AnimalsByPath();
		Bundle bundle = new Bundle();
		bundle.putInt(EXPAND_GROUP_ID, expandGroup);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		eXAdapter = new CatalogAnimalEListAdapter(getSherlockActivity());

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			// A missing key also gives -1, which means expand all.
			expandGroupId = getArguments().getInt(EXPAND_GROUP_ID, -1);
		}
		View v = inflater.inflate(R.layout.catalog_by_class, container, false);

		elv = (ExpandableListView) v.findViewById(R.id.animal_by_class_list);
		// Only the animal id is passed to the details screen here.
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				final Intent intent = new Intent(getSherlockActivity(),
						AnimalDetails.class);
				intent.putExtra("objectId", catalog.get(groupPosition)
						.getAnimals().get(childPosition).getId());
				startActivity(intent);
				return false;
			}
		});
		prb = (ProgressBar) v.findViewById(R.id.catalog_progress_large);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new Thread(getDataFromDB).start();
	}

	Runnable getDataFromDB = new Runnable() {
		@Override
		public void run() {

			SherlockFragmentActivity activity = getSherlockActivity();
			// If the fragment has no activity, nothing is loaded or posted.
			if (activity != null) {
				DataBaseHelper dbHelper = new DataBaseHelper(activity);
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Context ctx = getActivity();
				// catalog is assigned on this worker thread; the message below tells the UI thread
				// to attach and refresh the adapter.
				catalog = DetailsObjectProvider.getCatalogByPath(ctx, db);
				db.close();
				dbHelper.close();
				Message dbmsg = activityUIHandler.obtainMessage();
				dbmsg.what = DB_PREPARED_HANDLER;
				dbmsg.sendToTarget();
			}
		}
	};

	/**
	 * The position is passed through unchanged. Honeycomb and later scroll smoothly to it, while
	 * earlier versions jump straight there.
	 */
	@SuppressLint("NewApi")
	private void scrollToExpandableItemPosition(int position,
			ExpandableListView expandablelv) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			expandablelv.smoothScrollToPositionFromTop(position, 0);
		} else {
			expandablelv.setSelectionFromTop(position, 0);
		}
	}

	private class CatalogAnimalEListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;

		public CatalogAnimalEListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			// A null animal list gives a null child here and zero children in getChildrenCount.
			return (catalog.get(groupPosition).getAnimals() != null) ? catalog
					.get(groupPosition).getAnimals().get(childPosition) : null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Rows are recycled; only a null convertView is inflated, and the photo and name below
			// are always reset.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.catalog_child_list_elem, null);

			}
			ImageView animalPhoto = (ImageView) convertView
					.findViewById(R.id.animal_catalog_photo);

			ArrayList<String> images = catalog.get(groupPosition).getAnimals()
					.get(childPosition).getImageNames();

			if (images != null && !images.isEmpty()) {
				// Uses full-quality images via MemoryAccess.getImage. A null or empty image list
				// falls back to the zoo drawable.
				animalPhoto.setImageDrawable(MemoryAccess.getImage(
						images.get(0), getSherlockActivity(), true));
			} else {
				animalPhoto.setImageDrawable(getResources().getDrawable(
						R.drawable.zoo));
			}

			TextView tv = (TextView) convertView
					.findViewById(R.id.animal_catalog_name);

			tv.setText(catalog.get(groupPosition).getAnimals()
					.get(childPosition).getName().toUpperCase());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return (catalog.get(groupPosition).getAnimals() != null) ? catalog
					.get(groupPosition).getAnimals().size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return catalog.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			int size = 0;
			if (catalog != null)
				size = catalog.size();
			return size;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (LinearLayout) mInflater.inflate(
						R.layout.catalog_group_list_elem, parent, false);

			}

			TextView tv = (TextView) convertView
					.findViewById(R.id.animal_catalog_group_name);

			// The header reads NAME (n), or just NAME when the group has no animal list.
			tv.setText(catalog.get(groupPosition).getName().toUpperCase());

			if (catalog.get(groupPosition).getAnimals() != null) {
				int size = catalog.get(groupPosition).getAnimals().size();
				tv.append(" (" + size + ")");
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Handles the worker's message on the thread that created the handler, where the views can be
	 * touched.
	 */
	private Handler activityUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DB_PREPARED_HANDLER:
				elv.setAdapter(eXAdapter);
				eXAdapter.notifyDataSetChanged();
				if (elv != null) {
					prb.setVisibility(View.GONE);
					elv.setVisibility(View.VISIBLE);
					// For example, expandGroupId 7 expands only the first group whose id is 7 and
					// scrolls to its index. If no group has that id, nothing is expanded.
					if (expandGroupId > -1) {
						for (int i = 0; i < eXAdapter.getGroupCount(); i++) {
							if (((CatalogGroupModel) eXAdapter.getGroup(i))
									.getId() == expandGroupId) {
								elv.expandGroup(i);
								scrollToExpandableItemPosition(i, elv);
								break;
							}
						}
					} else {
						// With no requested id, every group is expanded.
						for (int i = 0; i < eXAdapter.getGroupCount(); i++) {
							elv.expandGroup(i);
						}
					}

				}
				break;
			default:
				break;
			}
		}
	};
}

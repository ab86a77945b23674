/*
 * Shows the animals grouped by class in an expandable list, with a search action that narrows the
 * list to animals whose names contain the query. A worker thread reads the catalog from the
 * database and posts it to activityUIHandler. On the UI thread the handler swaps that list into
 * the shared catalog field, attaches the adapter, re-applies any submitted query and expands every
 * group. CatalogAnimalEListAdapter reads catalog by position. GroupFilter replaces catalog with a
 * filtered copy, so filtered results stay until a reload brings the full list back.
 */
package pl.bramevex.smartzoo.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.AnimalDetails;
import pl.bramevex.smartzoo.common.Log;
import pl.bramevex.smartzoo.common.MemoryAccess;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.catalog.CatalogGroupModel;
import pl.bramevex.smartzoo.model.object.DetailsObject;
import pl.bramevex.smartzoo.model.object.DetailsObjectProvider;

public class AnimalsByClass extends SherlockFragment {

	/**
	 * Marks the message the worker posts once the catalog is loaded; handleMessage acts only on
	 * this value.
	 */
	private final int DB_PREPARED_HANDLER = 1;
	boolean hasStream = false;
	private ExpandableListView elv;
	CatalogAnimalEListAdapter eXAdapter;
	/**
	 * The list the adapter renders by position. It is replaced only on the UI thread, by
	 * handleMessage after a load or by publishResults after a filter. It is null until the first
	 * load, and in that case getGroupCount reports zero.
	 */
	ArrayList<CatalogGroupModel> catalog;
	private ProgressBar prb;
	/**
	 * Created lazily by getFilter and then reused, so every query goes through the same Filter
	 * instance.
	 */
	GroupFilter groupFilter;
	SearchView searchView;
	/**
	 * The query last submitted while the search is open; a reload that arrives later filters again
	 * by it.
	 */
	String submittedQuery;

	public static AnimalsByClass newInstance() {
		return new AnimalsByClass();
	}

	/**
	 * The home/up item closes the hosting activity; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			getSherlockActivity().finish();
			r = true;
			break;
		default:
			r = super.onOptionsItemSelected(item);
			break;
		}
		return r;
	}

	/**
	 * Runs because onCreate asked for an options menu. It wires the search action: submitting
	 * filters the list, opening the box reloads, and collapsing clears the query and reloads.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.animals_catalog_actionbar_menu, menu);

		searchView = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();

		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				return true;

			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				Log.i("Zatwierdzam", "Zatwierdzam");
				// Queries shorter than three characters only show a hint and leave the list
				// unchanged. Length is checked before trimming, so "  a " passes the check and is
				// then filtered as "a".
				if (query == null || query.length() < 3)
					Toast.makeText(getSherlockActivity(),
							"Wprowadź co najmniej 3 litery!", Toast.LENGTH_SHORT)
							.show();
				else {
					// Kept so that a reload finishing later filters the fresh list by the same
					// text.
					submittedQuery = query.trim();
					eXAdapter.getFilter().filter(submittedQuery);
				}
				return true;
			}
		};

		MenuItem menuSearchItem = menu.findItem(R.id.menu_search);
		menuSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem arg0) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem arg0) {
				// Clearing the query before the reload means handleMessage shows the full,
				// unfiltered catalog.
				submittedQuery = null;
				new Thread(getDataFromDB).start();
				return true;
			}
		});

		searchView.setOnQueryTextListener(queryTextListener);
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// GroupFilter filters whatever catalog currently holds, so this reload brings back
				// the full list before a new search.
				new Thread(getDataFromDB).start();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter exists before any data; it reads catalog only when the list asks, so a null
		// catalog is fine here.
		eXAdapter = new CatalogAnimalEListAdapter(getSherlockActivity());
		setHasOptionsMenu(true);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts once the activity exists, because the worker needs it to open the
		// database. By then onCreateView has already set up the list and progress bar for the
		// handler.
		new Thread(getDataFromDB).start();
	}

	/**
	 * Each start runs on a fresh thread. If the fragment has no activity, nothing is loaded or
	 * posted.
	 */
	Runnable getDataFromDB = new Runnable() {
		@Override
		public void run() {

			SherlockFragmentActivity activity = getSherlockActivity();
			if (activity != null) {
				DataBaseHelper dbHelper = new DataBaseHelper(activity);
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Context ctx = getActivity();
				// Read on the worker thread; the message below hands the list to the UI thread,
				// which replaces catalog there.
				ArrayList<CatalogGroupModel> loaded = DetailsObjectProvider.getCatalogByClass(ctx, db);
				// The database and helper are closed before posting, so the UI thread receives
				// only the in-memory list.
				db.close();
				dbHelper.close();
				// obtainMessage binds the message to activityUIHandler, so sendToTarget delivers
				// it on that handler's thread.
				Message dbmsg = activityUIHandler.obtainMessage();
				dbmsg.what = DB_PREPARED_HANDLER;
				dbmsg.obj = loaded;
				dbmsg.sendToTarget();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.catalog_by_class, container, false);

		elv = (ExpandableListView) v.findViewById(R.id.animal_by_class_list);
		// Opens the details screen for the tapped animal, passing its id and stream flag.
		// Positions index into catalog as currently shown, so after a filter they refer to the
		// filtered copy.
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				final Intent intent = new Intent(getSherlockActivity(),
						AnimalDetails.class);
				intent.putExtra("objectId", catalog.get(groupPosition)
						.getAnimals().get(childPosition).getId());
				intent.putExtra("hasStream", catalog.get(groupPosition)
						.getAnimals().get(childPosition).isHasStream());
				startActivity(intent);
				return false;
			}
		});

		prb = (ProgressBar) v.findViewById(R.id.catalog_progress_large);
		return v;
	}

	/**
	 * Every lookup goes to the outer catalog field by position, so whatever list catalog holds
	 * when the adapter is notified is what appears.
	 */
	private class CatalogAnimalEListAdapter extends BaseExpandableListAdapter
			implements Filterable {
		private LayoutInflater mInflater;

		public CatalogAnimalEListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A group with a null animal list gives a null child here and zero children in
			// getChildrenCount.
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
			// Rows are recycled; only a null convertView is inflated. Every field is set below,
			// which overwrites values left from another animal.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.catalog_child_list_elem, null);

			}

			ImageView animalPhoto = (ImageView) convertView
					.findViewById(R.id.animal_catalog_photo);

			ImageView videoIcon = (ImageView) convertView
					.findViewById(R.id.animal_catalog_video_button);

			DetailsObject animal = catalog.get(groupPosition).getAnimals()
					.get(childPosition);
			ArrayList<String> images = animal.getImageNames();

			// The first image name gives the thumbnail. A null or empty list falls back to the zoo
			// drawable.
			if (images != null && !images.isEmpty()) {
				animalPhoto.setImageDrawable(MemoryAccess.getImageLowQuality(
						images.get(0), getSherlockActivity(), true));
			} else {
				animalPhoto.setImageDrawable(getResources().getDrawable(
						R.drawable.zoo));
			}

			TextView tv = (TextView) convertView
					.findViewById(R.id.animal_catalog_name);

			tv.setText(animal.getName().toUpperCase());

			// Visibility is set in both branches so that a recycled row never keeps another
			// animal's video icon.
			if (animal.isHasStream()) {
				videoIcon.setVisibility(View.VISIBLE);
			} else {
				videoIcon.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<DetailsObject> animals = catalog.get(groupPosition)
					.getAnimals();
			return (animals != null) ? animals.size() : 0;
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
			// The header reads NAME (n); for example, a group "Birds" with 4 animals shows "BIRDS
			// (4)". Without an animal list, the count is left off.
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

		@Override
		public Filter getFilter() {
			if (groupFilter == null) {
				groupFilter = new GroupFilter();
			}
			return groupFilter;
		}

	}

	/**
	 * Android runs performFiltering on a background thread, then calls publishResults on the UI
	 * thread, which swaps catalog.
	 */
	class GroupFilter extends Filter {

		public GroupFilter() {
			super();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// A null or empty constraint returns the current catalog unchanged.
			if (constraint == null || constraint.length() == 0) {
				results.values = catalog;
				results.count = catalog.size();
				return results;
			}

			ArrayList<CatalogGroupModel> nCatalog = new ArrayList<CatalogGroupModel>();

			// Builds a new list that keeps, for each group, only animals whose trimmed,
			// upper-cased name contains the upper-cased query. Groups with no match are left out.
			// For example, "lion" matches "Sea Lion" because "SEA LION" contains "LION".
			for (CatalogGroupModel group : catalog) {
				// Groups without an animal list are skipped instead of being iterated.
				if (group.getAnimals() == null)
					continue;
				for (DetailsObject p : group.getAnimals()) {
					if (p.getName().trim().toUpperCase()
							.contains(constraint.toString().toUpperCase())) {
						CatalogGroupModel cgm = new CatalogGroupModel(
								group.getId(), group.getName(),
								new ArrayList<DetailsObject>());
						if (!nCatalog.contains(group)) {
							nCatalog.add(cgm);
							nCatalog.get(nCatalog.indexOf(cgm)).getAnimals()
									.add(p);
						} else {
							nCatalog.get(nCatalog.indexOf(cgm)).getAnimals()
									.add(p);
						}
					}
				}
			}

			results.values = nCatalog;
			results.count = nCatalog.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence s, FilterResults results) {
			// With no matching group, catalog stays as it was and the list is only invalidated.
			// Otherwise catalog becomes the filtered copy until the next reload.
			if (results.count == 0)
				eXAdapter.notifyDataSetInvalidated();
			else {
				catalog = (ArrayList<CatalogGroupModel>) results.values;
				eXAdapter.notifyDataSetChanged();
			}
		}

	}

	private Handler activityUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DB_PREPARED_HANDLER:
				// catalog is replaced here, on the UI thread, before the adapter is attached and
				// notified.
				catalog = (ArrayList<CatalogGroupModel>) msg.obj;
				elv.setAdapter(eXAdapter);
				eXAdapter.notifyDataSetChanged();
				// A search submitted earlier is re-applied to the fresh list. The filter runs
				// asynchronously, so the full list shows first.
				if (submittedQuery != null)
					eXAdapter.getFilter().filter(submittedQuery);
				if (elv != null) {
					prb.setVisibility(View.GONE);
					elv.setVisibility(View.VISIBLE);
					// Every group starts expanded.
					for (int i = 0; i < eXAdapter.getGroupCount(); i++) {
						elv.expandGroup(i);
					}
				}
				break;
			default:
				break;
			}
		}
	};
}

/*
 * Shows the zoo's walking paths in an expandable list, each row offering buttons for the AR view,
 * the map, the animal catalog and choosing the current path. The rows are first shown with a
 * progress indicator while a background thread reads the paths from the SQLite database and posts
 * them to a Handler on the UI thread. The Handler stores the list in the shared path field and
 * refreshes the adapter. The adapter reads that field and the current-path setting every time it
 * binds a row.
 */
package pl.bramevex.smartzoo.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.ARActivity;
import pl.bramevex.smartzoo.activity.ZooMapActivity;
import pl.bramevex.smartzoo.common.ThumbnailsLruCache;
import pl.bramevex.smartzoo.common.Utils;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.path.PathModel;
import pl.bramevex.smartzoo.model.path.PathProvider;
import pl.bramevex.smartzoo.model.path.PathType;
import pl.bramevex.smartzoo.settings.Settings;

public class PathsListFragment extends SherlockListFragment {

	/**
	 * Inner adapter that renders rows. It is wrapped by SlideExpandableListAdapter before being
	 * set on the list, and refreshed directly when data or the selection changes.
	 */
	private EfficientAdapter adapter;
	private ListView lv;
	/**
	 * Null until the loader's message arrives, and only assigned on the UI thread inside the
	 * handler.
	 */
	private ArrayList<PathModel> path;

	private ThumbnailsLruCache thumbnailsCache;

	private float thumbnailIVWidth;
	private float thumbnailIVHeight;
	private float thumbnailLeftMargin;

	/**
	 * The message 'what' value that tells the handler the database read has finished.
	 */
	private final int DB_PREPARED_HANDLER = 1;
	/**
	 * Lets onStart choose between the list and the progress indicator when the fragment restarts
	 * after loading has already finished.
	 */
	private boolean endOfDownloading = false;

	OnOpenFragmentListener openFragmentListener;

	public interface OnOpenFragmentListener {
		public void onShowAnimalCatalog(int pathId);
	}

	public static PathsListFragment newInstance() {
		return new PathsListFragment();
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// The listener is optional; it is only used when the container
		// activity implements the callback interface
		if (activity instanceof OnOpenFragmentListener) {
			openFragmentListener = (OnOpenFragmentListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Builds the thumbnail cache from one eighth of the app's memory class converted to bytes.
		// For example, a class of 64 gives 64*1024*1024/8 = 8,388,608.
		int memClass = ((ActivityManager) this.getSherlockActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		thumbnailsCache = new ThumbnailsLruCache((1024 * 1024 * memClass) / 8, this.getSherlockActivity());

		// Each path-type thumbnail is a 50x50 dp square with a 5 dp gap, converted once to pixels
		// here and reused for every row.
		thumbnailIVWidth = Utils.convertDpToPixel(50, this.getSherlockActivity());
		thumbnailIVHeight = Utils.convertDpToPixel(50, this.getSherlockActivity());
		thumbnailLeftMargin = Utils.convertDpToPixel(5, this.getSherlockActivity());

		adapter = new EfficientAdapter(this.getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps the ListView so the handler can tell whether the view still exists. onDestroyView
		// sets it back to null.
		lv = this.getListView();
		lv.setSelector(android.R.color.transparent);

		this.setEmptyText("PUSTO");
		// The adapter is wrapped with the ids of the expandable panel and its toggle, so each row
		// can slide open to show its action buttons.
		this.setListAdapter(new SlideExpandableListAdapter(adapter, R.id.more_container, R.id.more_contener));
		this.getListView().setDividerHeight(0);
		// Each time the view is created, the flag is reset and a fresh database load starts, so
		// the list is read again after view recreation.
		endOfDownloading = false;
		new Thread(getDataFromDB).start();

	}

	@Override
	public void onStart() {
		super.onStart();
		// If loading already finished, the list is shown at once. Otherwise the progress indicator
		// stays until the handler reports completion.
		if (endOfDownloading)
			this.setListShown(true);
		else
			this.setListShown(false);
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

		lv = null;

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public EfficientAdapter(Context ctx) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			context = ctx;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is the number of loaded paths.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// A zero count keeps the list empty until the background load delivers data.
			return (path != null) ? path.size() : 0;
		}

		/**
		 * Just returning the index is sufficient to get at the data.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View elemView = convertView;

			// When convertView is not null, we can reuse it directly, there is
			// no need to reinflate it.
			if (convertView == null) {
				elemView = inflater.inflate(R.layout.path_listview_item, null);

			}

			ImageView pathIcon = (ImageView) elemView.findViewById(R.id.path_icon);
			TextView name = (TextView) elemView.findViewById(R.id.name);
			TextView description = (TextView) elemView.findViewById(R.id.description);
			TextView lengthDuration = (TextView) elemView.findViewById(R.id.length_duration);

			ImageView goToAr = (ImageView) elemView.findViewById(R.id.open_ar);
			// The row position is stored as the tag on each call, not just when the view is
			// inflated. A recycled row's buttons therefore act on the path now shown, not the one
			// the view was first made for.
			goToAr.setTag(position);
			goToAr.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					try {
						if (path != null) {
							PathModel pm = path.get((Integer) v.getTag());
							if (pm != null) {

								// The path id is passed under "idPath" here, but the map button
								// below uses "path_id".
								Intent intent = new Intent(getActivity().getApplicationContext(), ARActivity.class);
								intent.putExtra("idPath", pm.getId());
								startActivity(intent);
							}
						}
					} catch (Exception e) {
					}
				}
			});

			ImageView showMap = (ImageView) elemView.findViewById(R.id.show_map);
			showMap.setTag(position);
			showMap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					try {
						if (path != null) {
							PathModel pm = path.get((Integer) v.getTag());
							if (pm != null) {
								Intent intent = new Intent(getActivity().getApplicationContext(), ZooMapActivity.class);
								intent.putExtra("path_id", pm.getId());
								startActivity(intent);
							}
						}
					} catch (Exception e) {
					}
				}
			});

			ImageView showAnimalCatalog = (ImageView) elemView.findViewById(R.id.animal_catalog);
			showAnimalCatalog.setTag(position);
			showAnimalCatalog.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					try {
						if (path != null) {
							PathModel pm = path.get((Integer) v.getTag());
							// The catalog is opened through the host activity, so nothing happens
							// when the host does not implement the listener.
							if (pm != null && openFragmentListener != null) {
								openFragmentListener.onShowAnimalCatalog(pm.getId());
							}
						}
					} catch (Exception e) {
					}
				}
			});

			ImageView selectPath = (ImageView) elemView.findViewById(R.id.select_path);
			selectPath.setTag(position);
			selectPath.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					try {
						if (path != null) {
							PathModel pm = path.get((Integer) v.getTag());
							if (pm != null) {
								// Clicking the current path deselects it
								if (pm.getId() == Settings.getCurrentPathId(getSherlockActivity())) {
									Settings.setCurrentPathId(getSherlockActivity(), -1);
								} else {
									Settings.setCurrentPathId(getSherlockActivity(), pm.getId());
								}
								notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
					}
				}
			});
			PathModel currentPath = path.get(position);

			// The selected flag is recomputed from the stored setting on every bind rather than
			// kept on the model.
			if (currentPath.getId() == Settings.getCurrentPathId(getSherlockActivity())) {
				currentPath.setSelected(true);
			} else {
				currentPath.setSelected(false);
			}

			// The icon follows a priority order: selected, then education path, then a plain path.
			if (currentPath.isSelected()) {
				pathIcon.setImageResource(R.drawable.select_icon);
			} else if (currentPath.isEducationPath()) {
				pathIcon.setImageResource(R.drawable.education);
			} else {
				pathIcon.setImageResource(R.drawable.simple_path);
			}
			name.setText(currentPath.getName());
			description.setText(currentPath.getDescription());

			// Length is divided by 1000 and shown with up to two decimals, so 2350 gives "2.35
			// km". A duration over 59 is shown in hours and 45 stays in minutes: 90 gives "(~1.5
			// godz.)" and 45 gives "(~45 min.)". DecimalFormat follows the default locale, so the
			// decimal separator may be a comma.
			lengthDuration.setText(new DecimalFormat("#.##").format((float) currentPath.getLength().intValue() / 1000) + " km " + "(~"
					+ ((currentPath.getDuration().intValue() > 59) ? new DecimalFormat("#.##").format((float) currentPath.getDuration().intValue() / 60) + " godz.)" : currentPath.getDuration() + " min.)"));

			LinearLayout.LayoutParams lp = null;
			ImageView iv = null;
			Drawable imageD = null;

			HorizontalScrollView imageHSV = (HorizontalScrollView) elemView.findViewById(R.id.path_type_hsv);
			LinearLayout pathTypeContainer = (LinearLayout) elemView.findViewById(R.id.path_type_container);
			// The strip is hidden first so a recycled row whose path has no types shows no
			// thumbnails.
			imageHSV.setVisibility(View.GONE);
			if (currentPath.getPathTypeArray() != null && currentPath.getPathTypeArray().size() > 0) {
				// Old icons are removed before new ones are added, so a reused row does not
				// collect icons from earlier paths.
				pathTypeContainer.removeAllViews();
				for (PathType pathType : currentPath.getPathTypeArray()) {
					iv = new ImageView(getSherlockActivity());
					lp = new LinearLayout.LayoutParams((int) thumbnailIVWidth, (int) thumbnailIVHeight);
					lp.setMargins(0, 0, (int) thumbnailLeftMargin, 0);
					iv.setLayoutParams(lp);
					// Thumbnails are looked up in the cache by the icon id plus ".png".
					imageD = thumbnailsCache.get(pathType.getIcon().getId() + ".png");
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					iv.setImageDrawable(imageD);
					// The type name is kept as the tag so a tap can show it in a Toast.
					iv.setTag(pathType.getName());
					iv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Toast.makeText(getSherlockActivity(), v.getTag().toString(), Toast.LENGTH_SHORT).show();
						}
					});
					try {
						pathTypeContainer.addView(iv);
					} catch (Exception e) {
						Log.e("Add icon", e.getMessage());
					}
				}
				imageHSV.setVisibility(ImageView.VISIBLE);
			}

			return elemView;
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
	 * handleMessage runs there.
	 */
	private Handler activityUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DB_PREPARED_HANDLER:

				endOfDownloading = true;
				// The list is assigned and the adapter notified in the same step on the UI thread,
				// so getCount and getView never see a half-set state.
				path = (ArrayList<PathModel>) msg.obj;
				adapter.notifyDataSetChanged();
				// setListShown is only called while the view exists, since lv is null after
				// onDestroyView.
				if (lv != null)
					setListShown(true);
				break;
			}
		}
	};

	Runnable getDataFromDB = new Runnable() {
		public void run() {
			SherlockFragmentActivity activity = getSherlockActivity();
			// If the fragment is not attached, the thread ends without posting, and the progress
			// indicator stays up.
			if (activity != null) {

				DataBaseHelper dbHelper = new DataBaseHelper(activity);
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Context ctx = getActivity();
				ArrayList<PathModel> paths = PathProvider.getPaths(ctx, db);
				// Both the database and the helper are closed before posting, so the UI side gets
				// only the finished list.
				db.close();
				dbHelper.close();
				Message dbmsg = activityUIHandler.obtainMessage();
				dbmsg.what = DB_PREPARED_HANDLER;
				// The list is handed to the UI thread, which sets it just before notifying.
				dbmsg.obj = paths;
				dbmsg.sendToTarget();
			}
		}
	};

}

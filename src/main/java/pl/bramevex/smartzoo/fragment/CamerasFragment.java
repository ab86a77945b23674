/*
 * Shows a searchable list of objects that have multimedia, and opens the first multimedia URL of a
 * tapped row in ZOOPlayer. On activity creation, and again when the search item collapses, a
 * background thread reads the list from the database and posts it to a Handler. The Handler stores
 * the list in both catalog and templateCatalog and attaches the adapter. Typing in the SearchView
 * runs GroupFilter over templateCatalog and replaces catalog with the matches. The adapter reads
 * catalog directly, so catalog is always the list that ListView positions refer to.
 */
package pl.bramevex.smartzoo.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.ZOOPlayer;
import pl.bramevex.smartzoo.common.MemoryAccess;
import pl.bramevex.smartzoo.common.MessageUtility;
import pl.bramevex.smartzoo.common.TextUtils;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.image.Image;
import pl.bramevex.smartzoo.model.object.DetailsObject;
import pl.bramevex.smartzoo.model.object.DetailsObjectProvider;
import pl.bramevex.smartzoo.model.object.MultimediaDetailsObject;
import pl.bramevex.smartzoo.service.ImageDownloaderService;

public class CamerasFragment extends SherlockFragment {

	/**
	 * Message code the loader thread puts in what, so the Handler knows the list is ready.
	 */
	private final int DB_PREPARED_HANDLER = 1;
	/* używane do pokazania napisu o pusty spisie zwierzat */
	private TextView emptyListTV;
	/* lista obiektów z multimediami wyświetlana w liście (po filtrowaniu) */
	ArrayList<MultimediaDetailsObject> catalog;
	/* przechowujemy listę wszystkich zwierzat, uzywana przy filtrowaniu */
	ArrayList<MultimediaDetailsObject> templateCatalog;
	/* ListView - główny widok fragmentu */
	private ListView lv;
	/* ProgressBar z tlem pokazywana na srodku fragmentu, gdy nie wiemy co w nim czeka */
	private ProgressBar prb;
	/* adapter */
	CamerasListAdapter eXAdapter;

	/**
	 * Created on first use by getFilter and then reused for every query.
	 */
	GroupFilter groupFilter;

	boolean hasStream = false;

	/**
	 * While true, rows whose cached image is missing show a progress bar instead of the default
	 * picture; set in onCreate from the service state and through the setter.
	 */
	boolean imagesAreDownloading = false;

	/* pole wyboru z menu ActionBar */
	SearchView searchView;

	public static CamerasFragment newInstance() {
		return new CamerasFragment();
	}

	public CamerasFragment() {

	}

	/* przy wciśnięciu przycisku wywołaj tą metodę */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar home item finishes the hosting activity.
		switch (item.getItemId()) {
			case android.R.id.home:
				getSherlockActivity().finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/* tworzy pole wyboru z menu ActionBar */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.animals_catalog_actionbar_menu, menu);

		searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setQueryHint(getSherlockActivity().getString(R.string.animal_catalog_search_hint));

		/* obsluga pola wyboru */
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting does nothing extra, since filtering already follows every text
				// change.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				if (query != null && query.length() >= 0) {
					// Each change refilters with the trimmed text, and an empty string brings back
					// the full list.
					eXAdapter.getFilter().filter(query.trim());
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
				// Closing the search reloads the whole list from the database on a new thread,
				// which replaces any filtered view.
				new Thread(getDataFromDB).start();
				return true;
			}
		});

		searchView.setOnQueryTextListener(queryTextListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* fragment ma własny wybór przy tworzeniu działań */
		eXAdapter = new CamerasListAdapter(getSherlockActivity(), R.layout.cameras_fragment);
		setHasOptionsMenu(true);
		// Rows must know from the start whether the downloader service is already running, so that
		// missing images show progress bars.
		imagesAreDownloading = ImageDownloaderService.isServiceRunning(getSherlockActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here, after onCreateView, so lv and prb exist when the Handler receives
		// the list.
		new Thread(getDataFromDB).start();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/* ustawiamy widok */
		View v = inflater.inflate(R.layout.cameras_fragment, container, false);
		/* ustawiamy listę i TextView */
		lv = (ListView) v.findViewById(R.id.cameras_fragment_list);
		emptyListTV = (TextView) v.findViewById(R.id.fragment_empty_list_text);

		/* obsługa kliknięcia w element listy (dziecko) */
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				// position indexes catalog, the filtered list the adapter counts, so the tapped
				// row and the object match.
				MultimediaDetailsObject multimediaObject = catalog.get(position);

				Intent intent = new Intent(getActivity(), ZOOPlayer.class);
				// Only the URL of the first multimedia entry is passed to the player, under the
				// extra key url.
				intent.putExtra("url", multimediaObject.getMultimedia().get(0).getUrl());
				getActivity().startActivity(intent);

			}
		});

		/* progress bar pojawiajacy sie na sredku fragmentu */

		prb = (ProgressBar) v.findViewById(R.id.cameras_fragment_progress_large);
		return v;
	}

	/* ustawia widok o braku zwierzat */
	private void showEmptyListTextView() {
		if (emptyListTV != null) {
			emptyListTV.setVisibility(View.VISIBLE);
		}
	}

	/* ukrywa widok o braku zwierzat */
	private void hideEmptyListTextView() {
		if (emptyListTV != null) {
			emptyListTV.setVisibility(View.GONE);
		}
	}

	/* adapter listy kamer */
	private class CamerasListAdapter extends ArrayAdapter<MultimediaDetailsObject> implements Filterable {
		private final Context context;
		private LayoutInflater mInflater;

		public CamerasListAdapter(Context context, int rowId) {
			// The list given to ArrayAdapter stays empty; getCount and getView read the outer
			// catalog field, so the adapter shows whatever catalog currently points to.
			super(context, rowId, new ArrayList<MultimediaDetailsObject>());
			this.context = context;
			mInflater = LayoutInflater.from(context);
			MessageUtility.showMessageInLog(getContext(), "size: " + getCount());
		}

		/* zwracamy dane do javy o ilości elementow w liscie */
		@Override
		public int getCount() {
			int result = 0;
			if (catalog != null) {
				result = catalog.size();
			}
			// Counting also shows or hides the empty-list text, so each refresh keeps it in step
			// with the list size; a null catalog counts as zero.
			if (result == 0) {
				showEmptyListTextView();
			} else {
				hideEmptyListTextView();
			}
			return result;
		}

		/** zwracamy 1: tylko elementy listy (nie ma separatorów grup) */
		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only a new row is inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.catalog_child_list_elem, null);
			}
			ViewSwitcher viewSwitcher = (ViewSwitcher) convertView.findViewById(R.id.image_switcher);

			ImageView animalPhoto = (ImageView) convertView.findViewById(R.id.animal_catalog_photo);
			ImageView videoIcon = (ImageView) convertView.findViewById(R.id.animal_catalog_video_button);
			DetailsObject animal = catalog.get(position);
			ArrayList<Image> images = animal.getImage();
			if (images != null && !images.isEmpty()) {
				// The cached file is named after the first image id plus .png, e.g. id 12 looks up
				// 12.png.
				Drawable image = MemoryAccess.getImageLowQuality(images.get(0).getId() + ".png",
						getSherlockActivity(), true);
				if (image != null) {
					animalPhoto.setImageDrawable(image);
					// The switcher holds a photo and a progress bar; showNext runs only when the
					// next child is the wanted type, so a recycled row ends up showing the right
					// child whatever state it was in.
					if (viewSwitcher.getNextView() instanceof ImageView) {
						viewSwitcher.showNext();
					}
				} else {
					// With no cached file, a running download shows the progress bar; otherwise
					// the default zoo picture is shown.
					if (imagesAreDownloading) {
						if (viewSwitcher.getNextView() instanceof ProgressBar) {
							viewSwitcher.showNext();
						}
					} else {
						animalPhoto.setImageDrawable(getResources().getDrawable(R.drawable.zoo));
						if (viewSwitcher.getNextView() instanceof ImageView) {
							viewSwitcher.showNext();
						}
					}
				}
			} else {
				// Objects without any images get the default picture.
				animalPhoto.setImageDrawable(getResources().getDrawable(R.drawable.zoo));
				if (viewSwitcher.getNextView() instanceof ImageView) {
					viewSwitcher.showNext();
				}
			}

			/* wstawiam nazwę obiektu */
			TextView tv = (TextView) convertView.findViewById(R.id.animal_catalog_name);
			tv.setText(animal.getName().toUpperCase());
			// The video icon is shown only for objects that have a stream.
			if (animal.isHasStream()) {
				videoIcon.setVisibility(View.VISIBLE);
			} else {
				videoIcon.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public Filter getFilter() {
			if (groupFilter == null) {
				groupFilter = new GroupFilter();
			}
			return groupFilter;
		}
	}

	class GroupFilter extends Filter {
		public GroupFilter() {

		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// An empty constraint returns the template list itself, not a copy.
			if (constraint == null || constraint.length() == 0) {
				results.values = templateCatalog;
				results.count = templateCatalog.size();
			} else {
				ArrayList<MultimediaDetailsObject> nCatalog = new ArrayList<MultimediaDetailsObject>();
				for (MultimediaDetailsObject p : templateCatalog) {
					// Name and query are both lowercased and stripped of Polish diacritics, so the
					// query zub matches the name Żubr because zubr contains zub.
					if (TextUtils.parsePolishLetters(p.getName().trim()).contains(
							TextUtils.parsePolishLetters(constraint.toString()))) {
						nCatalog.add(p);
					}
				}
				results.values = nCatalog;
				results.count = nCatalog.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence s, FilterResults results) {
			// Runs on the UI thread; catalog now points at the filtered list or the template, and
			// the adapter redraws from it.
			catalog = (ArrayList<MultimediaDetailsObject>)results.values;
			eXAdapter.notifyDataSetChanged();
		}

	}

	/* wątek pobierający dane z bazy */
	Runnable getDataFromDB = new Runnable() {
		public void run() {

			/* pobierz obiekty posiadajace multimedia */
			SherlockFragmentActivity activity = getSherlockActivity();
			// The activity is null when the fragment is detached, and then nothing is loaded or
			// posted.
			if (activity != null) {
				DataBaseHelper dbHelper = new DataBaseHelper(activity);
				SQLiteDatabase db = dbHelper.getReadableDatabase();

				// Read on this thread; the message hands the list to the UI thread, which sets
				// both fields.
				ArrayList<MultimediaDetailsObject> loaded = DetailsObjectProvider.getObjectsWithMultimedia(db);
				// The list is fully read by now, so the database is closed before the result is
				// posted.
				db.close();
				dbHelper.close();

				/* wysyłam msg do activity żeby pokazał ją w Handlerze */
				Message dbmsg = activityUIHandler.obtainMessage();
				dbmsg.what = DB_PREPARED_HANDLER;
				dbmsg.obj = loaded;
				dbmsg.sendToTarget();

			}
		}
	};

	/* handler operuje na widoku i wysyla komunikaty uzyskane w wątkach */
	private Handler activityUIHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			/* lista jest gotowa do wyrzutu na ekran */
				case DB_PREPARED_HANDLER:
					catalog = (ArrayList<MultimediaDetailsObject>) message.obj;
					// Both fields start as the same list; filtering later builds new lists for
					// catalog only, so templateCatalog keeps the full set.
					templateCatalog = catalog;
					// The adapter is attached only once data exists, so the list shows nothing
					// before the first load.
					lv.setAdapter(eXAdapter);
					eXAdapter.notifyDataSetChanged();
					/* znikamy ProgressBar pojawiajacy sie na sredku fragmentu */
					if (lv != null) {
						// Once the data is in, the central progress bar is hidden and the list is
						// shown.
						prb.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
					}

					break;
			}
		}
	};

	public void updateList() {
		try {
			if (eXAdapter != null) {
				// Redraws rows from current data, e.g. after imagesAreDownloading changes; any
				// exception thrown during the refresh is swallowed.
				eXAdapter.notifyDataSetChanged();
			}
		} catch (Exception E) {
		}
	}

	public boolean isImagesAreDownloading() {
		return imagesAreDownloading;
	}

	public void setImagesAreDownloading(boolean imagesAreDownloading) {
		// Affects only rows drawn after the change; visible rows need updateList to redraw.
		this.imagesAreDownloading = imagesAreDownloading;
	}
}

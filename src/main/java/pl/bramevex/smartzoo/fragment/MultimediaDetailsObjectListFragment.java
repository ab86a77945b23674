/*
 * Lists the multimedia detail objects whose ids this fragment was created with, lets the user
 * narrow them by name with a search box, and opens AnimalDetails for a tapped row. onCreate reads
 * the ids back from the arguments and builds the adapter, and onCreateView inflates the list,
 * progress bar and empty-list text. onActivityCreated then runs getDataFromDB on a new thread,
 * which posts the loaded list to activityUIHandler. On the main thread, the handler stores it as
 * both templateCatalog and catalog and reveals the list. Search text is run through GroupFilter,
 * which narrows templateCatalog into catalog; collapsing the search item reloads everything from
 * the database.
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
import pl.bramevex.smartzoo.activity.AnimalDetails;
import pl.bramevex.smartzoo.common.MemoryAccess;
import pl.bramevex.smartzoo.common.MessageUtility;
import pl.bramevex.smartzoo.common.TextUtils;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.image.Image;
import pl.bramevex.smartzoo.model.object.DetailsObject;
import pl.bramevex.smartzoo.model.object.DetailsObjectProvider;
import pl.bramevex.smartzoo.model.object.MultimediaDetailsObject;
import pl.bramevex.smartzoo.service.ImageDownloaderService;

public class MultimediaDetailsObjectListFragment extends SherlockFragment
{
    /**
     * templateCatalog holds the full loaded list, and catalog holds the rows currently shown;
     * right after a load both refer to the same list.
     */
    ArrayList<MultimediaDetailsObject> templateCatalog;
    ArrayList<MultimediaDetailsObject> catalog;
    /**
     * The adapter's own backing list stays empty; getCount and getView read catalog instead.
     */
    MultimediaDetailsObjectListAdapter eXAdapter;
    SearchView searchView;
    GroupFilter groupFilter;

    private TextView emptyListTV;
    private ListView lv;
    private ProgressBar prb;
    private final int DB_PREPARED_HANDLER = 1;
    /**
     * Decides what a row shows when its image is not cached: a progress bar while true, the
     * default logo while false.
     */
    boolean imagesAreDownloading = false;
    /**
     * Ids of the objects shown in this list
     * */
    private int[] objects_ids = null;

    public static MultimediaDetailsObjectListFragment newInstance(int[] objects_ids)
    {
        return new MultimediaDetailsObjectListFragment(objects_ids);

    }

    /**
     * The system re-creates a fragment through this empty constructor; onCreate then takes the ids
     * back from the arguments.
     */
    public MultimediaDetailsObjectListFragment()
    {
    }

    /**
     * The ids are kept both in the field and in the arguments Bundle, so a copy re-created through
     * the empty constructor gets them back in onCreate.
     */
    public MultimediaDetailsObjectListFragment(int[] objects_ids)
    {
        this.objects_ids = objects_ids;
        Bundle args = new Bundle();
        args.putIntArray("objects_ids", objects_ids);
        setArguments(args);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                getSherlockActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.animals_catalog_actionbar_menu, menu);


        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setQueryHint(getSherlockActivity().getString(R.string.animal_catalog_search_hint));

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener()
        {

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submitting does nothing extra, because the list is already filtered on every
                // keystroke.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query)
            {
                // Every non-null change, including clearing the box, is trimmed and filtered. An
                // empty constraint makes GroupFilter hand back the whole templateCatalog.
                if (query != null && query.length() >= 0)
                {
                    eXAdapter.getFilter().filter(query.trim());
                }
                return true;
            }
        };



        MenuItem menuSearchItem = menu
                .findItem(R.id.menu_search);
        menuSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                // Collapsing the search reloads from the database instead of clearing the filter,
                // so catalog and templateCatalog are both replaced by a fresh list.
                new Thread(getDataFromDB).start();
                return true;
            }

        });
        searchView.setOnQueryTextListener(queryTextListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            objects_ids = getArguments().getIntArray("objects_ids");
        // The layout id given here is not used for rows, because getView inflates
        // catalog_child_list_elem itself.
        eXAdapter = new MultimediaDetailsObjectListAdapter(getSherlockActivity(), R.layout.mdo_fragment);
        setHasOptionsMenu(true);
        // Captures whether the download service runs at creation time only; later changes come in
        // through setImagesAreDownloading.
        imagesAreDownloading = ImageDownloaderService.isServiceRunning(getSherlockActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        new Thread(getDataFromDB).start();
    }

    /**
     * Loads the objects with the given ids from the database
     */
    Runnable getDataFromDB = new Runnable()
    {
        @Override
        public void run()
        {
            SherlockFragmentActivity activity =
                    getSherlockActivity();
            // If the fragment is no longer attached, nothing is loaded and no message is sent, so
            // the progress bar stays visible.
            if (activity != null)
            {
                DataBaseHelper dbHelper = new DataBaseHelper(activity);
                SQLiteDatabase db = dbHelper.getReadableDatabase();                

                ArrayList<MultimediaDetailsObject> loaded = DetailsObjectProvider.getMultimediaObjectsByIds(db, objects_ids);

                // The database is closed before the result is posted; the loaded list itself is
                // held only in memory.
                db.close();
                dbHelper.close();
                // The list is built off the UI thread, so the fields and views are only touched
                // after this message reaches activityUIHandler on the main thread.
                Message dbmsg = activityUIHandler.obtainMessage();
                dbmsg.what = DB_PREPARED_HANDLER;
                dbmsg.obj = loaded;
                dbmsg.sendToTarget();
            }
        }
    };

    /**
     * Built without a Looper, so the handler binds to the thread that constructs the fragment.
     * That thread must be the main thread for handleMessage to be allowed to touch views.
     */
    Handler activityUIHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case DB_PREPARED_HANDLER:
                    catalog = (ArrayList<MultimediaDetailsObject>) msg.obj;
                    // Filtering never changes templateCatalog; it only points catalog at either
                    // templateCatalog or a new list. That keeps the full list available for an
                    // empty query.
                    templateCatalog = catalog;

                    // The adapter is attached only once data arrives, so the ListView has no rows
                    // before the first load.
                    lv.setAdapter(eXAdapter);
                    eXAdapter.notifyDataSetChanged();
                    if (lv != null)
                    {
                        prb.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        };
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.mdo_fragment, container,
                false);
        lv = (ListView) v.findViewById(R.id.mdo_fragment_list);
        emptyListTV = (TextView) v.findViewById(R.id.fragment_empty_list_text);

        // position indexes catalog, so after filtering, a tap opens the filtered item that was
        // tapped, not the item at that index in the full list.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent _intent = new Intent(getActivity(), AnimalDetails.class);
                _intent.putExtra("objectId", catalog.get(position).getId());
                getActivity().startActivity(_intent);
            }
        });
        prb = (ProgressBar) v.findViewById(R.id.mdo_fragment_progress_large);
        return v;
    }

    private class MultimediaDetailsObjectListAdapter extends
            ArrayAdapter<MultimediaDetailsObject> implements Filterable
    {
        private final Context context;
        private LayoutInflater mInflater;
       

        public MultimediaDetailsObjectListAdapter(Context context, int rowId)
        {
            super(context, rowId, new ArrayList<MultimediaDetailsObject>());
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            // catalog is normally still null here, so this logs 0. The empty-text toggle in
            // getCount does nothing yet, because onCreateView has not set emptyListTV.
            MessageUtility.showMessageInLog(getContext(), "size: " + this.getCount());
        }

        
        @Override
        public int getCount()
        {
            // Beyond returning the size, this shows or hides the empty-list text each time the
            // list asks for the count. For example, a filter that matches nothing gives 0 and
            // reveals the text.
            int count = 0;
            if (catalog != null)
                count = catalog.size();
            if (count == 0)
            {
                showEmptyListTextView();
            } else
            {
                hideEmptyListTextView();
            }
            return count;

        }

        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;
            // Recycled rows keep whichever child their ViewSwitcher last showed. Each branch below
            // therefore checks the next child's type before calling showNext, so the row ends on
            // the wanted child either way. For example, a reused row showing its progress bar
            // moves to the image when a cached picture is found, while a row already showing the
            // image stays put.
            if (row == null)
            {
                row = mInflater.inflate(R.layout.catalog_child_list_elem, null);
            }

            ViewSwitcher viewSwitcher = (ViewSwitcher) row.findViewById(R.id.image_switcher);

            ImageView animalPhoto = (ImageView) row.findViewById(R.id.animal_catalog_photo);
            ImageView videoIcon = (ImageView) row.findViewById(R.id.animal_catalog_video_button);

            DetailsObject animal = catalog.get(position);
            //Load image
            ArrayList<Image> images = animal.getImage();
            if (images != null && !images.isEmpty())
            {
                //attempt to get cached image
                Drawable image = MemoryAccess.getImageLowQuality(images.get(0).getId() + ".png", getSherlockActivity(), true);
                if (image != null)
                {
                    //cached image found -  shows  image
                    animalPhoto.setImageDrawable(image);
                    if (viewSwitcher.getNextView() instanceof ImageView == true)
                    {
                        viewSwitcher.showNext();
                    }
                } else
                {
                    //cached image is not found - but we download it ? - shows progres bar
                    if (imagesAreDownloading)
                    {
                        if (viewSwitcher.getNextView() instanceof ProgressBar == true)
                        {
                            viewSwitcher.showNext();
                        }
                    } else
                    {
                        //cached image is not found - and there is not download mode - shows default logo
                        animalPhoto.setImageDrawable(getResources().getDrawable(R.drawable.zoo));
                        if (viewSwitcher.getNextView() instanceof ImageView == true)
                        {
                            viewSwitcher.showNext();
                        }
                    }
                }

            } else
            {
                animalPhoto.setImageDrawable(getResources()
                        .getDrawable(R.drawable.zoo));
                if (viewSwitcher.getNextView() instanceof ImageView == true)
                {
                    viewSwitcher.showNext();
                }
            }

            TextView tv = (TextView) row.findViewById(R.id.animal_catalog_name);
            // The name is shown in upper case, and getName must not return null here.
            tv.setText(animal.getName().toUpperCase());
            // The video icon is removed from the layout, not just hidden, for objects without a
            // stream.
            if (animal.isHasStream())
            {
                videoIcon.setVisibility(View.VISIBLE);
            } else
            {
                videoIcon.setVisibility(View.GONE);
            }

            return row;
        }

        
        @Override
        public Filter getFilter()
        {
          
                // One GroupFilter is created lazily and reused for every query.
                if (groupFilter == null)
                    groupFilter = new GroupFilter();

                return groupFilter;
            
            
        }
    }

    private void showEmptyListTextView()
    {
        if (emptyListTV != null)
            emptyListTV.setVisibility(View.VISIBLE);
    }

    private void hideEmptyListTextView()
    {
        if (emptyListTV != null)
            emptyListTV.setVisibility(View.GONE);
    }

    class GroupFilter extends Filter
    {

        public GroupFilter()
        {
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();

            if (constraint == null || constraint.length() == 0)
            {
                results.values = templateCatalog;
                results.count = templateCatalog.size();
                return results;
            } else
            {
                ArrayList<MultimediaDetailsObject> nCatalog = new ArrayList<MultimediaDetailsObject>();

                for (MultimediaDetailsObject p : templateCatalog)
                {
                    if (TextUtils.parsePolishLetters(p.getName().trim()).contains(TextUtils.parsePolishLetters(constraint.toString())))
                        nCatalog.add(p);
                }

                results.values = nCatalog;
                results.count = nCatalog.size();

                return results;
            }

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            catalog = (ArrayList<MultimediaDetailsObject>) results.values;
            eXAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Reload function
     */
    public void updateList()
    {
        // Only redraws the rows from the current catalog without reloading data, and any exception
        // thrown while doing so is ignored.
        try
        {
            if (eXAdapter != null)
                eXAdapter.notifyDataSetChanged();
        } catch (Exception e)
        {
        }
    }

    public boolean isImagesAreDownloading()
    {
        return imagesAreDownloading;
    }

    /**
     * Affects only rows drawn afterwards; call updateList to apply it to rows already on screen.
     */
    public void setImagesAreDownloading(boolean imagesAreDownloading)
    {
        this.imagesAreDownloading = imagesAreDownloading;
    }
}

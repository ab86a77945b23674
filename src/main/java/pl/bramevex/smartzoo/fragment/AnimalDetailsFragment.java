/*
 * Shows the details screen for one zoo object whose id arrives in the fragment arguments. onCreate
 * reads the id, onCreateView binds the views, and onActivityCreated starts a background thread
 * that runs getDataFromDB. That thread fills the shared fields animal, hasStream, images,
 * multimedia and individuals, then posts DB_PREPARED_HANDLER to activityUIHandler. The handler
 * fills the action bar, the description, the image gallery and a list of clickable individuals.
 * The options menu gains a live-stream item once hasStream is set, and its items share, go home,
 * open the map or play the first stream.
 */
package pl.bramevex.smartzoo.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.AnimalDetails;
import pl.bramevex.smartzoo.activity.ZOOPlayer;
import pl.bramevex.smartzoo.activity.ZooMapActivity;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.multimedia.Multimedia;
import pl.bramevex.smartzoo.model.object.DetailsObject;
import pl.bramevex.smartzoo.model.object.DetailsObjectProvider;

public class AnimalDetailsFragment extends SherlockFragment
{

	/**
	 * Feeds the gallery ViewPager one GalleryFragment per image string, using the fragment manager
	 * passed in, which the handler gives as the child fragment manager.
	 */
	public class GalleryCollectionPagerAdapter extends FragmentPagerAdapter
	{
		ArrayList<String> images;
		public GalleryCollectionPagerAdapter(FragmentManager fm,ArrayList<String> images)
		{
			super(fm);
			this.images=images;
		}

		@Override
		public Fragment getItem(int i)
		{
				return GalleryFragment.newInstance(getSherlockActivity(), images.get(i));
		}

		@Override
		public int getCount()
		{
			    // A null list gives zero pages instead of throwing.
			    return images!=null ? images.size():0;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			    // Titles are 1-based, so position 0 becomes "OBJECT 1".
			    return "OBJECT " + (position + 1);
		}

	}
	
	
	/**
	 * Set from the arguments in onCreate, and left at 0 when no arguments exist.
	 */
	private int objectId;
	
	ActionBar actionbar;
	GalleryCollectionPagerAdapter mDemoCollectionPagerAdapter;

	ViewPager mViewPager;

	TextView tvDesc;
	TextView tvMoreButton,tvRightArrow,tvLeftArrow;
	
	Button btnMap,btnStream;
	TextView tvIndividualsLabel;
	
	DetailsObject animal;
	CirclePageIndicator circlePageIndicator;
	
	/**
	 * Message code that getDataFromDB sends and activityUIHandler switches on.
	 */
	private final int DB_PREPARED_HANDLER=1;
	
	/**
	 * Written on the loader thread, then read by the handler and by onCreateOptionsMenu when the
	 * menu is rebuilt.
	 */
	private boolean hasStream=false;
	RelativeLayout viewPagerContainer	;
	
	private ArrayList<String> images=null;
	private ArrayList<Multimedia> multimedia=null;
	
	private ArrayList<DetailsObject> individuals=null;
	
	public AnimalDetailsFragment()
	{
	}

	/**
	 * Stores the id under "objectId", the same key onCreate reads, so the framework can recreate
	 * the fragment with its arguments.
	 */
	public static AnimalDetailsFragment newInstance(int objectId)
	{
		AnimalDetailsFragment fragment = new AnimalDetailsFragment();
		Bundle args = new Bundle();
		args.putInt("objectId", objectId);
		fragment.setArguments(args);
		return fragment;
	}

	// Loads the object's data in the background and notifies the UI handler when done
	Runnable getDataFromDB = new Runnable()
	{

		@Override
		public void run()
		{
			// When the fragment is detached, nothing is loaded and no message is sent, so the
			// screen stays empty.
			SherlockFragmentActivity activity = getSherlockActivity();
			if (activity != null)
			{
				DataBaseHelper dbHelper = new DataBaseHelper(activity);
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				animal = DetailsObjectProvider.getObject(db,objectId);
				hasStream=DetailsObjectProvider.hasObjectStream(db,objectId);
				images=DetailsObjectProvider.getImages(db, objectId);
				multimedia=DetailsObjectProvider.getStreams(db, objectId);
				individuals=DetailsObjectProvider.getIndividuals(db, objectId);
				// The database is closed before the message goes out, because the handler uses
				// only the fields set above.
				db.close();
				dbHelper.close();
				Message dbmsg = activityUIHandler.obtainMessage();
				dbmsg.what = DB_PREPARED_HANDLER;
				dbmsg.sendToTarget();
			}
		}
	};
	
	/**
	 * The tag holds the individual's id as a string, set when its row is built. Parsing it opens a
	 * new AnimalDetails screen for that individual.
	 */
	View.OnClickListener onIndividualClickListener=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			int id=Integer.parseInt((String)v.getTag());
			Intent i=new Intent(getSherlockActivity(), AnimalDetails.class);
			i.putExtra("objectId",id);
			startActivity(i);
		}
	};
	
	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs the
	 * fragment, and handleMessage runs there and may touch views.
	 */
	private Handler activityUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DB_PREPARED_HANDLER:
				// A load that ends after the user has left the screen finds the fragment detached.
				if(getSherlockActivity()==null)
					break;
				if(hasStream)
				{
					// The menu was first built before the load finished, with hasStream still
					// false. Invalidating it makes onCreateOptionsMenu run again and add the
					// stream item.
					getSherlockActivity().invalidateOptionsMenu();
				}
				if (animal != null)
				{
					actionbar.setTitle(animal.getName());
					actionbar.setSubtitle(animal.getName2());
					tvDesc.setText(Html.fromHtml(animal.getDesc()));
					if(tvMoreButton!=null)
					{
						// The more button is made visible only when the description takes more
						// than five lines; otherwise it keeps the visibility the layout gave it.
						if(tvDesc.getLineCount()>5)
							tvMoreButton.setVisibility(View.VISIBLE);
						
						tvMoreButton.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								// The tag switches between "collapsed" and "expanded", so the view
								// needs a tag before the first click. Expanding lifts tvDesc's
								// limit to Integer.MAX_VALUE, and collapsing sets it back to five
								// lines.
								if(v.getTag().equals("collapsed"))
								{
									TextView tv=new TextView(getActivity());
									tv.setText(tvDesc.getText());
									tv.setMaxLines(5);
									tvDesc.setMaxLines(Integer.MAX_VALUE);
									tvMoreButton.setText(R.string.animal_details_fragment_less);
									v.setTag("expanded");
								}
								else
								{
									tvDesc.setMaxLines(5);
									tvMoreButton.setText(R.string.animals_detail_fragment_more_text);
									v.setTag("collapsed");
								}								
							}
						});
					}
					// The pager and indicator are shown only when at least one image exists.
					// Otherwise the container shrinks to zero width, height and weight.
					if(images!=null && images.size()>0)
					{
						mDemoCollectionPagerAdapter = new GalleryCollectionPagerAdapter(getChildFragmentManager(),images);
						mViewPager.setAdapter(mDemoCollectionPagerAdapter);
						circlePageIndicator.setViewPager(mViewPager);
						circlePageIndicator.setVisibility(View.VISIBLE);
						mViewPager.setVisibility(View.VISIBLE);
					}
					else
					{
						  if(viewPagerContainer!=null)
						    viewPagerContainer.setLayoutParams(new LinearLayout.LayoutParams(0,0,0));
					}
					
				}
				// Runs even when animal is null, so individuals are still listed.
				if(individuals!=null && individuals.size()>0)
				{
					Context ctx=getSherlockActivity().getApplicationContext();
					tvIndividualsLabel.setVisibility(View.VISIBLE);
					for(DetailsObject d:individuals)
					{
						TextView button=new TextView(ctx);
						button.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT));
						button.setText(d.getName());
						// The id goes into the tag as a string so that onIndividualClickListener
						// can parse it back.
						button.setTag(d.getId()+"");
						button.setBackgroundColor(Color.TRANSPARENT);
						button.setTextColor(Color.rgb(31, 222, 66));
						button.setGravity(Gravity.LEFT);
						button.setTextSize(20);
						button.setTypeface(Typeface.DEFAULT_BOLD);
						button.setPadding(15, 5, 5,5);
						button.setOnClickListener(onIndividualClickListener);
						// The container is looked up in the activity's view hierarchy, not in this
						// fragment's root view.
						LinearLayout ll=(LinearLayout)getActivity().findViewById(R.id.animal_details_individuals_container);
					    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					    lp.setMargins(0, 2, 0, 0);
						ll.addView(button, lp);
					}
				}
				
				break;

			}
		}
	};

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{	
	}

	/**
	 * Runs once before the data loads and again after invalidateOptionsMenu. When hasStream is
	 * set, it adds item id 3 with the camera icon, always shown in the action bar.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater)
	{
		inflater.inflate(R.menu.actionbar_menu_with_share, menu);
		if(hasStream)
		{
			menu.add(Menu.NONE,3,Menu.NONE,"Na żywo").setIcon(R.drawable.camera_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_share:
			if (animal != null)
			{
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Widziałem " + animal.getName());
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, animal.getName());
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, animal.getDesc());
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
			}
			return true;
		case android.R.id.home:
			// Home closes the whole hosting activity, not just this fragment.
			getSherlockActivity().finish();
			return true;
		case R.id.menu_map:
			if (animal != null)
			{
				// The map screen receives the id under "object_id", a different key from the
				// "objectId" this screen uses.
				Intent intentMap = new Intent(getActivity().getApplicationContext(), ZooMapActivity.class);
				intentMap.putExtra("object_id", animal.getId());
				startActivity(intentMap);
			}
			return true;
		// Id 3 is the stream item added in onCreateOptionsMenu. It plays the URL of the first
		// entry returned by getStreams.
		case 3:
			if(multimedia.get(0)!=null)
			{
				Intent intentPlayer = new Intent(getSherlockActivity(), ZOOPlayer.class);
				intentPlayer.putExtra("url", multimedia.get(0).getUrl());
				startActivity(intentPlayer);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			objectId = getArguments().getInt("objectId");
		}
		// Without this call, the fragment's menu callbacks are not invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.animal_details_fragment, container, false);

		mViewPager = (ViewPager) root.findViewById(R.id.animal_detals_gallery);
		tvDesc = (TextView) root.findViewById(R.id.animal_details_decription);
		tvMoreButton=(TextView)root.findViewById(R.id.animal_details_description_more);
		
		tvIndividualsLabel=(TextView)root.findViewById(R.id.animal_details_individuals_label);
	
		circlePageIndicator = (CirclePageIndicator)root.findViewById(R.id.titles);
		// The host activity's action bar, whose title and subtitle the handler sets once the data
		// arrives.
		actionbar = getSherlockActivity().getSupportActionBar();
		viewPagerContainer=(RelativeLayout)root.findViewById(R.id.viewpager_container);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Started here, once the activity exists, because getDataFromDB needs getSherlockActivity
		// for the database helper. Each call starts a fresh thread and a fresh load.
		Thread thread = new Thread(getDataFromDB);
		thread.start();
	}

}

/*
 * Hosts the augmented reality view inside a side drawer. onCreate builds the drawer, asks for GPS
 * when that provider is off, and then calls initData. initData chooses between continuing a path
 * and the general view. The choice comes from an "idPath" extra, or from Settings, possibly after
 * a yes/no dialog. Either branch fills listOfDisabledItems and builds the drawer, which shows
 * ARFragment through selectItem(0). Because the drawer has a header, list positions are one higher
 * than the menu entries. idPath and isEducationalPath decide what ARFragment and the quiz receive.
 */
package pl.bramevex.smartzoo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.dialog.MyLocationDialogFragment2;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.fragment.ARFragment;
import pl.bramevex.smartzoo.model.path.PathProvider;
import pl.bramevex.smartzoo.settings.Settings;

public class ARActivity extends FragmentActivity implements DialogInterface.OnDismissListener {
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Cleared when the continue dialog opens and set by either of its buttons. onDismiss reads it
	 * to tell a button press from a cancel.
	 */
	private boolean wasClickButtonInFirstDialog;
	/**
	 * Drawer positions that show a toast instead of acting. Each setData method assigns it before
	 * the drawer gets its click listener.
	 */
	private List<Integer> listOfDisabledItems;
	private boolean isEducationalPath;
	/**
	 * The application context. It is used for system services, Settings, the database and most
	 * intents.
	 */
	private Context context;
	private int idPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ar_sidenavigation);

		context = getApplicationContext();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.ar_sn_drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.ar_sn_drawer_list);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// Both overrides only call super. The toggle drives the drawer indicator.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
            
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSProviderEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// The GPS request does not block anything: initData runs right after, whatever the user
		// picks.
		if(!isGPSProviderEnable)
			showDialogWithAskGps();

		initData();
	}

	private void initData(){
		Bundle b = getIntent().getExtras();
		int tempIdPath = -1;
		// Bundle.getInt returns 0 for a missing key. So extras without "idPath" give 0 rather than
		// -1 and take the explicit-path branch.
		if (b != null)
			tempIdPath = b.getInt("idPath");       
		if(tempIdPath == -1){
			idPath = Settings.getCurrentPathId(context);
			// Here -1 means ask, 0 means continue and anything else means the general view. The
			// continue dialog's buttons pass 0 and 1 to Settings.setIsShowFirstDialogInAR.
			int continueOption = Settings.getIfShowContinueDialogInAR(context);
			if(continueOption == -1)
				showDialogIsContinuedPath();
			else if(continueOption == 0){
				setDataToContinuePath();
			}
			else{
				setDataToGeneralAR();
			}
		}
		else{
			idPath = tempIdPath;
			setDataToContinuePath();
		}

	}
	private void setDataToGeneralAR(){
		Settings.initPreferences(context);
		listOfDisabledItems = new ArrayList<Integer>();
		// Position 5 is the quiz entry, shifted by the header, so the quiz is disabled outside a
		// path.
		listOfDisabledItems.add(5); 		
		initARViewAndMenuItems();
	}
	private void setDataToContinuePath(){
		DataBaseHelper dbHelper = new DataBaseHelper(context);
		// The database helper is closed as soon as this single lookup is done.
		isEducationalPath = PathProvider.isEducational(idPath, context, dbHelper.getReadableDatabase());
		dbHelper.close();
		listOfDisabledItems = new ArrayList<Integer>();
		// Position 1 is the layers entry, which is disabled while following a path.
		listOfDisabledItems.add(1);
		initARViewAndMenuItems();
	}

	
	private void initARViewAndMenuItems(){
		String[] sidenavElems  = {
				getResources().getString(R.string.ar_menuItem_layers),
				getResources().getString(R.string.ar_menuItem_screenElems),
				getResources().getString(R.string.ar_menuItem_showMap), 
				getResources().getString(R.string.ar_menuItem_showPaths),
				getResources().getString(R.string.ar_menuItem_quiz),
				getResources().getString(R.string.ar_menuItem_stats)};
	
	
	    
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sidenavElems);
	    
		View header = getLayoutInflater().inflate(R.layout.ar_list_header, null);
	    
	    // The header is not selectable, so it takes position 0 and menu entries 0 to 5 appear as
	    // positions 1 to 6.
	    mDrawerList.addHeaderView(header, null, false);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is boxed to an Integer here, so contains compares by value.
				if(listOfDisabledItems.contains(position))
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ar_disableElem),Toast.LENGTH_SHORT).show();
				else
					selectItem(position);
			}
		}); 

		// Position 0 is the non-clickable header, so this call is the only way the AR fragment is
		// first shown.
		selectItem(0);

	}

	private void showDialogWithAskGps() {
		DialogFragment myLocationAlertDialog = MyLocationDialogFragment2.newInstance();
		myLocationAlertDialog.show(getSupportFragmentManager(), "location_dialog");
	}
	private void showDialogIsContinuedPath(){
		// Built with the activity rather than the stored application context because a Dialog
		// needs an activity window.
		final Dialog dialog = new Dialog(ARActivity.this, R.style.DialogPlatformDependent);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.ar_dialog_continue_path);
		// Closing the dialog without a button, for example with back, reaches onDismiss and
		// finishes the activity.
		dialog.setOnDismissListener(this);
		
		
		dialog.setTitle(getResources().getString(R.string.ar_info));
		wasClickButtonInFirstDialog = false;

		String pathName = null;
		// The path name is looked up only for ids above 0. Otherwise the question is shown without
		// a name.
		if(idPath>0){
			DataBaseHelper dbHelper = new DataBaseHelper(context);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			pathName = PathProvider.getPathNameById(db, idPath);
			dbHelper.close();
			
		}
		TextView tvTitle = (TextView) dialog.findViewById(R.id.ar_dcp_tvTitle);
		if(pathName!=null)
			tvTitle.setText(getResources().getString(R.string.ar_ques_ifContinuePath) + " \'" + pathName + "\'?");
		else
			tvTitle.setText(getResources().getString(R.string.ar_ques_ifContinuePath) + " ?");

		final CheckBox cb_noAskAgain = (CheckBox) dialog.findViewById(R.id.ar_dcp_cb_ifNotAskAgain);
		final Button btn_yes = (Button) dialog.findViewById(R.id.ar_dcp_btn_yes);
		final Button btn_no = (Button) dialog.findViewById(R.id.ar_dcp_btn_no);
		
		btn_yes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// With "don't ask again" ticked, 0 is stored so that later launches continue the
				// path directly.
				if(cb_noAskAgain.isChecked()){
					Settings.setIsShowFirstDialogInAR(getApplicationContext(), 0);
				}
				// This is set before dismiss() so that onDismiss sees a button was pressed and
				// keeps the activity open.
				wasClickButtonInFirstDialog = true;
				setDataToContinuePath();
				dialog.dismiss();			
			}					
		});
		
		btn_no.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(cb_noAskAgain.isChecked()){
					// Stores 1, which initData treats as going straight to the general view.
					Settings.setIsShowFirstDialogInAR(getApplicationContext(), 1);
				}
				wasClickButtonInFirstDialog = true;
				setDataToGeneralAR();
				dialog.dismiss();
			}					
		});
		dialog.show();
	}
	@Override
	public void onDismiss(DialogInterface arg0) {
		// The flag is false only when the continue dialog closed without a button.
		if(!wasClickButtonInFirstDialog)
			finish();	
	}
	private void selectItem(int position) {

		Fragment fragment;
		Bundle args;
		// A transaction is begun and committed on every call, even for positions that add no
		// fragment.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (position) {
		case 0:
			fragment = new ARFragment();
			args = new Bundle();


			// ARFragment gets the real path id only for an educational path and -1 otherwise,
			// whichever branch initData took.
			if (isEducationalPath) {           
				args.putInt("idPath", idPath);
			}else{
				args.putInt("idPath", -1);
			}
			fragment.setArguments(args);
			ft.replace(R.id.ar_sn_content_frame, fragment);
			break;
		case 1:
			showDialogMultiOneLineItem(true);
			break;
		case 2:
			showDialogMultiOneLineItem(false);
			break;
		case 3:
			Intent intent = new Intent(context, ZooMapActivity.class);
			startActivity(intent);

			break;
		case 4:
			Intent intent2 = new Intent(context, Path.class);
			startActivity(intent2);
			// The paths screen replaces this activity instead of stacking on top of it.
			finish();
			break;
		case 5:
			// This is checked again because selectItem can be reached with 5 even though the
			// general mode disables it.
			if(isEducationalPath){
				Intent intent3 = new Intent(ARActivity.this, QuizActivitySS.class);
				intent3.putExtra("idPath", idPath);
				startActivity(intent3);
			}else{
				Toast.makeText(context, getResources().getString(R.string.ar_quizIsAvaliableOnlyForEducationalPath),Toast.LENGTH_SHORT).show();
			}
			break;
		case 6:
			Intent intent3 = new Intent(context, QuizResultsStatisticsActivity.class);
			startActivity(intent3);

			break;
		}
		ft.commit();
		// Unchecking clears the drawer highlight, and the drawer is closed after every choice.
		mDrawerList.setItemChecked(position, false);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Shows a multi-choice list. With true it lists 11 category layers; with false it lists the
	 * single distance-scale entry. The stored choices are restored from Settings, and saving
	 * writes the checked positions back.
	 */
	private void showDialogMultiOneLineItem(final boolean isShowDialogWithCategories){
		final Dialog dialog = new Dialog(ARActivity.this, R.style.DialogPlatformDependent);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.ar_sidenav_dialog_showcat);
		List<String> listData = new ArrayList<String>();
		final ListView list = (ListView) dialog.findViewById(R.id.ar_sn_dsc_lv);
		
		if(isShowDialogWithCategories){
			dialog.setTitle(getResources().getString(R.string.ar_ques_selectLayers));
			listData.add(getResources().getString(R.string.ar_ssakiNaczelna));
			listData.add(getResources().getString(R.string.ar_ssakiDrapiezne));
			listData.add(getResources().getString(R.string.ar_ssakiKopytneISlonie));
			listData.add(getResources().getString(R.string.ar_birds));
			listData.add(getResources().getString(R.string.ar_anotherMamals));
			listData.add(getResources().getString(R.string.ar_bezkregowce));
			listData.add(getResources().getString(R.string.ar_footPoints));
			listData.add(getResources().getString(R.string.ar_toilets));
			listData.add(getResources().getString(R.string.ar_quene));
			listData.add(getResources().getString(R.string.ar_entertainment));
			listData.add(getResources().getString(R.string.ar_others));
		}else{
			dialog.setTitle(getResources().getString(R.string.ar_ques_selectScreenElems));
			listData.add(getResources().getString(R.string.ar_distanceScale));
		}
		
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_multiple_choice, listData);
		
		
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);  
		list.setAdapter(listAdapter);
		
		// These are indices into listData, so their order must match the order of the add calls
		// above.
		List<Integer> listOfSharedPrefCategories = Settings.getPreferencesValueOfShownCategories(context, isShowDialogWithCategories);
		for(int item : listOfSharedPrefCategories) {
			list.setItemChecked(item, true);
		}
		Button btn_saveSettings = (Button) dialog.findViewById(R.id.ar_sn_dsc_btn_saveSettings);
		btn_saveSettings.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SparseBooleanArray checkedItems = list.getCheckedItemPositions();
				Settings.updatePreferences(context, checkedItems, isShowDialogWithCategories);
				dialog.dismiss();
				// Reselecting position 0 replaces ARFragment with a new instance after the
				// preferences are saved.
				selectItem(0);
			}					
		});
		dialog.show();
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer indicator in line with the drawer state after any restore in onCreate.
		mDrawerToggle.syncState();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes clicks on the app icon and opens or closes the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the options menu is prepared, for example by the menu key, the drawer flips
		// open or closed.
		if (mDrawerLayout.isDrawerOpen(mDrawerList))
			mDrawerLayout.closeDrawer(mDrawerList);

		else
			mDrawerLayout.openDrawer(GravityCompat.START);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so the menu exists only to trigger the drawer toggle in
		// onPrepareOptionsMenu.
		return true;
	}


}

/*
 * Shows the augmented-reality screen: a camera preview with an AR overlay and a radar, both fed
 * the user's position and compass orientation. onCreateView loads points for the current path and
 * the user's categories, then wires the views, the zoom seek bar and the drawer button. A tapped
 * point opens a dialog chosen by its class. The puzzle dialog grades the chosen answers and opens
 * a result dialog. The seek bar listener maps its progress to the shared radiusValue and sends it
 * to both views as their maximum distance.
 */
package pl.bramevex.smartzoo.fragment;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appunta.android.location.LocationFactory;
import com.appunta.android.location.LocationReader;
import com.appunta.android.orientation.Orientation;
import com.appunta.android.orientation.OrientationManager;
import com.appunta.android.point.Point;
import com.appunta.android.ui.AppuntaView;
import com.appunta.android.ui.CameraView;
import com.appunta.android.ui.EyeView;
import com.appunta.android.ui.RadarView;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.ar.data.service.PointsService;
import pl.bramevex.smartzoo.ar.point.impl.FootprintPoint;
import pl.bramevex.smartzoo.ar.point.impl.ItemPoint;
import pl.bramevex.smartzoo.ar.point.impl.PuzzlePoint;
import pl.bramevex.smartzoo.common.MemoryAccess;
import pl.bramevex.smartzoo.dataadapter.QuestionAnswerDataAdapter;
import pl.bramevex.smartzoo.dataadapter.QuizDataAdapter;
import pl.bramevex.smartzoo.model.object.DetailsObject;
import pl.bramevex.smartzoo.model.question.Question;
import pl.bramevex.smartzoo.model.question_answer.Answer;
import pl.bramevex.smartzoo.settings.Settings;

/**
 * Acts as its own listener for compass changes, point taps on both the AR view and the radar, and
 * location fixes. ar and radarView may be null after setup, so the orientation and location
 * callbacks check them first.
 */
public class ARFragment extends Fragment implements
		OrientationManager.OnOrientationChangedListener, AppuntaView.OnPointPressedListener,
		LocationReader.OnLocationObtainedListener {
	// AR objects
	private EyeView ar;
	private RadarView radarView;
	private CameraView camera;
	private FrameLayout cameraFrame;
	
	/**
	 * Application context from the host activity, set in onCreateView; the dialogs use
	 * getActivity() instead.
	 */
	private Context context;
	// AR var
	private OrientationManager compass;
	/**
	 * Position passed to both views at setup; later fixes go straight to the views in
	 * onLocationObtained and are not stored here.
	 */
	private Location locationUser;
	/**
	 * Maximum display distance in metres, shared by onCreateView (starts at 0.0) and the seek bar
	 * listener, which overwrites it and pushes it to both views.
	 */
	private double radiusValue;
	/**
	 * Read from the "idPath" argument; the value -1 makes initialScreenDataPoints skip puzzle and
	 * footprint points.
	 */
	private int idPath;
	
	// Other objects
	private TextView tv_sbValue;
	/**
	 * Shows the raw seek bar progress ("prog=N") beside the formatted radius in tv_sbValue.
	 */
	private TextView tv_sbValue2;

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.ar_fragment, container, false);
		
		// Any exception during setup is only printed, and the partly built view is still returned.
		try{
		context = getActivity().getApplicationContext();
		Log.i("AR", "idPath="+Settings.getCurrentPathId(context));
		// Getting user location
		LocationReader locReader = new LocationReader(context, 10000L,
				(float) 0.5);
		locReader.setOnLocationObtainedListener(this);
		// When no last-known fix exists, fixed fallback coordinates are used and a toast tells the
		// user which default location applies.
		locationUser = locReader.getLastKnownLocation();

		if (locationUser == null) {
			// In zoo tikets shelf
			locationUser = LocationFactory.createLocation(52.40045, 16.993846,
					0.0);
			Toast.makeText(context,
					getResources().getString(R.string.ar_defaultLocAsZooTicketSales),
					Toast.LENGTH_SHORT).show();
		}
		
		// Get id of path for which will be start AR
		idPath = getArguments().getInt("idPath");

		// Creating orientation listener - realize compass
		compass = new OrientationManager(getActivity());
		// The fragment registers as listener before the sensor starts, so the first reading
		// already reaches onOrientationChanged.
		compass.setAxisMode(1);
		compass.setOnOrientationChangeListener(this);

		// Starting orientation listener
		compass.startSensor(getActivity());

		// Get object handlers
		ar = (EyeView) v.findViewById(R.id.arFra_av);
		// ar must be found before initialScreenDataPoints runs, because that method calls
		// setPoints on both views.
		radarView = (RadarView) v.findViewById(R.id.arFra_radarView);
		cameraFrame = (FrameLayout)v.findViewById(R.id.arFra_cameraFrame);
		camera = new CameraView(getActivity());
		cameraFrame.addView(camera);
		
		// Init seekBar for zoom
		  seekBarZoom = (SeekBar)v.findViewById(R.id.arFra_seekBarZoom);
		  // The listener writes radiusValue and calls both views, so it relies on ar, radarView
		  // and the two TextViews being set.
		  seekBarZoom.setOnSeekBarChangeListener(myZoomBarOnSeekBarChangeListener);   
		  tv_sbValue = (TextView)v.findViewById(R.id.arFra_tv_sbValue);
		  tv_sbValue.setText("0 m");
		  tv_sbValue2 = (TextView)v.findViewById(R.id.arFra_tv_sbValue2);
		  
		  radiusValue = 0.0;		  
		  
		// The views are wired only when at least one AR point exists; otherwise both are nulled
		// and the zoom bar is hidden.
		if (initialScreenDataPoints()) { 
			//Starting activity and creating all objects in AR
		
			ar.setOnPointPressedListener(this);
			radarView.setOnPointPressedListener(this);
			ar.setPosition(locationUser);
			radarView.setPosition(locationUser);
			
			radarView.setRotableBackground(R.drawable.arrow);
			
			ar.setMaxDistance(radiusValue);
			radarView.setMaxDistance(radiusValue);
			
			 seekBarZoom = (SeekBar)v.findViewById(R.id.arFra_seekBarZoom);
			 RelativeLayout relativeLayout1 = (RelativeLayout)v.findViewById(R.id.arFra_rl_seekbar);
				if(Settings.checkIfScaleIsEnabled(context)) relativeLayout1.setVisibility(View.VISIBLE);
				else relativeLayout1.setVisibility(View.INVISIBLE);
			
		} else {	
			// Nulling the views makes onOrientationChanged and onLocationObtained skip them from
			// now on.
			ar = null;
			radarView = null;
			RelativeLayout relativeLayout1 = (RelativeLayout)v.findViewById(R.id.arFra_rl_seekbar);
			relativeLayout1.setVisibility(View.INVISIBLE);
			Toast.makeText(context,
					getResources().getString(R.string.ar_screenNotActiveNoDataAvaliable),
					Toast.LENGTH_SHORT).show();
		}
		
		ImageButton btn = (ImageButton) v.findViewById(R.id.arFra_btn_menu);
		// The drawer lives in the host activity's layout, so that activity must contain
		// ar_sn_drawer_layout.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DrawerLayout mDrawerLayout = (DrawerLayout)getActivity().findViewById(R.id.ar_sn_drawer_layout);
				
				mDrawerLayout.openDrawer(GravityCompat.START);
				
			}
		});
		
		} catch(Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	// Init data points
	private boolean initialScreenDataPoints() {
		// Init data points
		PointsService pointService = new PointsService(context, idPath);
		// Builds two lists: the AR list gets puzzle, footprint and user-category points, and the
		// radar list gets their radar variants. Returns true only when the AR list is non-empty.
		// In that case the radar receives its list only when that list is non-empty too.
		List<Point> listOfPointsToAR = new ArrayList<Point>();
		List<Point> listOfPointsToRadar = new ArrayList<Point>();

		// Get predefined categories of user 
		List<Integer> listOfPredefinedUserCategories = Settings.getPredefinedUserCategoriesFromSharedPreferences(context);
		
		
		// Puzzles and footprints belong to a path, so they are loaded only when a path id is set.
		if(idPath != -1) {	
			listOfPointsToAR.addAll(pointService.getPointsOfPuzzles());
			listOfPointsToRadar.addAll(pointService.getPointsOfPuzzlesToRadar());
			listOfPointsToAR.addAll(pointService.getPointsOfAnimalsFootPrints());
			listOfPointsToRadar.addAll(pointService.getPointsOfAnimalsFootPrintsToRadar());
		}
		// Category points are added whatever the path id is, so with idPath -1 they are the only
		// AR points.
		listOfPointsToAR.addAll(pointService.getPointsByUserPredefined(listOfPredefinedUserCategories));

		if (listOfPointsToAR != null && listOfPointsToAR.size() > 0) {
			ar.setPoints(listOfPointsToAR);
			// Radar category points are added only on this branch, after the AR list has been
			// found non-empty.
			listOfPointsToRadar.addAll(pointService.getPointsByUserPredefinedToRadar(listOfPredefinedUserCategories));
			if (listOfPointsToRadar != null && listOfPointsToRadar.size() > 0) {
				radarView.setPoints(listOfPointsToRadar);
			}
				
			return true;
		} else {
			Toast.makeText(context,
					getResources().getString(R.string.ar_noDataAvaliable),
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	// ORIENTATION

	@Override
	public void onOrientationChanged(Orientation orientation) {
		// Needed because both views are nulled when setup finds no points.
		if (ar != null)
			ar.setOrientation(orientation);
		if (radarView != null)
			radarView.setOrientation(orientation);	
	}

	@Override
	public void onPointPressed(Point p) {
		// Puzzle is tested last, so a point matching several of these types opens only the first
		// matching dialog.
		if (p instanceof ItemPoint) {
			showDialogWithItemDetails(p);
		} else if (p instanceof FootprintPoint) {
			showDialogWithFootprintDetails(p);
		} else if (p instanceof PuzzlePoint) {
			// Puzzle press
			showDialogWithPuzzleDetails(p);
		}
		// Runs for every pressed point, including one of none of the three types, and after the
		// dialog has been shown.
		p.setSelected(true);
	}
	
	/**
	 * Title is the point's name. With exactly one details object, its second name and description
	 * fill the dialog. Any other count, including zero, shows a bold header and one name per line.
	 */
	private void showDialogWithItemDetails(Point p) {
		ItemPoint point = (ItemPoint) p;

		Dialog dialog = new Dialog(getActivity(), R.style.DialogPlatformDependent);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.ar_dialog_itemdetails);
		
		dialog.setTitle(point.getName());

		TextView tv_desc = (TextView) dialog.findViewById(R.id.ar_did_tv_desc);
		
		if(point.getSizeOfListOfDetailsObject() != 1) {
			TextView tv_desc1 = (TextView) dialog.findViewById(R.id.ar_did_tv_desc);
			tv_desc1.setTypeface(null, Typeface.BOLD);
			tv_desc1.setText("Lista zwierzat:");
			TextView tv_list = (TextView) dialog.findViewById(R.id.ar_did_tv_listOfAnimals);
			tv_list.setVisibility(View.VISIBLE);
			String animalList = "";
			
			for(DetailsObject elem : point.getListOfDetailsObject()) {
				animalList += elem.getName() + "\n";
			}
			tv_list.setText(animalList);
		} else {
			// Init text if is one
			DetailsObject elem = point.getItemOfListOfDetailsObjectById(0);
			
			// getItemOfListOfDetailsObjectById(0) is reached only when the size is exactly 1.
			TextView tv_latinName = (TextView) dialog.findViewById(R.id.ar_did_tv_latinName);
			tv_latinName.setVisibility(View.VISIBLE);
			tv_latinName.setText(elem.getName2());
			
			tv_desc.setText(elem.getDesc());
		}

		Button btn_ok = (Button) dialog.findViewById(R.id.ar_did_btn_ok);
		btn_ok.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	private void showDialogWithFootprintDetails(Point p) {
		FootprintPoint point = (FootprintPoint) p;

		Dialog dialog = new Dialog(getActivity(), R.style.DialogPlatformDependent);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

		dialog.setContentView(R.layout.ar_dialog_footprintdetails);
		
		dialog.setTitle("Slady zostawil");

		TextView tv_name = (TextView) dialog
				.findViewById(R.id.ar_df_tv_animalname);
		tv_name.setText(point.getName());

		// An id of 0 or below shows no image; a positive id loads "<id>.png" through MemoryAccess,
		// for example id 12 loads "12.png".
		if (point.getImageIdCurr() > 0) {
			ImageView imageView = (ImageView) dialog.findViewById(R.id.ar_df_iv_image);
			imageView.setVisibility(View.VISIBLE);
			Drawable image = MemoryAccess.getImage(""+point.getImageIdCurr()+".png",
					getActivity(), false);
			imageView.setImageDrawable(image);
		}

		Button btn_ok = (Button) dialog.findViewById(R.id.ar_df_btn_ok);
		btn_ok.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * A question that is null or has no answers shows a toast and opens no dialog.
	 */
	private void showDialogWithPuzzleDetails(Point p) {
		Question question = ((PuzzlePoint) p).getQuestion();

		if (question == null || question.getListOfAnswers() == null
				|| question.getListOfAnswers().size() == 0) {
			Toast.makeText(context, "Problem z danymi.", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		Dialog dialog = new Dialog(getActivity(), R.style.DialogPlatformDependent);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

		dialog.setContentView(R.layout.ar_dialog_puzzledetails);
		
		// Set after setContentView so the puzzle dialog spans the screen width.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		dialog.setTitle(getResources().getString(R.string.ar_puzzle));

		TextView tv_question = (TextView) dialog
				.findViewById(R.id.ar_dpd_tvQuestion);
		tv_question.setText(question.getQuestion());

		final Dialog dial = dialog;
		final Question questionLocal = question;
		ListView listView = (ListView) dial.findViewById(R.id.ar_dpd_lv_answers);
		List<String> listOfAnswers = new ArrayList<String>();

		for (Answer answer : question.getListOfAnswers()) {
			listOfAnswers.add(answer.getAnswer());
		}

		// Create adapter for List
		QuizDataAdapter dataAdapter;
		// The list's choice mode follows getIsSingleAnswer, and the adapter receives 1 for single
		// choice or 0 for multiple choice.
		if (!question.getIsSingleAnswer()) {
			dataAdapter = new QuizDataAdapter(getActivity(),
					R.layout.quiz_ans, question.getListOfAnswers(),
					0);
			// To set several choice
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		} else {
			dataAdapter = new QuizDataAdapter(getActivity(),
					R.layout.quiz_ans, question.getListOfAnswers(),
					1);
			// To set one choice
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		listView.setAdapter(dataAdapter);
		
		ImageView imageView = (ImageView)dial.findViewById(R.id.ar_dpd_iv_image);

		// -1 means no image; any other id loads "<id>.png".
		if(question.getIdImage()!=-1) {
			imageView.setVisibility(View.VISIBLE);
			Drawable image = MemoryAccess.getImage(""+question.getIdImage()+".png",
					getActivity(), false);
			imageView.setImageDrawable(image);
		}
		
		
		final QuizDataAdapter adapter = dataAdapter;
		
		// ok btn
		Button btn_saveSettings = (Button) dial.findViewById(R.id.ar_dpd_btn_ok);
		// Grades the answers held by the adapter, not the question's own list, so selections come
		// from the adapter.
		btn_saveSettings.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {

				dial.dismiss();
				List<Answer> listAnswer = adapter.getListAnswer();
				// Holds one code per answer at the same index: 0 correct and chosen, 1 wrong and
				// chosen, 2 correct but missed, 3 wrong and not chosen. markBad becomes true on
				// any 1 or 2. For example, answers [correct chosen, wrong chosen] give [0, 1] and
				// markBad true.
				int[] arrayOfAnswersColor = new int[listAnswer.size()];
				boolean markBad = false;

				for (int i = 0; i < listAnswer.size(); i++) {
					Answer answer = listAnswer.get(i);

					if (answer.getIsCorrect()) {
						if (answer.isSelected()) {
							arrayOfAnswersColor[i] = 0;
						} else {
							markBad = true;
							arrayOfAnswersColor[i] = 2;
						}
					} else { // Wrong
						if (answer.isSelected()) {
							markBad = true;
							arrayOfAnswersColor[i] = 1;
						} else {
							arrayOfAnswersColor[i] = 3;
						}
					}
				}
				
				// The puzzle dialog is already dismissed here, so the result dialog replaces it
				// rather than stacking on it.
				showDialogWithQuestionResult(questionLocal.getQuestion(), listAnswer, arrayOfAnswersColor, markBad);			
			}
			
		});

		dial.show();
	}

	/**
	 * Title text is picked from markBad. The list adapter gets the answers and the code array,
	 * which must have the same length and order.
	 */
	private void showDialogWithQuestionResult(String txtQuestion, List<Answer> listAnswer, int[] arrayOfAnswersColor, boolean markBad) {
		Dialog dialog = new Dialog(getActivity(),R.style.DialogPlatformDependent);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

		dialog.setContentView(R.layout.ar_quesion_result);
		
		dialog.setTitle("Wynik");
		
		TextView tv_title = (TextView)dialog.findViewById(R.id.ar_qr_tv_title);
		TextView tv_desc = (TextView)dialog.findViewById(R.id.ar_qr_tv_desc);
		// The legend text is shrunk to size 10.
		tv_desc.setTextSize(10);
		TextView tv_list_header = (TextView)dialog.findViewById(R.id.ar_qr_tv_list_title);
		
		tv_desc.setText(getResources().getString(R.string.ar_questionAnswersLegend));
		tv_list_header.setText(txtQuestion);
		
		if(!markBad) {
			tv_title.setText(getResources().getString(R.string.ar_questionAnswersGreat));
		} else {
			tv_title.setText(getResources().getString(R.string.ar_questionAnswersBad));
		}
		
		ListView listViewLocal = (ListView)dialog.findViewById(R.id.ar_qr_lv);
		ArrayAdapter<Answer> listAdapter = new QuestionAnswerDataAdapter(context,R.layout.ar_simple_list_item, listAnswer, arrayOfAnswersColor);
		listViewLocal.setAdapter(listAdapter);
		
		Button btn_dialogSaveResult = (Button)dialog.findViewById(R.id.ar_qr_btn_ok);
		
		btn_dialogSaveResult.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();				
			}
			
		});
		dialog.show();
		
		
	}

	
	// PAUSE MODE
	@Override
	public void onPause() {
		super.onPause();

		// The compass stops while the fragment is paused and onResume starts it again.
		compass.stopSensor();

	}

	// RESUME MODE
	@Override
	public void onResume() {
		// onResume also runs after onCreateView, so startSensor is called again on first display.
		super.onResume();

		// Connecting compass
		compass.startSensor(getActivity());
	}

	// LOCATION LISTENER
	@Override
	public void onLocationObtained(Location loc) {
		// Each fix moves both views and forces a redraw; nothing is stored in locationUser.
		if (ar != null) {
			ar.setPosition(loc);
			ar.refreshDrawableState();
			ar.invalidate();
		}
		if (radarView != null) {
			radarView.setPosition(loc);
			radarView.invalidate();
		}
	}

	
	//SEEKBAR
	private SeekBar seekBarZoom = null;
	/**
	 * Maps progress to a radius in steps that grow with distance. The TextView gets the label, and
	 * both views get the value in metres.
	 */
	private SeekBar.OnSeekBarChangeListener myZoomBarOnSeekBarChangeListener 
	 = new SeekBar.OnSeekBarChangeListener(){

	  @Override
	  public void onProgressChanged(SeekBar sb, 
	   int progress, boolean fromUser) {
		  Log.i("LOG", "progress="+progress);
		  
		  String radiusString;
		  
		  // Progress 0 and 1 both give 0 m.
		  if(progress < 2) {
			  radiusValue = 0.0;
			  radiusString = (int)radiusValue + " m";
		  } else if(progress < 6) {
			  // Progress 2 is the only step shown with a fraction ("0.5 m"); 3, 4 and 5 give 1, 3
			  // and 5 m.
			  if( progress == 2) {
				  radiusValue = 0.5;
				  radiusString = radiusValue + " m";
			  } else {
				  if (progress == 3 ) {
					  radiusValue = 1;
				  } else if (progress == 4){
					  radiusValue = 3;
				  } else { 
					  radiusValue = 5;  
				  } 
				  radiusString = (int)radiusValue + " m";
			  }
		  } else if (progress < 11) {
			  // 10 m steps: progress 6 gives 10 m and 10 gives 50 m.
			  radiusValue = ((progress - 6) * 10) + 10;
			  radiusString = (int)radiusValue + " m";
		  } else if (progress < 20) {
			  // 100 m steps: progress 11 gives 100 m and 19 gives 900 m.
			  radiusValue = ((progress - 11) * 100) + 100;
			  radiusString = (int)radiusValue + " m";
		  } else {
			  // from 1000 to ....
			  radiusValue = Math.round(((progress - 20) * 100) + 1000) / 1000.0;
			  // From 20 upward each step adds 0.1 km, shown in kilometres: 20 gives "1.0 km" and
			  // 25 gives "1.5 km".
			  radiusString = radiusValue + " km";
			  // Converts back to metres for the views, so progress 25 sets 1500.
			  radiusValue = radiusValue * 1000;
		  }
		  
		  tv_sbValue.setText(radiusString);
		  tv_sbValue2.setText("prog="+progress);
		  
		  // These calls are not null-checked, unlike the orientation and location callbacks.
		  ar.setMaxDistance(radiusValue);
		  radarView.setMaxDistance(radiusValue);
	  }

	  @Override
	  public void onStartTrackingTouch(SeekBar seekBar) {
	  }

	  @Override
	  public void onStopTrackingTouch(SeekBar seekBar) {
	  }};

	  Animator mCurrentAnimator;
	 
}

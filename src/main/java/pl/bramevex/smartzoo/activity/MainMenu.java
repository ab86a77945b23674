/*
 * Main menu: ten buttons in the main_menu layout share one click handler, which maps each button's
 * id to the screen it opens. Nine of them start an activity, and the scan button calls
 * startScanner instead.
 */
package pl.bramevex.smartzoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.settings.Preference;

/**
 * Menu główne aplikacji, otwierane przez SplashScreen.
 */
public class MainMenu extends SmartzooSherlockFragmentActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		// Every button uses this activity as its listener, so a new button needs both a line here
		// and a case in onClick.
		findViewById(R.id.main_menu_map).setOnClickListener(this);
		findViewById(R.id.main_menu_routing).setOnClickListener(this);
		findViewById(R.id.main_menu_ar).setOnClickListener(this);
		findViewById(R.id.main_menu_paths).setOnClickListener(this);
		findViewById(R.id.main_menu_settings).setOnClickListener(this);
		findViewById(R.id.main_menu_zoo_info).setOnClickListener(this);
		findViewById(R.id.main_menu_cameras).setOnClickListener(this);
		findViewById(R.id.main_menu_catalog).setOnClickListener(this);
		findViewById(R.id.main_menu_scan).setOnClickListener(this);
		findViewById(R.id.main_menu_news).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An id with no case falls through the switch and the click does nothing.
		switch (v.getId()) {
		case R.id.main_menu_map:
			startActivity(new Intent(this, ZooMapActivity.class));
			break;
		case R.id.main_menu_routing:
			startActivity(new Intent(this, RoutingActivity.class));
			break;
		case R.id.main_menu_ar:
			startActivity(new Intent(this, ARActivity.class));
			break;
		case R.id.main_menu_paths:
			startActivity(new Intent(this, Path.class));
			break;
		case R.id.main_menu_settings:
			startActivity(new Intent(this, Preference.class));
			break;
		case R.id.main_menu_zoo_info:
			startActivity(new Intent(this, ZooInfo.class));
			break;
		case R.id.main_menu_cameras:
			startActivity(new Intent(this, CamerasActivity.class));
			break;
		case R.id.main_menu_catalog:
			startActivity(new Intent(this, AnimalCatalog.class));
			break;
		// The only entry that does not start an activity from here; it calls startScanner.
		case R.id.main_menu_scan:
			startScanner();
			break;
		case R.id.main_menu_news:
			startActivity(new Intent(this, NewsActivity.class));
			break;
		}
	}
}

package pl.bramevex.smartzoo.activity;

import android.os.Bundle;

import pl.bramevex.smartzoo.R;

/**
 * Menu główne aplikacji, otwierane przez SplashScreen.
 */
public class MainMenu extends SmartzooSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
	}
}

/*
 * Hosts a RoutingFragment as the whole content. It is added only on first creation, so a recreated
 * activity keeps the restored fragment instead of adding a second one.
 */
package pl.bramevex.smartzoo.activity;

import android.os.Bundle;

import pl.bramevex.smartzoo.fragment.RoutingFragment;

/**
 * Formularz wyznaczania trasy (RoutingFragment), otwierany z menu głównego.
 */
public class RoutingActivity extends SmartzooSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, RoutingFragment.newInstance()).commit();
		}
	}
}

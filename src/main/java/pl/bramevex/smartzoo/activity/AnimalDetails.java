/*
 * Shows an AnimalDetailsFragment for the animal id passed in the "objectId" extra, with the action
 * bar's up button enabled; a missing extra gives id 0.
 */
package pl.bramevex.smartzoo.activity;

import android.os.Bundle;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.fragment.AnimalDetailsFragment;

/**
 * Szczegóły zwierzęcia o identyfikatorze "objectId".
 */
public class AnimalDetails extends SmartzooSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.animal_details);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Adds the fragment only on first creation, because after a recreation the fragment
		// manager restores it and adding it again would show it twice.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.animal_details_container, AnimalDetailsFragment.newInstance(getIntent().getIntExtra("objectId", 0)))
					.commit();
		}
	}
}

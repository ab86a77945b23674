package pl.bramevex.smartzoo.activity;

import android.os.Bundle;

import pl.bramevex.smartzoo.R;

/**
 * Szczegóły zwierzęcia o identyfikatorze "objectId".
 */
public class AnimalDetails extends SmartzooSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.animal_details);
	}
}

/*
 * Shows the list of paths and, when a row asks for it through onShowAnimalCatalog, swaps in the
 * animals of that path. The list is added only on first creation, and the animal list goes on the
 * back stack so Back returns to the paths.
 */
package pl.bramevex.smartzoo.activity;

import android.os.Bundle;

import pl.bramevex.smartzoo.fragment.AnimalsByPath;
import pl.bramevex.smartzoo.fragment.PathsListFragment;

/**
 * Paths screen: the list of paths and, from a row, the animals of that path.
 */
public class Path extends SmartzooSherlockFragmentActivity implements PathsListFragment.OnOpenFragmentListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, PathsListFragment.newInstance()).commit();
	}

	@Override
	public void onShowAnimalCatalog(int pathId) {
		// Replace with addToBackStack keeps the list fragment restorable, so pressing Back pops
		// the animal list and shows the paths again.
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, AnimalsByPath.newInstance(pathId)).addToBackStack(null).commit();
	}
}

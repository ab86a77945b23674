/*
 * Screen for one stop. It reads a ParcelableDetailsObject from the "DetailsObject" extra and shows
 * its name. The FragmentSwitcher methods it implements have empty bodies, so calls to them have no
 * effect here.
 */
package pl.bramevex.smartzoo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.FragmentSwitcher;
import pl.bramevex.smartzoo.model.object.ParcelableDetailsObject;

public class StopActivity extends Activity implements FragmentSwitcher{
	ParcelableDetailsObject pObject = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stop_activity);
		Bundle extras = getIntent().getExtras();
		// Without that extra, the layout is shown with the stop name left as it is.
		if (extras != null && !extras.isEmpty()) {
			if (extras.containsKey("DetailsObject")) {
				pObject = (ParcelableDetailsObject) extras.get("DetailsObject");
				TextView stopNameTextView = (TextView) findViewById(R.id.stopName);
				stopNameTextView.setText(pObject.getName());
			}
		}
	}

	@Override
	public void switchFragment(int targetViewId, Fragment toShowFragment, Integer animationId, String backStackName) {
		
	}

	@Override
	public void hideFragment(int targetFragmentId) {
		
	}

	@Override
	public void setDefaultDetailsFragment(int targetViewId, Fragment currentFragmentInstance) {
		
	}
}

/*
 * Dialog telling the user that GPS is off. Its positive button opens the system location settings
 * screen, and the negative one just closes the dialog. It is built with getSherlockActivity, so it
 * belongs in an ActionBarSherlock host.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.actionbarsherlock.app.SherlockDialogFragment;

import pl.bramevex.smartzoo.R;

/**
 * GPS is off: offers the location settings screen.
 */
public class MyLocationDialogFragment extends SherlockDialogFragment {

	public static MyLocationDialogFragment newInstance() {
		return new MyLocationDialogFragment();
	}

	public static MyLocationDialogFragment newInstance(Activity activity) {
		return newInstance();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getSherlockActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.map_gps_off_title)
				.setMessage(R.string.map_gps_off_message)
				.setPositiveButton(R.string.map_gps_settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The settings screen starts on top of the current activity, so Back from
						// it returns to this screen.
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.anuluj, null)
				.create();
	}
}

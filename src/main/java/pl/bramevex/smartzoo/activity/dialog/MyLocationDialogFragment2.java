/*
 * Same GPS-off dialog built on the support DialogFragment with getActivity, so it works without an
 * ActionBarSherlock host. It uses the AR screen's title and message, a positive button that opens
 * the system location settings, and a cancel button that only closes it.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import pl.bramevex.smartzoo.R;

/**
 * GPS is off: offers the location settings screen (for plain FragmentActivity hosts).
 */
public class MyLocationDialogFragment2 extends DialogFragment {

	public static MyLocationDialogFragment2 newInstance() {
		return new MyLocationDialogFragment2();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.ar_gps_off_title)
				.setMessage(R.string.ar_gps_off_message)
				.setPositiveButton(R.string.main_menu_btn_settings, new DialogInterface.OnClickListener() {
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

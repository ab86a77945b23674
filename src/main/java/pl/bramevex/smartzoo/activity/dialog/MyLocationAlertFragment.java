/*
 * Alert dialog with a fixed title and a single OK button; its message is a string set by
 * setMessage(String) or, failing that, a string resource, which defaults to the outside-the-zoo
 * text.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import pl.bramevex.smartzoo.R;

/**
 * Alert that a location (by default the user's) lies outside the zoo area.
 */
public class MyLocationAlertFragment extends SherlockDialogFragment {

	private String message;
	/**
	 * Default resource, used only while no string message is set.
	 */
	private int messageId = R.string.map_location_outside_zoo;

	public static MyLocationAlertFragment newInstance() {
		return new MyLocationAlertFragment();
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessage(int messageId) {
		this.messageId = messageId;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Both messages are read here when the dialog is built, so setMessage must be called
		// before the fragment is shown, and a set string always wins over the resource id.
		return new AlertDialog.Builder(getSherlockActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.map_location_alert_title)
				.setMessage(message != null ? message : getString(messageId))
				.setPositiveButton(R.string.ok_label, null)
				.create();
	}
}

/*
 * Alert dialog telling the user there is no internet connection, with one button that opens the
 * system wireless settings and one that cancels. The title and message have Polish defaults and
 * can be replaced through chained setters. These must be called before the dialog is created,
 * because onCreateDialog reads the fields at that point. However the dialog is dismissed, an
 * optional parent Handler then receives SplashScreen.NO_INTERNET_NO_DELTA so the caller can
 * continue.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.actionbarsherlock.app.SherlockDialogFragment;

import pl.bramevex.smartzoo.activity.SplashScreen;
import pl.bramevex.smartzoo.common.Log;

public class InternetAlertDialogFragment extends SherlockDialogFragment {

	private static final String MSG_KEY = "internet_alert_msg";

	private String message = "Aby aplikacja mogła prezentować wszystkie dane na temat Zoo musi pobrać je z internetu.\nPrzy każdorazowym uruchomieniu aplikacja będzie sprawdzała czy są dostępne aktualizacje danych.\n\nAby przejść do ustawień połączeń wybierz przycisk \"Ustawienia\"";
	private String title = "Brak połączenia z internetem";

	/**
	 * Optional; when it is null, dismissing the dialog notifies nobody.
	 */
	private Handler parentHandler;

	/**
	 * Create a new instance of InternetAlertDialogFragment.
	 */

	public static InternetAlertDialogFragment newInstance() {
		return new InternetAlertDialogFragment();
	}

	/**
	 * Create the AlertDialog.
	 * 
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton("Ustawienia", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// If the settings screen cannot be started, for example because no
							// activity handles the action, the exception is logged and the app
							// does not crash.
							Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);
						} catch (Exception e) {
							Log.e(InternetAlertDialogFragment.class.getSimpleName(), e.getMessage());
						}
					}
				}).setNegativeButton("Anuluj",

				new DialogInterface.OnClickListener() {

					// Empty handler: the button only dismisses the dialog, which still triggers
					// onDismiss.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (parentHandler != null)
			parentHandler.sendEmptyMessage(SplashScreen.NO_INTERNET_NO_DELTA);
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Returns this so calls can be chained after newInstance().
	 */
	public InternetAlertDialogFragment setMessage(String message) {
		this.message = message;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public InternetAlertDialogFragment setTitle(String title) {
		this.title = title;
		return this;
	}

	public void setParentHandler(Handler parentHandler) {
		this.parentHandler = parentHandler;
	}

}

/*
 * Activity shown as a full-width dialog that asks whether to download an update, returning
 * RESULT_OK for the download button and RESULT_CANCELED for cancel. onCreate reads the intent
 * extras, storing congress_date, update_size and congress_index, and builds the message text from
 * the size. download_new chooses between appending an update prompt to the layout's text and
 * replacing that text with a download prompt.
 */
package pl.bramevex.smartzoo.activity.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.Utils;

public class UpdateQuestionDialog extends Activity {

	private Button cancelButton;
	private Button okButton;
	private TextView messageTv;

	private int updateSize = 0;
	private int congressIndex = -1;
	private boolean downloadNewCongress = false;
	private Long availableDateMS = null;

	/**
	 * When this callback runs, the dialog cancels itself instead of adapting to the new
	 * configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow();
		// requestWindowFeature must come before setContentView, because Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_question_dialog);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;

		getWindow().setAttributes(params);

		messageTv = (TextView) findViewById(R.id.question_message);
		cancelButton = (Button) findViewById(R.id.question_cancel_button);
		cancelButton.setOnClickListener(cancelClickListener);
		okButton = (Button) findViewById(R.id.question_download_button);
		okButton.setOnClickListener(okClickListener);

		Bundle b = getIntent().getExtras();

		// get data from intent
		if (b != null && !b.isEmpty()) {

			// check if it is new congress information
			if (b.containsKey("congress_date")) {
				availableDateMS = b.getLong("congress_date");
			}
			if (b.containsKey("update_size")) {

				// download_new is read only when update_size is present; otherwise it stays false.
				if (b.containsKey("download_new")) {
					downloadNewCongress = b.getBoolean("download_new");
				}
				updateSize = b.getInt("update_size");
				String sizeToDisplay = Utils.parseSize(updateSize);

				// Here the size line and question are appended to the text set by the layout; in
				// the else branch setText replaces that text.
				if (!downloadNewCongress) {

					messageTv.append("\n" + getString(R.string.update_size) + sizeToDisplay);
					messageTv.append("\n\n" + getString(R.string.update_question));
				} else {
					messageTv.setText(getString(R.string.download_size) + sizeToDisplay);
					messageTv.append("\n\n" + getString(R.string.download_question));
				}
			}
			if (b.containsKey("congress_index")) {
				congressIndex = b.getInt("congress_index");
			}

		}
	}

	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_OK);
			finish();
		}
	};
}

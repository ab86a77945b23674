/*
 * Shows a small window that asks whether to update the app's data, then drives the update through
 * UpdateManager. Pressing yes checks connectivity and asks the manager for the update size. From
 * then on, message codes arriving at activityUIHandler drive each step. They move the window from
 * downloading the file to installing it into the database. They also close it, with or without a
 * toast, on success, up-to-date or failure codes. The downloader, the manager and the handler are
 * set up in onCreate and handed to the manager again on every message.
 */
package pl.bramevex.smartzoo.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.HttpConnector;
import pl.bramevex.smartzoo.settings.Settings;
import pl.bramevex.smartzoo.update.UpdateDownloader;
import pl.bramevex.smartzoo.update.UpdateManager;

/**
 * Activity z której uruchamiane dialogi i powiązane z tym akcje UpdateManager
 *
 * @see UpdateManager
 */
public class UpdateDialogActivity extends Activity {


    public static final String SHOW_INFO_TOAST = "info_toast";

    UpdateDownloader ud;
    ProgressBar pb;
    UpdateManager um;
    private Handler mHandler = new Handler();

    private LinearLayout buttonsContainer;
    private Button yesButton;
    private Button notYetButton;
    private TextView message;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);


        setContentView(R.layout.update_dialog_activity);

        // Stretches the window width to fill its parent and keeps the other window attributes as
        // they are.
        WindowManager.LayoutParams loparam = getWindow().getAttributes();
        loparam.width = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(loparam);


        message = (TextView) findViewById(R.id.update_dialog_message);
        pb = (ProgressBar) findViewById(R.id.update_dialog_progress_bar);


        buttonsContainer = (LinearLayout) findViewById(R.id.update_dialog_button_container);

        yesButton = (Button) findViewById(R.id.update_dialog_b_ok);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the connectivity check or the manager call throws, the activity closes with
                // an error message.
                try {
                    if (HttpConnector.isOnline(getApplicationContext())) {
                        // Only the size request starts here; the download itself is started by the
                        // handler when it receives UPDATE_SIZE_HANDLER.
                        um.goGetUpdateSize(getApplicationContext());
                        // Hides both buttons so the request cannot be started twice, then shows
                        // the checking text and the progress bar.
                        buttonsContainer.setVisibility(View.GONE);
                        message.setText(R.string.sprawdzanie_dost_pno_ci_aktualizacji);
                        pb.setVisibility(View.VISIBLE);

                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.po_cz_si_z_internetem),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.wyst_pi_b_ad_podczas_aktualizacji_danych), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });


        notYetButton = (Button) findViewById(R.id.update_dialog_b_no);
        notYetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Context ctx = getApplicationContext();

        // The downloader is built from a fixed name and the delta version stored in Settings, so
        // each onCreate reads the current stored value.
        ud = new UpdateDownloader("szooapp", Settings.getDeltaVersion(ctx));
        um = UpdateManager.getInstance(ctx, activityUIHandler, ud);


        // Hands the manager this activity's context, handler and downloader right after obtaining
        // it.
        um.updateInstance(getApplicationContext(), activityUIHandler, ud);


    }


    /**
     * Handler odbebierający komunikaty z innych wątków i realizujący działania na UI wywołane przez operowanie UpdateManagerem
     * i UpdateDownloaderem
     */
    protected Handler activityUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Before acting on any message, hands the manager the same context, handler and
            // downloader again, ahead of any call the switch makes.
            um.updateInstance(getApplicationContext(), activityUIHandler, ud);

            // Codes not listed below are ignored and leave the window open.
            switch (msg.what) {

            /* rozpoczęcie pobierania pliku aktualizacji */
                case UpdateManager.UPDATE_SIZE_HANDLER:
                    message.setText(R.string.pobieranie_danych);
                    um.downloadUpdateFile();
                    break;

            /* instalowanie aktualizacji w bazie danych */
                case UpdateManager.UPDATE_DOWNLOADED:
                // Both codes lead to the same database install step.
                case UpdateManager.UPDATE_AUTO_RELOAD_UPDATES:
                    message.setText(R.string.instalowanie_aktualizacji);
                    um.updateDatabase(getApplicationContext());
                    break;

            /* komunikat o zakończeniu aktualizacji */
                case UpdateManager.UPDATE_SQL_STATEMENTS_OK_HANDLER:
                    Toast.makeText(getApplicationContext(), getString(R.string.dane_zosta_y_zaktualizowane), Toast.LENGTH_SHORT).show();
                    finish();
                    break;

            /* obsługa paska postępu */
                case UpdateManager.REFRESH_PROGRESS_INFO:
                    // Expects text under "progress_info" and a number under "progress_value"; a
                    // missing number reads as 0, so only the text changes.
                    Bundle tmpBundle = msg.getData();
                    String info = tmpBundle.getString("progress_info");
                    int progress = tmpBundle.getInt("progress_value");

                    message.setText(info);
                    // A value of 0 is skipped, so the bar keeps its last position. For example, a
                    // message with 40 moves the bar to 40, and a later one with 0 leaves it at 40
                    // while still replacing the text.
                    if (progress != 0) {
                        updateProgress(progress);
                    }
                    break;

            /* powiadomienie o tym, że dane są aktualne */
                case UpdateManager.UPDATE_NEWEST_HANDLER:
                    Toast.makeText(getApplicationContext(), R.string.up_to_date_data, Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case UpdateManager.UPDATE_NO_INTERNET_CONN:
                    Toast.makeText(getApplicationContext(), getString(R.string.po_cz_si_z_internetem), Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case UpdateManager.UPDATE_DOWNLOAD_ERROR_HANDLER:
                    Toast.makeText(getApplicationContext(), getString(R.string.b_ad_pobierania), Toast.LENGTH_SHORT).show();
                    finish();
                    break;

            /* zamknięcie okna bez komunikatu */
                case UpdateManager.UPDATE_ERROR_HANDLER:
                case UpdateManager.UPDATE_SERVER_BUSY:
                case UpdateManager.UPDATE_SQL_STATEMENTS_ERROR_HANDLER:
                    finish();
                    break;
            }
        }
    };

    /**
     * Metoda aktualizuje pasek postępu.
     * @param prog
     */
    public void updateProgress(final int prog) {

        // The change is posted to mHandler, so it runs later on that handler's thread rather than
        // inside the caller.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                pb.setProgress(prog);
            }
        });
    }

}

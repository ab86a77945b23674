/*
 * A test screen showing preferences kept under Settings.APP_PREFS_NAME, with two buttons that
 * start and stop ProximityService.
 */
package pl.bramevex.smartzoo.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.settings.Settings;

public class ServiceTestsActivity extends SherlockPreferenceActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_tests);

        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);

        // The name must be set before addPreferencesFromResource, so the inflated preferences use
        // that file instead of the default one.
        getPreferenceManager().setSharedPreferencesName(Settings.APP_PREFS_NAME);
        addPreferencesFromResource(R.xml.test_preferences);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch(id) {
            case R.id.button2:
                startProxService();
                break;
            case R.id.button3:
                stopProxService();
                break;
            default:
                break;
        }
    }

    private void startProxService() {
        Intent i = new Intent(getApplicationContext(), ProximityService.class);
        Log.i(getClass().getCanonicalName(), "starting service");
        // Once the service is running, a repeated start is ignored because isStarted is true.
        startService(i);
    }

    private void stopProxService() {
        Log.i(getClass().getCanonicalName(), "stopping service");
        Intent i = new Intent(getApplicationContext(), ProximityService.class);
        // onDestroy then does the cleanup if the work was running.
        stopService(i);
    }
}

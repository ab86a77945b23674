/*
 * Plays a video whose address arrives in the "url" intent extra, with a media controller attached,
 * and suspends and resumes the player along with the activity's pause and resume.
 */
package pl.bramevex.smartzoo.activity;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import pl.bramevex.smartzoo.R;

import ru.cyvavo.android.video.MediaController;
import ru.cyvavo.android.video.VideoView;

/**
 * Do wyświetlania video z adresu przekazanego w parametrze "url"
 */
public class ZOOPlayer extends SherlockFragmentActivity {

    private String videoUrl;

    VideoView v;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.szoo_player);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("url")) {
                videoUrl = b.getString("url");
            }
        }

        v = (VideoView) findViewById(R.id.videoView);
        v.requestFocus();
        // The controller is built on this activity and attached before the URI is set and playback
        // starts.
        MediaController ctrl = new MediaController(this);
        v.setMediaController(ctrl);
        v.setVideoURI(Uri.parse(videoUrl));
        v.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        v.suspend();
    }

    @Override
    protected void onResume() {
        super.onResume();
        v.resume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

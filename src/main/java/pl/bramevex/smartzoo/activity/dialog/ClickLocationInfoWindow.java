package pl.bramevex.smartzoo.activity.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.ZooMapActivity;

/**
 * Obsługa informacji na nowych punktach POI
 *
 * @see InfoWindow
 * @see OverlayItem
 * @see MapView
 */
public class ClickLocationInfoWindow extends InfoWindow {

    private Activity activity;

    /**
     * Konstruktor
     *
     * @param activity         Activity
     * @param layoutResId      id szablonu
     * @param osmMapView       MapView
     * @see Activity
     * @see MapView
     */
    public ClickLocationInfoWindow(Activity activity, int layoutResId, MapView osmMapView) {
        super(layoutResId, osmMapView);
        this.activity = activity;

        // Any touch on the bubble is consumed, so it does not reach the map. Lifting the finger
        // closes the bubble.
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    close();
                }
                return (true);
            }
        });
    }


    /**
     * Obsługa otwarcia i wyświetlenia okna informacyjnego.
     *
     * @param item Informacje do wyświetlenia
     * @see OverlayItem
     */
    @Override
    public void onOpen(final OverlayItem item) {
        item.getTitle();
        // The listener is set again on every open, so it always uses the item just opened.
        Button click_button = (Button) mView.findViewById(R.id.bubble_click_button);
        click_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((ZooMapActivity) activity).finishActivityAndReturnGeoPoint(item.getPoint());
                // The activity must be a ZooMapActivity, or the cast throws. The point is handed
                // back first, and the bubble is closed after that.
                close();
            }
        });
    }

    @Override
    public void onClose() {

    }
}

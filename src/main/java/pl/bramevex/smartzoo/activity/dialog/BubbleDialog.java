package pl.bramevex.smartzoo.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import microsoft.mappoint.TileSystem;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Wyświetlanie informacji o lokalizacji
 *
 * @see OverlayItem
 */
public class BubbleDialog {


    /**
     * Aktywność, w której wyświetlane jest okienko informacyjne
     */
    Activity activity = null;

    /**
     * Konstruktor klasy ustawiający referencję na aktywność
     *
     * @param activity Activity
     * @see Activity
     */
    public BubbleDialog(Activity activity) {
        this.activity = activity;
    }


    /**
     * Wyświetlenie okienka informacyjnego wskazującego (bardzo elementarnie xD) na miejsce voznaczone przez
     * markera podstawowego
     *
     * @param item        OverlayItem
     * @param bubble      InfoWindow
     * @param mapView     MapView
     * @param panIntoView Wyłączenie / włączenie panoramowania
     * @see OverlayItem
     * @see InfoWindow
     * @see MapView
     */
    public void showBubble(OverlayItem item, InfoWindow bubble, MapView mapView, boolean panIntoView) {
        // A marker without a drawable gives width and height 0, so both hotspots become (0,0) and
        // the bubble opens right at the point.
        Drawable marker = item.getMarker(0);
        int markerWidth = 0;
        int markerHeight = 0;

        if (marker != null) {
            markerWidth = marker.getIntrinsicWidth();
            markerHeight = marker.getIntrinsicHeight();
        }
        // The bubble offset is the marker's top-center minus its own hotspot. For a 40x60 marker
        // with a BOTTOM_CENTER hotspot: markerH=(20,0), bubbleH=(20,-60), offset (0,-60), so the
        // bubble sits 60 px above the anchor, on top of the marker.
        Point markerH = getHotspot(item.getMarkerHotspot(), markerWidth, markerHeight);
        Point bubbleH = getHotspot(OverlayItem.HotspotPlace.TOP_CENTER, markerWidth, markerHeight);
        bubbleH.offset(-markerH.x, -markerH.y);


        //ostatnie dwa elementy to pozycja bubble.
        // Stąd je obliczanie

        bubble.open(item, bubbleH.x, bubbleH.y);
        if (panIntoView) {
            // E6 values are millionths of a degree, for example 52400000 / 1E6 = 52.4.
            animateTo(item.getPoint().getLatitudeE6() / 1E6, item
                    .getPoint().getLongitudeE6() / 1E6, mapView);
        }
    }


    /**
     * Obliczanie wysokości dokima informacyjnego okienka
     *
     * @return Wysokość
     */
    public float getItemHeight() {
        TypedValue value = new TypedValue();
        DisplayMetrics metrics = new DisplayMetrics();

        activity.getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, value, true);
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);


        // Converts the theme's preferred list item height into pixels for this display.
        return TypedValue.complexToDimension(value.data, metrics);
    }


    /**
     * metoda aktualizująca pozycję mapy
     *
     * @param latitude
     * @param longitude
     * @param mOsmv     MapView
     * @see MapView
     */
    public void animateTo(double latitude, double longitude, MapView mOsmv) {
        int x = mOsmv.getScrollX();
        int y = mOsmv.getScrollY();

        // Pixel position in the whole world map at the current zoom, with the origin at the
        // top-left corner.
        Point p = TileSystem.LatLongToPixelXY(latitude, longitude,
                mOsmv.getZoomLevel(), null);
        Log.i("#####", "#####BD X: " + p.x + " Y: " + p.y);

        // The scroll position is the world pixel at the view's top-left corner, so half the view
        // size is subtracted to centre the point. The target is raised by two item heights so the
        // point lands below the centre, leaving room for the bubble above it. The scroll lasts
        // 1000 ms.
        mOsmv.getScroller().startScroll(
                x,
                y,
                p.x - mOsmv.getWidth() / 2 - x,
                p.y - mOsmv.getHeight() / 2 - y
                        - (int) getItemHeight() * 2, 1000);
        // Redraw is requested so the scroller's animation gets drawn.
        mOsmv.postInvalidate();
    }


    /**
     * Zadeklarowanie domyślnej pozycji informacyjnego okna.
     *
     * @param place Enum dla rodzaju pozycji
     * @param w     Szerokość
     * @param h     Wysokość
     * @return Koordynaty
     */
    public Point getHotspot(OverlayItem.HotspotPlace place, int w, int h) {
        Point hp = new Point();

        // A null hotspot is treated as BOTTOM_CENTER. Y offsets are negative upward from the
        // anchor, and NONE and LOWER_LEFT_CORNER both give (0,0).
        place = (place == null) ? OverlayItem.HotspotPlace.BOTTOM_CENTER
                : place;
        switch (place) {
            case NONE:
                hp.set(0, 0);
                break;
            case CENTER:
                hp.set(w / 2, -h / 2);
                break;
            case BOTTOM_CENTER:
                hp.set(w / 2, 0);
                break;
            case TOP_CENTER:
                hp.set(w / 2, -h);
                break;
            case RIGHT_CENTER:
                hp.set(w, -h / 2);
                break;
            case LEFT_CENTER:
                hp.set(0, -h / 2);
                break;
            case UPPER_RIGHT_CORNER:
                hp.set(w, -h);
                break;
            case LOWER_RIGHT_CORNER:
                hp.set(w, 0);
                break;
            case UPPER_LEFT_CORNER:
                hp.set(0, -h);
                break;
            case LOWER_LEFT_CORNER:
                hp.set(0, 0);
        }
        return (hp);
    }


}

/*
 * Helpers for osmdroid map bounds: growing an E6 box to cover a GraphHopper box, and testing
 * whether a point lies inside a bounded map's scrollable limit.
 */
package pl.welrelix.smartzoo.map.utils;

import com.graphhopper.util.shapes.BBox;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

import pl.welrelix.smartzoo.map.BoundedMapView;

public class MapUtils {

    /**
     * Returns box as it is when it already holds both corners of newBox; otherwise each edge moves
     * out only where newBox reaches further, e.g. north 52.41 with maxLat 52.42 becomes 52.42
     * while a south edge already lower stays.
     */
    public static BoundingBoxE6 expand(BoundingBoxE6 box, BBox newBox){
        if (!box.contains(new GeoPoint(newBox.minLat, newBox.minLon)) || !box.contains(new GeoPoint(newBox.maxLat, newBox.maxLon))) {
            int newMaxLat = box.getLatNorthE6();
            int newMaxLon = box.getLonEastE6();
            int newMinLat = box.getLatSouthE6();
            int newMinLon = box.getLonWestE6();

            // Degrees are scaled to E6 and truncated so they compare with the box's integer edges.
            if ((int) (newBox.maxLat * 1E6) > newMaxLat) newMaxLat = (int) (newBox.maxLat * 1E6);
            if ((int) (newBox.maxLon * 1E6) > newMaxLon) newMaxLon = (int) (newBox.maxLon * 1E6);
            if ((int) (newBox.minLat * 1E6) < newMinLat) newMinLat = (int) (newBox.minLat * 1E6);
            if ((int) (newBox.minLon * 1E6) < newMinLon) newMinLon = (int) (newBox.minLon * 1E6);



            box = new BoundingBoxE6(newMaxLat / 1E6, newMaxLon / 1E6, newMinLat / 1E6, newMinLon / 1E6);
        }
        return box;
    }

    public static boolean checkLocation(BoundedMapView mapView, double lat, double lon){
        return checkLocation(mapView,new GeoPoint(lat, lon));
    }
    public static boolean checkLocation(BoundedMapView mapView, int latE6, int lonE6){
        return checkLocation(mapView, new GeoPoint(latE6, lonE6));
    }

    /**
     * A null point counts as outside the limit.
     */
    public static boolean checkLocation(BoundedMapView mapView, GeoPoint gp){
        return gp != null ? mapView.getScrollableAreaLimit().contains(gp) : false;
    }
}

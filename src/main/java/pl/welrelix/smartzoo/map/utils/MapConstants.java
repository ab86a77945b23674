/*
 * Holds fixed settings for an offline zoo map: the tile archive file name, zoom limits, the zoo
 * bounding box and center, the background color, overlay index values and lookup tables from
 * numeric ids to drawable resource ids. Every member is static, and two static initializers fill
 * the icon tables when the class is loaded, so they are populated before any caller reads them.
 */
package pl.welrelix.smartzoo.map.utils;

import android.graphics.Color;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

import pl.bramevex.smartzoo.R;

public final class MapConstants {
    /** SQLite mbtiles file name */
    public static final String FILENAME_SQLITE_MBTILES = "zoo_16_18.mbtiles";

    /**
     * The zoom range runs from 15 to 18, and START_ZOOM of 16 lies inside it.
     */
    public static final int ZOOM_MAX = 18;
    public static final int ZOOM_MIN = 15;
    public static final int TILE_SIZE = 256;
    public static final int START_ZOOM = 16;
    /** Max zoom level which display all POIs */
    public static final int MAX_POI_DISPLAY_LEVEL = 16;
    /** Max zoom level available for POIs */
    public static final int MAX_POI_AVAILABLE_LEVEL = 19;

    /** Zoo extent */
    public static final Double BBOX_NORTH = 52.4053;
    /**
     * With BBOX_NORTH these bound the zoo in decimal degrees: latitude from 52.3960 to 52.4053 and
     * longitude from 16.992 to 17.019, a span of about 0.0093 by 0.027 degrees.
     */
    public static final Double BBOX_SOUTH = 52.3960;
    public static final Double BBOX_EAST = 17.0190;
    public static final Double BBOX_WEST = 16.99200;

    /**
     * The osmdroid int constructor takes microdegrees, so 52400167 and 17002394 give 52.400167 and
     * 17.002394, which lies inside the bounding box above.
     */
    public static final GeoPoint CENTER = new GeoPoint(52400167, 17002394);
    /** BackgroundColor for zoo map */
    public static final int BG_COLOR = Color.rgb(0xf0, 0xeb, 0xe7);
    /** Duration of InfoWindow for MyLocationOverlay */
    public static final long myLocationInfoWindowTime = 3000;

    /**
     * Six distinct consecutive values from 0 to 5, one per overlay kind.
     */
    public static final int LAYER_INDEX_ROUTING = 0;
    public static final int LAYER_INDEX_POIS = 1;
    public static final int LAYER_INDEX_LOCATION = 2;
    public static final int LAYER_INDEX_POINT = 3;
    public static final int LAYER_INDEX_ROUTING_POINT = 4;
    public static final int LAYER_INDEX_PATH = 5;


    /**
     * Both arrays use the same 13 keys, 1 to 12 and 100, and SparseArray.get returns null for any
     * other key.
     */
    public static final SparseArray<Integer> icons;
    public static final SparseArray<Integer> icons_lighten;
    static {
        // Keys do not follow the drawable numbering; for example, key 2 maps to lr07 and key 3
        // maps to lr02.
        icons = new SparseArray<Integer>();
        icons.put(1, R.drawable.lr01);
        icons.put(2, R.drawable.lr07);
        icons.put(3, R.drawable.lr02);
        icons.put(4, R.drawable.lr04);
        icons.put(5, R.drawable.lr05);
        icons.put(6, R.drawable.lr03);
        icons.put(7, R.drawable.lr11);
        icons.put(8, R.drawable.lr10);
        icons.put(9, R.drawable.lr08);
        icons.put(10, R.drawable.lr09);
        icons.put(11, R.drawable.lr12);
        icons.put(12, R.drawable.lr13);
        icons.put(100, R.drawable.lr14);

        // Each key maps to the b variant of the drawable that icons holds for the same key; for
        // example, key 100 maps to lr14b here and lr14 there.
        icons_lighten = new SparseArray<Integer>();
        icons_lighten.put(1, R.drawable.lr01b);
        icons_lighten.put(2, R.drawable.lr07b);
        icons_lighten.put(3, R.drawable.lr02b);
        icons_lighten.put(4, R.drawable.lr04b);
        icons_lighten.put(5, R.drawable.lr05b);
        icons_lighten.put(6, R.drawable.lr03b);
        icons_lighten.put(7, R.drawable.lr11b);
        icons_lighten.put(8, R.drawable.lr10b);
        icons_lighten.put(9, R.drawable.lr08b);
        icons_lighten.put(10, R.drawable.lr09b);
        icons_lighten.put(11, R.drawable.lr12b);
        icons_lighten.put(12, R.drawable.lr13b);
        icons_lighten.put(100, R.drawable.lr14b);
    }

    /**
     * Mapa ikon obiektów
     * klucz -> id ikony obiektu (id obrazka do podstawienia w bazie)
     * wartość -> id ikony obiektu (id obrazka w projekcie)
     */
    public static Map<Integer, Integer> OBJECT_ICONS = new HashMap<Integer, Integer>();

    /**
     * HashMap.get returns null for any id that was never put.
     */
    public static Map<Integer, Integer> POI_ICONS = new HashMap<Integer, Integer>();

    public static Map<Integer, Integer> LAYER_ICONS = new HashMap<Integer, Integer>();

    public static Integer DEFAULT_ICON = R.drawable.default_icon;

    static {
        // OBJECT_ICONS and POI_ICONS each receive exactly one entry, ids 73 and 205.
        OBJECT_ICONS.put(73, R.drawable.p_slonie_k);

        POI_ICONS.put(205, R.drawable.p_sklepy);

        //warstwy
        LAYER_ICONS.put(1, R.drawable.l_naczelne);
        // Layer ids run from 1 to 12, matching the keys of icons apart from 100.
        LAYER_ICONS.put(2, R.drawable.l_drapiezne);
        LAYER_ICONS.put(3, R.drawable.l_kopytne);
        LAYER_ICONS.put(4, R.drawable.l_ptaki);
        LAYER_ICONS.put(5, R.drawable.l_inne_ssaki);
        LAYER_ICONS.put(6, R.drawable.l_bezkregowce);
        LAYER_ICONS.put(7, R.drawable.l_gastronomia);
        LAYER_ICONS.put(8, R.drawable.l_toalety);
        LAYER_ICONS.put(9, R.drawable.l_kolejka);
        LAYER_ICONS.put(10, R.drawable.l_rozrywka);
        LAYER_ICONS.put(11, R.drawable.l_inne);
        LAYER_ICONS.put(12, R.drawable.l_wifi);

    }

    /**
     * Together with the final class modifier, the private constructor keeps this a holder of
     * static values only.
     */
    private MapConstants() {}
}

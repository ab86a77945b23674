package pl.bramevex.smartzoo.ar.view;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import com.appunta.android.point.Point;
import com.appunta.android.point.PointsUtil;
import com.appunta.android.ui.EyeView;

import java.util.HashMap;

import pl.bramevex.smartzoo.activity.ARActivity;
import pl.bramevex.smartzoo.ar.point.impl.ItemPoint;

/**
 * Rozszerzenie klasy {@link EyeView}. Metoda initMapOfIndexPointsAtList()
 * sluzy do stworzenia mapy {@link HashMap} zawierajacej kluczem indeks punktu
 * widzenia i wartoscia  indeks obiektu na liscie U¢EyePoint¢z komponentu EyeView.
 * Dzieki takiej mapie istnieje mozliwosc szybkiego dostepu (bez iterowania po calej liscie)
 * do nastepnego punktu widzenia do odwiedzenia podanego przez operatora.
 */
public class ARView extends EyeView {

	public ARView(Context context) {
		super(context);

	}

	public ARView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Metoda tworzaca mape {@link HashMap} zawiazujaca indeks punktu z jego
	 * pozycja na liscie U¢EyePoint¢z komponentu ARView
	 */
	public void initMapOfIndexPointsAtList() {
		// sprawdzenie czy komponent zawiera punkty do wyswietlenia AR
		if (getpoints() == null || getpoints().size() <= 0
				|| !(getpoints().get(0) instanceof ItemPoint))
			return;
		// MAP_POINTS_TO_VISIT is static on ARActivity and is not cleared here. Keys from an
		// earlier point list stay unless overwritten. Only the first point's type is checked
		// before this, and other points that are not ItemPoint are skipped in the loop.
		if (ARActivity.MAP_POINTS_TO_VISIT == null)
			ARActivity.MAP_POINTS_TO_VISIT = new HashMap<Integer, Integer>();

		// Starting at 0 means the last key is never below 0. If every sort index is 0 or negative,
		// KEY_LAST_VISITED_POINT becomes 0.
		int maxKey = 0;
		// sprawdzenie czy komponent zawiera punkty do wyswietlenia AR oraz
		// iterowanie po calej liscie punktow
		for (int i = 0; i < getpoints().size(); i++) {

			Point tempPoint = (Point) getpoints().get(i);
			// sprawdzenie czy komponent zawiera punkty do wyswietlenia AR
			if (tempPoint instanceof ItemPoint) {

				ItemPoint tempItemPoint = (ItemPoint) tempPoint;

				// dodawanie mapowania indeksu punktu do aktualnej pozycji z
				// listy punktow
				ARActivity.MAP_POINTS_TO_VISIT.put(
						Integer.valueOf(tempItemPoint.getSortIndex()), i);
				if (maxKey < tempItemPoint.getSortIndex()) {
					maxKey = tempItemPoint.getSortIndex();
				}
			}

		}

		// oblisenie i ustawienie ostatniego indeksu
		ARActivity.KEY_LAST_VISITED_POINT = maxKey;

	}

	/**
	 * Metoda sprawdzatca czy nastepny punkt widzenia do odwiedzenia jest
	 * oddalony o co najwyfej 10 metrow. Jesli tak to znaczy ze operator jest
	 * w poblizu punktu ktory moze zobaczyc w AR
	 * 
	 * @param loc - lokalizacja operatora AR
	 * @return boolean - true - znaczy ze operator jest w pobliu nastepnego
	 *         punktu z listy punktow widzenia
	 */
	public boolean checkIfNextPointAtPathIsNearest(Location loc) {

		// KEY_ACTUAL_VISITED_POINT must be a key in the map, so initMapOfIndexPointsAtList must
		// have run first. Otherwise get returns null and unboxing it throws NullPointerException.
		Location locActualPoint = ((Point) getpoints()
				.get(ARActivity.MAP_POINTS_TO_VISIT
						.get(ARActivity.KEY_ACTUAL_VISITED_POINT))).getLocation();
		// The limit is inclusive, so a point exactly 10 metres away counts as near.
		return PointsUtil.distanceInMeters(loc, locActualPoint) <= 10;
	}

}

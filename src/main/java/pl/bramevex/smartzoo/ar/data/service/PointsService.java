/*
 * Builds point lists for an augmented-reality view and its radar from three database layers:
 * points of interest, animal footprints and puzzle questions. Each layer is loaded lazily into a
 * field on first use. An AR getter keeps its list, while the matching radar getter builds simple
 * points from the same list, then clears it and sets the field to null, so the next call reloads
 * from the database. Calling the AR getter before its radar getter therefore serves both from one
 * load. The footprint AR getter also computes extra coordinates beside each footprint, which the
 * footprint radar getter reuses.
 */
package pl.bramevex.smartzoo.ar.data.service;

import android.content.Context;

import com.appunta.android.location.LocationFactory;
import com.appunta.android.point.Point;
import com.appunta.android.point.impl.SimplePoint;
import com.appunta.android.point.renderer.PointRenderer;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.smartzoo.ar.point.impl.FootprintPoint;
import pl.bramevex.smartzoo.ar.point.impl.ItemPoint;
import pl.bramevex.smartzoo.ar.point.impl.PuzzlePoint;
import pl.bramevex.smartzoo.ar.point.renderer.impl.ItemIDDPointRenderer;
import pl.bramevex.smartzoo.ar.point.renderer.impl.ItemIDPointRenderer;
import pl.bramevex.smartzoo.ar.point.renderer.impl.ItemIPointRenderer;
import pl.bramevex.smartzoo.ar.point.renderer.impl.SimplePointRenderer;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.coordinate.Coordinate;
import pl.bramevex.smartzoo.model.footprint.Footprint;
import pl.bramevex.smartzoo.model.footprint.FootprintProvider;
import pl.bramevex.smartzoo.model.poi.Poi;
import pl.bramevex.smartzoo.model.poi.PoiProvider;
import pl.bramevex.smartzoo.model.question.Question;
import pl.bramevex.smartzoo.model.question.QuestionProvider;

public class PointsService {

	private Context context = null;
	private int idPath;
	/**
	 * Stays null if construction fails; each loader retries initDBHelper before querying.
	 */
	private DataBaseHelper dbHelper;

	/**
	 * Null means not loaded; the POI radar getter resets it to null after use.
	 */
	private List<Poi> listOfPois;
	private List<Footprint> listOfFootprints;
	private List<Question> listOfQuestionsToPuzzles;
	/**
	 * Filled by getPointsOfAnimalsFootPrints with latitude in X and longitude in Y, the reverse of
	 * stored footprint coordinates, which keep latitude in Y.
	 */
	private List<Coordinate> listOfAllBesideFootprintCoordinates;

	public PointsService(Context context, int idPath) {
		this.context = context;
		this.idPath = idPath;
		initDBHelper();

	}

	private void initDBHelper() {

		try {
			this.dbHelper = new DataBaseHelper(context);
		} catch (Exception e) {
			// On failure dbHelper stays null; a later load then throws inside its own try, the
			// list stays null and the getter returns an empty list.
			e.printStackTrace();
		}

	}

	public List<Point> getPointsByUserPredefined(List<Integer> listOfPredefinedUserCategories) {

		List<Point> points = new ArrayList<Point>();
		// The categories matter only when the list is loaded; until the radar getter resets the
		// list, later calls return the cached POIs whatever categories they pass.
		if (listOfPois == null) {
			initListOfLayerWithDataPointsFromDB(listOfPredefinedUserCategories);
		}

		if (listOfPois != null && listOfPois.size() > 0) {
			PointRenderer renderer = new ItemIDDPointRenderer(context);
			for (Poi tempPoi : listOfPois) {

				// E6 values are integer micro-degrees, so a latitudeE6 of 52229676 becomes
				// 52.229676 degrees.
				points.add(new ItemPoint(tempPoi.getId(), LocationFactory.createLocation(
						tempPoi.getPoint().getLatitudeE6() / 1E6, tempPoi.getPoint().getLongitudeE6() / 1E6,
						tempPoi.getPoint().getAltitude()), renderer, tempPoi.getName(), tempPoi.getImageId(),
						tempPoi.getListOfDetailsObject()));
			}
		}

		return points;
	}

	public List<Point> getPointsByUserPredefinedToRadar(List<Integer> listOfPredefinedUserCategories) {

		List<Point> points = new ArrayList<Point>();
		if (listOfPois == null) {
			initListOfLayerWithDataPointsFromDB(listOfPredefinedUserCategories);
		}

		if (listOfPois != null && listOfPois.size() > 0) {
			PointRenderer renderer = new SimplePointRenderer();
			for (Poi tempPoi : listOfPois) {

				points.add(new SimplePoint(tempPoi.getId(), LocationFactory.createLocation(
						tempPoi.getPoint().getLatitudeE6() / 1E6, tempPoi.getPoint().getLongitudeE6() / 1E6,
						tempPoi.getPoint().getAltitude()), renderer));

			}
			listOfPois.clear();
		}

		listOfPois = null;

		return points;
	}

	public List<Point> getPointsOfAnimalsFootPrints() {

		List<Point> points = new ArrayList<Point>();

		if (listOfFootprints == null) {
			initListOfLayerWithDataFootPrintFromDB();
			// Created only on the first load; each later AR call clears and refills it.
			if (listOfAllBesideFootprintCoordinates == null) {
				listOfAllBesideFootprintCoordinates = new ArrayList<Coordinate>();
			}
		}

		if (listOfFootprints != null && listOfFootprints.size() > 0) {
			PointRenderer renderer = new ItemIPointRenderer(context);
			// Rebuilt on every call, so a reload adds no second copy of the extra coordinates.
			listOfAllBesideFootprintCoordinates.clear();

			for (Footprint temp : listOfFootprints) {

				// The footprint's own point uses the left-foot image and sequence number 1; the
				// extra points get numbers 2 to 5.
				points.add(new FootprintPoint(temp.getId(), LocationFactory.createLocation(temp.getCoordinate().getY(),
						temp.getCoordinate().getX(), temp.getCoordinate().getZ()), renderer, temp.getName(), temp
						.getIdImageLeftFoot(), 1));

				// Four extra coordinates 0.0005 km, half a metre, apart east of the stored position;
				// the distance is given in kilometres.
				List<Coordinate> listOfCoordinateToBesideFootprints = getMoreCoordinatesBesideDefFootprint(temp
						.getCoordinate().getY(), temp.getCoordinate().getX(), 4, 0.0005);

				listOfAllBesideFootprintCoordinates.addAll(listOfCoordinateToBesideFootprints);

				for (int i = 0; i < listOfCoordinateToBesideFootprints.size(); i++) {

					int imageIdCurr;

					Coordinate tempCoor = listOfCoordinateToBesideFootprints.get(i);

					// alternate right and left foot images
					if (i % 2 == 0) {
						imageIdCurr = temp.getIdImageRightFoot();
					} else {
						imageIdCurr = temp.getIdImageLeftFoot();
					}

					// Generated coordinates hold latitude in X, so X is passed first here.
					points.add(new FootprintPoint(temp.getId(), LocationFactory.createLocation(tempCoor.getX(),
							tempCoor.getY(), 0), renderer, temp.getName(), imageIdCurr, i + 2));
				}

			}
		}

		return points;
	}

	/**
	 * Destination-point formula on a sphere: from lat/lon, the i-th point (from 0) lies (i + 1) *
	 * distanceBetweenInKm along bearing brng. For 0.0005 km the angular distance d / R is about
	 * 7.8e-8 rad.
	 */
	private List<Coordinate> getMoreCoordinatesBesideDefFootprint(double lat, double lon, int countPoints,
			double distanceBetweenInKm) {

		List<Coordinate> listOfCoordinates = new ArrayList<Coordinate>();

		// R is in kilometres, matching distanceBetweenInKm; 1.57 approximates pi/2, so cos(brng)
		// is about 0.0008 and latitude barely changes.
		double R = 6378.1; // Radius of the Earth
		double brng = 1.57; // Bearing is 90 degrees converted to radians.
		double d = distanceBetweenInKm; // Distance in km

		double lat1 = Math.toRadians(lat); // Current lat point converted to radians
		double lon1 = Math.toRadians(lon); // Current long point converted to radians

		// d grows by distanceBetweenInKm after each point, so for 0.0005 km the points lie 0.0005,
		// 0.001, 0.0015 and 0.002 km away.
		for (int i = 0; i < countPoints; i++) {

			double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d / R) + Math.cos(lat1) * Math.sin(d / R) * Math.cos(brng));

			double lon2 = lon1
					+ Math.atan2(Math.sin(brng) * Math.sin(d / R) * Math.cos(lat1),
							Math.cos(d / R) - Math.sin(lat1) * Math.sin(lat2));

			lat2 = Math.toDegrees(lat2);
			lon2 = Math.toDegrees(lon2);

			// Stored as (latitude, longitude, 0) in degrees, which is why readers of these
			// coordinates take latitude from X.
			Coordinate coordinate = new Coordinate(lat2, lon2, 0);
			listOfCoordinates.add(coordinate);
			d += distanceBetweenInKm;
		}

		return listOfCoordinates;

	}

	public List<Point> getPointsOfAnimalsFootPrintsToRadar() {

		List<Point> points = new ArrayList<Point>();

		if (listOfFootprints == null) {
			initListOfLayerWithDataFootPrintFromDB();
		}

		if (listOfFootprints != null && listOfFootprints.size() > 0) {
			PointRenderer renderer = new SimplePointRenderer();

			for (Footprint temp : listOfFootprints) {
				points.add(new SimplePoint(temp.getId(), LocationFactory.createLocation(temp.getCoordinate().getY(),
						temp.getCoordinate().getX(), temp.getCoordinate().getZ()), renderer));
			}

			// Only the footprint list is cleared here; the extra coordinates stay until the next
			// AR call clears them.
			listOfFootprints.clear();

			for (Coordinate temp : listOfAllBesideFootprintCoordinates) {
				points.add(new SimplePoint(temp.getId(), LocationFactory.createLocation(temp.getX(),
						temp.getY(), temp.getZ()), renderer));
			}
		}

		listOfFootprints = null;

		return points;
	}

	public List<Point> getPointsOfPuzzles() {

		List<Point> points = new ArrayList<Point>();

		if (listOfQuestionsToPuzzles == null) {
			initListOfLayerWithDataPuzzleFromDB();
		}

		if (listOfQuestionsToPuzzles != null && listOfQuestionsToPuzzles.size() > 0) {
			PointRenderer renderer = new ItemIDPointRenderer(context);
			for (Question tempQues : listOfQuestionsToPuzzles) {
				points.add(new PuzzlePoint(tempQues.getId(), LocationFactory.createLocation(tempQues.getCoordinate()
						.getY(), tempQues.getCoordinate().getX(), tempQues.getCoordinate().getZ()), renderer, tempQues));
			}
		}

		return points;
	}

	public List<Point> getPointsOfPuzzlesToRadar() {

		List<Point> points = new ArrayList<Point>();

		if (listOfQuestionsToPuzzles == null) {
			initListOfLayerWithDataPuzzleFromDB();
		}

		if (listOfQuestionsToPuzzles != null && listOfQuestionsToPuzzles.size() > 0) {
			PointRenderer renderer = new SimplePointRenderer();

			for (Question tempQues : listOfQuestionsToPuzzles) {
				points.add(new SimplePoint(tempQues.getId(), LocationFactory.createLocation(tempQues.getCoordinate()
						.getY(), tempQues.getCoordinate().getX(), tempQues.getCoordinate().getZ()), renderer));
			}
			listOfQuestionsToPuzzles.clear();
		}

		listOfQuestionsToPuzzles = null;

		return points;
	}

	private void initListOfLayerWithDataPointsFromDB(List<Integer> listOfLayersIds) {
		try {
			if (this.dbHelper == null)
				initDBHelper();
			// An idPath other than -1 selects the educational POIs of that path and ignores the
			// categories; -1 loads general POIs filtered by the category ids.
			if (this.idPath != -1) {
				this.listOfPois = PoiProvider.getPoisToAR_educational(this.dbHelper.getReadableDatabase(), idPath);
			} else {
				this.listOfPois = PoiProvider.getPoisToAR_general(this.dbHelper.getReadableDatabase(),
						listOfLayersIds, idPath);
			}
		} catch (Exception e) {
			// A failed query leaves listOfPois unchanged, so a first load failure gives the caller
			// an empty list.
			e.printStackTrace();
		}

	}

	private void initListOfLayerWithDataFootPrintFromDB() {
		try {
			if (this.dbHelper == null)
				initDBHelper();
			this.listOfFootprints = FootprintProvider.getListOfAllFootprint(this.dbHelper.getReadableDatabase(),
					this.idPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListOfLayerWithDataPuzzleFromDB() {
		try {
			if (this.dbHelper == null)
				initDBHelper();

			this.listOfQuestionsToPuzzles = QuestionProvider.getListOfAllQuestionDataPuzzles(
					this.dbHelper.getReadableDatabase(), this.idPath);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

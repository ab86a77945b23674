/*
 * Computes routes on a GraphHopper graph loaded from app-private storage and draws them as a
 * directed path overlay on an osmdroid map. The single instance must get init first: it stores the
 * map view and context and starts an asynchronous graph load, which clears prepareInProgress when
 * it ends, whether or not it succeeded. Each calcPath variant shows a progress dialog, waits in
 * the background up to 4 seconds for that flag, routes, then on the UI thread replaces the routing
 * layer, may zoom, and toasts the length in km. The list variant chains routes between consecutive
 * points of interest into one overlay and zooms to their merged bounds.
 */
package pl.welrelix.smartzoo.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.GraphHopperAPI;
import com.graphhopper.util.PointList;
import com.graphhopper.util.StopWatch;
import com.graphhopper.util.shapes.BBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.ZooMapActivity;
import pl.bramevex.smartzoo.model.object.DetailsObject;
import pl.bramevex.smartzoo.model.poi.PoiProvider;
import pl.welrelix.smartzoo.map.utils.GHAsyncTask;
import pl.welrelix.smartzoo.map.utils.MapUtils;

public class RoutingProvider  {

    /**
     * Null until the background load succeeds; every routing task checks it after its wait.
     */
    private GraphHopperAPI hopper;
    private MapView mapView;
    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile RoutingProvider instance = null;

    private GeoPoint defaultStartPosition;

    /**
     * Starts true and is cleared by finishPrepare once the load ends, on success or failure;
     * routing tasks poll it.
     */
    private boolean prepareInProgress = true;
    private Context ctx;

    /**
     * Shared by every overlay createPathOverlay builds, and each call restyles these same two
     * objects.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG), arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GeoPoint getDefaultStartPosition() {
        return defaultStartPosition;
    }

    public void setDefaultStartPosition(GeoPoint defaultStartPosition) {
        this.defaultStartPosition = defaultStartPosition;
    }

    /**
     * The lock is taken only while no instance exists, and the second null check stops two threads
     * that both passed the first check from each creating one.
     */
    public static RoutingProvider getInstance(){
        if (instance == null) {
            synchronized (RoutingProvider.class) {
                if (instance == null) {
                    instance = new RoutingProvider();
                }
            }
        }

        return instance;
    }

    private RoutingProvider(){}

    /**
     * Must run before any calcPath, since routing, styling and drawing use the stored map view and
     * context.
     */
    public void init(MapView mapView, Context ctx){

        this.mapView = mapView;
        this.ctx = ctx;
        loadGraphStorage();
    }


    /**
     * Loads the graph from the app's private "graphhopper" directory off the UI thread. When
     * nothing loads it throws, leaving hopper null, and onPostExecute logs the error; either way
     * finishPrepare then releases waiting routing tasks.
     */
    void loadGraphStorage() {
        logUser("loading graph () ... ");
        new GHAsyncTask<Void, Void, Path>() {
            protected Path saveDoInBackground(Void... v) throws Exception {
                GraphHopper tmpHopp = new GraphHopper().forMobile();
                File d = ctx.getDir("graphhopper", Context.MODE_PRIVATE);

                if (!tmpHopp.load(d.getPath()))
                    throw new IllegalStateException("no graph in " + d.getPath());
                logUser("found graph " + tmpHopp.getGraph().toString() + ", nodes:" + tmpHopp.getGraph().getNodes());
                // The routing field is assigned only after load succeeds, on the background thread.
                hopper = tmpHopp;
                return null;
            }

            protected void onPostExecute(Path o) {
                if (hasError()) {
                    logUser("An error happend while creating graph:"
                            + getErrorMessage());
                } else {
                    logUser("Finished loading graph. Touch to route.");
                }

                // Called on both branches so waiting tasks stop polling instead of running out
                // their 4-second limit.
                finishPrepare();
            }
        }.execute();
    }

    /**
     * Degrees become E6 integers by truncation, e.g. 52.4012345 gives 52401234.5, cast to
     * 52401234.
     */
    public void calcPath(Context pCtx, double fromLat, double fromLon, double toLat, double toLon, boolean fitToExtent){
        calcPath(pCtx, (int) (fromLat *  1E6), (int) (fromLon * 1E6),(int) (toLat * 1E6),(int) (toLon * 1E6), fitToExtent);

    }

    /**
     * Routes without zooming the map to the result.
     */
    public void calcPath(Context pCtx, int fromLatE6, int fromLonE6, int toLatE6, int toLonE6){
        calcPath(pCtx, fromLatE6, fromLonE6, toLatE6, toLonE6, false);

    }

    /**
     * Routes one leg between two E6 points: the dialog opens on the UI thread, routing runs in the
     * background after the graph wait, and the result is drawn back on the UI thread.
     */
    public void calcPath(final Context pCtx, final int fromLatE6, final int fromLonE6, final int toLatE6, final int toLonE6, final boolean fitToExtent){
        logUser("calculating path from point:" + fromLatE6 + "," + fromLonE6 + " to " + toLatE6 + "," + toLonE6);

        new AsyncTask<Void, Void, GHResponse>() {
            private ProgressDialog dialog;
            float length = 0;

            protected void onPreExecute(){
                dialog = new ProgressDialog(pCtx);
                dialog.setTitle(pCtx.getResources().getString(R.string.calculating_path));
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                super.onPreExecute();
            }

            protected GHResponse doInBackground(Void... v) {
                // Nothing notifies this monitor, so each wait just times out after 500 ms; 8
                // rounds reach the 4000 ms cap, after which routing goes on whatever the flag
                // says. An interrupted wait adds nothing to waitingTime.
                int waitingTime = 0;

                // wait up to 4 seconds for the graph to finish loading
                while (prepareInProgress && waitingTime < 4000){
                    try {
                        synchronized (this){
                            this.wait(500);
                            waitingTime += 500;
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // No graph loaded: an error response, so the dialog closes.
                if (hopper == null)
                    return new GHResponse().addError(new IllegalStateException("no graph loaded"));
                // E6 values are divided back to degrees for GraphHopper; the request uses the
                // dijkstraNative algorithm with douglas.minprecision set to 1.
                GHRequest req = new GHRequest(fromLatE6/1E6, fromLonE6/1E6, toLatE6/1E6, toLonE6/1E6).
                        setAlgorithm("dijkstraNative").putHint("douglas.minprecision", 1);
                GHResponse resp = hopper.route(req);
                // GraphHopper reports meters, and the toast divides by 1000, e.g. 2350 gives 2.35
                // km.
                length += resp.getDistance();
                return resp;
            }

            protected void onPostExecute(GHResponse resp) {
                if (!resp.hasErrors()) {
                    // The int GeoPoint constructor takes E6 values, so the exact requested
                    // endpoints bracket the routed points in the drawn line.
                    drawPathLayer(createPolyline(resp, new GeoPoint(fromLatE6, fromLonE6), new GeoPoint(toLatE6, toLonE6)));
                    if (fitToExtent){
                        BBox bb = prepareBoundingBox(resp);
                        // BoundingBoxE6 takes north, east, south, west, so the max values of the
                        // GraphHopper box come first.
                        mapView.zoomToBoundingBox(new BoundingBoxE6(bb.maxLat, bb.maxLon, bb.minLat, bb.minLon));
                    }
                    mapView.invalidate();
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Toast.makeText(pCtx, "wyznaczona trasa ma " + length / 1000 + " km", Toast.LENGTH_LONG).show();
                } else {
                    logUser("Error:" + resp.getErrors());
                    // Errors only close the dialog; no layer is drawn and no toast is shown.
                    dialog.dismiss();
                }
            }
        }.execute();
    }

    private void finishPrepare() {

        prepareInProgress = false;
    }

    void logUser(String text) {
        Log.d("routing", text);
    }

    /**
     * Replaces the overlay at the fixed routing index rather than adding one, so each route
     * replaces the previous; List.set needs that slot to exist already.
     */
    void drawPathLayer(PathOverlay path){
        mapView.getOverlays().set(ZooMapActivity.LAYER_INDEX_ROUTING, path);
    }

    private PathOverlay createPolyline(GHResponse response){

        PathOverlay myPath = createPathOverlay();
        PointList tmp = response.getPoints();

        for (int i=0; i<response.getPoints().getSize();i++) {
            myPath.addPoint(new GeoPoint(tmp.getLatitude(i), tmp.getLongitude(i)));
        }

        return myPath;
    }

    /**
     * Prepending and appending the custom points makes the line reach the positions the caller
     * asked for, which the routed points need not match.
     */
    private PathOverlay createPolyline(GHResponse response, GeoPoint customStartPoint, GeoPoint customEndPoint){

        PathOverlay myPath = createPathOverlay();

        myPath.addPoint(customStartPoint);

        PointList tmp = response.getPoints();

        for (int i=0; i<response.getPoints().getSize();i++) {
            myPath.addPoint(new GeoPoint(tmp.getLatitude(i), tmp.getLongitude(i)));
        }

        myPath.addPoint(customEndPoint);

        return myPath;
    }

    private DirectedPathOverlay createPathOverlay() {

        DirectedPathOverlay myPath = new DirectedPathOverlay(this.ctx.getResources().getColor(R.color.blue_route), this.ctx);

        paint.setAntiAlias(true);
        paint.setPathEffect(new CornerPathEffect(10));
        paint.setStrokeWidth(7);
        paint.setColor(this.ctx.getResources().getColor(R.color.blue_route));
        paint.setStyle(Paint.Style.STROKE);
        // Comes after setColor, which would otherwise reset the alpha; 190 of 255 leaves the line
        // about 75% opaque.
        paint.setAlpha(190);
        paint.setStrokeJoin(Paint.Join.ROUND);

        myPath.setPaint(paint);


        // Arrows use the route color but are filled, not stroked.
        arrowPaint.setStrokeWidth(1);
        arrowPaint.setColor(this.ctx.getResources().getColor(R.color.blue_route));
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setStrokeJoin(Paint.Join.MITER);

        myPath.setArrowPaint(arrowPaint);

        return myPath;
    }

    /**
     * Appends to an existing overlay, so successive legs join into one line.
     */
    private DirectedPathOverlay addPath(DirectedPathOverlay myPath, GHResponse response){

        PointList tmp = response.getPoints();

        for (int i=0; i<response.getPoints().getSize();i++) {
            myPath.addPoint(new GeoPoint(tmp.getLatitude(i), tmp.getLongitude(i)));
        }

        return myPath;
    }

    /**
     * Routes a tour through the objects in list order. Fewer than two objects only logs.
     * PoiProvider builds the points with the ctx argument, while the overlay styling uses the
     * context from init.
     */
    public void calcPath(final Context pCtx, final ArrayList<DetailsObject> objects, final Context ctx, final SQLiteDatabase db){

        if (objects == null || objects.size() < 2){
            logUser("no objects to route");
        }else {
            logUser("calculating path for " + objects.size() + " objects");

            new AsyncTask<Void, Void, DirectedPathOverlay>() {
                float time;
                float length = 0;
                int nodes = 0;
                private ProgressDialog dialog;
                BoundingBoxE6 bbox;
                int counter = 0;

                protected void onPreExecute(){
                    dialog = new ProgressDialog(pCtx);
                    dialog.setTitle(pCtx.getResources().getString(R.string.calculating_path));
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    super.onPreExecute();
                }

                protected DirectedPathOverlay doInBackground(Void... v) {
                int waitingTime = 0;
                while (prepareInProgress && waitingTime < 4000) {
                    try {
                        synchronized (this) {
                            this.wait(500);
                            waitingTime += 500;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                    // Null tells onPostExecute the graph never loaded, so nothing is drawn.
                    if (hopper == null)
                        return null;
                    StopWatch sw = new StopWatch().start();
                    DirectedPathOverlay myPath = createPathOverlay();
                    List<OverlayItem> pois = PoiProvider.getPois(objects, ctx, db, PoiProvider.MAX_POI_AVAILABLE_LEVEL);

                    // route each consecutive pair of points
                    for(OverlayItem poi:pois){
                        // counter is incremented before use, so it indexes the next point: with
                        // three points the legs are 0→1 and 1→2, and the third pass finds counter
                        // 3 equal to the size and stops.
                        counter++;
                        if (pois.size() == counter)
                            break;
                        OverlayItem oi = pois.get(counter);
                        GHRequest req = new GHRequest(poi.getPoint().getLatitudeE6()/1E6, poi.getPoint().getLongitudeE6()/1E6, oi.getPoint().getLatitudeE6()/1E6, oi.getPoint().getLongitudeE6()/1E6).
                                setAlgorithm("dijkstraNative").putHint("douglas.minprecision", 1);
                        GHResponse resp = hopper.route(req);
                        addPath(myPath, resp);
                        length += resp.getDistance();

                        // The first leg's box seeds bbox and later legs are merged with
                        // MapUtils.expand, so the final zoom covers the whole tour.
                        BBox bb = prepareBoundingBox(resp);
                        if (bbox == null)
                            bbox = new BoundingBoxE6(bb.maxLat, bb.maxLon, bb.minLat, bb.minLon);
                        else
                            bbox = MapUtils.expand(bbox, bb);

                        // Sums point counts over all legs, for the log only.
                        nodes += resp.getPoints().getSize();
                    }

                    time += sw.stop().getSeconds();
                    return myPath;
                }

                protected void onPostExecute(DirectedPathOverlay resp) {
                    // null: the graph failed to load, so nothing is routed
                    if (resp == null) {
                        dialog.dismiss();
                        return;
                    }
                    logUser(" found path with distance:" + length + ", nodes:" + nodes + ", time:" + time);
                    drawPathLayer(resp);

                    // Unlike the two-point variant, this one zooms to the tour's bounds on each
                    // successful run.
                    mapView.zoomToBoundingBox(bbox);
                    mapView.invalidate();
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Toast.makeText(pCtx, "wyznaczona trasa ma " + length / 1000 + " km", Toast.LENGTH_LONG).show();
                }
            }.execute();
        }
    }

    /**
     * Turns the current viewport into a GraphHopper box (west, east, south, north in degrees) and
     * passes it to calcRouteBBox, whose result is used for zooming.
     */
    private BBox prepareBoundingBox(GHResponse resp) {
        BoundingBoxE6 mapBox = mapView.getBoundingBox();
        BBox bb1 = new BBox(mapBox.getLonWestE6() / 1E6, mapBox.getLonEastE6() / 1E6, mapBox.getLatSouthE6() / 1E6, mapBox.getLatNorthE6() / 1E6);
        return resp.calcRouteBBox(bb1);
    }
}

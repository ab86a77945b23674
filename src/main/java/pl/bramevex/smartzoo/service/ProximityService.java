/*
 * Runs a started background service that watches GPS fixes and posts a status notification when
 * points of interest on the current path or ongoing events come within a configured radius. A
 * start intent loads targets from the database on a background task. Only when at least one target
 * exists does it register for GPS updates and arm a wake-up alarm, which later re-delivers a
 * time-check intent that stops it. Each fix is compared with every target, and a shared set of
 * notified ids, with a wider release radius, decides what is new. A persisted start time marks the
 * service as running and is reset on cleanup.
 */
package pl.bramevex.smartzoo.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.osmdroid.util.GeoPoint;

import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.coordinate.Coordinate;
import pl.bramevex.smartzoo.model.event.EventModel;
import pl.bramevex.smartzoo.model.event.EventProvider;
import pl.bramevex.smartzoo.model.poi.Poi;
import pl.bramevex.smartzoo.model.poi.PoiProvider;
import pl.bramevex.smartzoo.settings.Settings;

public class ProximityService extends Service implements LocationListener, IProximityConstants {


    /**
     * Logs the message and shows it to the user as a toast.
     *
     * @param txt text to show and log
     */
    private void showToast(String txt) {
        Log.i(getClass().getCanonicalName(), txt);
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(getClass().getCanonicalName(), "onStartCommand");
        // A time-check intent comes only from the alarm armed in startTimers. Any other start,
        // including a sticky restart with a null intent, begins the work unless it is already
        // running.
        if (isTimeCheck(intent)) {
            showToast("TIMEOUT - koniec powiadomień");
            cleanupAndStop();
        } else {
            if (!isStarted()) {
                startProximityService();
            }
        }
        // With START_STICKY the system may recreate the killed service and pass a null intent,
        // which isTimeCheck treats as an ordinary start.
        return START_STICKY;
    }

    private static final String EXTRA_ACTION = "EXTRA_ACTION";
    private static final String ACTION_TIME_CHECK = "TIME_CHECK";

    private boolean isTimeCheck(Intent intent) {
        String action = (intent == null) ? null : intent.getStringExtra(EXTRA_ACTION);
        return action == null ? false : ACTION_TIME_CHECK.equals(action);
    }

    private boolean isStarted() {
        // startTime is zero until markStartTime runs and again after cleanupData. It turns
        // positive before data loading finishes, so a start still loading already counts as
        // started.
        return startTime > 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        Log.i(getClass().getCanonicalName(), "onDestroy");
        // Covers destruction from outside, such as stopService, where no cleanupAndStop ran first
        // and the alarm, listener and notification are still active.
        checkCleanedUp();
        super.onDestroy();
    }

    private boolean checkStartConditions() {
        final LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider counts; other location providers being on does not allow a start.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void startProximityService() {
        Log.i(getClass().getCanonicalName(), "startProxService");
        if (checkStartConditions()) {
            prepareStartData();
        } else {
            informNoGPS();
            // Stopping here leaves startTime at zero, so there is nothing to clean up.
            stopSelf();
        }
    }

    private void informNoGPS() {
        final String msg = "A gdzie GPS?";
        Log.i(getClass().getCanonicalName(), "informNoGPS");
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private long startTime;

    private void prepareStartData() {
        Log.i(getClass().getCanonicalName(), "prepareStartData");
        // The start time is set before loading begins, so a second start command during the load
        // sees isStarted and launches no second load.
        markStartTime();
        new DataLoadingTask().execute((Void) null);
    }

    private class DataLoadingTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(final Void... params) {
            // Runs on a worker thread. The lists it assigns are read on the main thread only after
            // onPostExecute has registered the location listener.
            return prepareCoordinates();
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // A service stopped while loading has already cleaned up and starts nothing.
            if (isStarted()) {
                onStartDataReady(result);
            }
        }
    }

    void onStartDataReady(boolean isUseful) {
        if (isUseful) {
            // The helper must exist before listeners start, because showNotifications uses it on
            // the first fix that finds something close.
            prepareHelpers();
            startLocationListeners();
            startTimers();
        } else {
            Log.w(getClass().getCanonicalName(), "data not good");
            // Shown here on the main thread; the loading thread has no looper for a toast.
            informNothingToFollow();
            cleanupAndStop();
        }
    }

    private NotificationHelper notificationHelper;

    private void prepareHelpers() {
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(getApplicationContext(), PROXIMITY_NOTIFICATION_ID);
        }
    }

    private void markStartTime() {
        // A persisted non-zero start time is reused, so after the process is killed and the sticky
        // service restarts, WORK_TIMEOUT keeps counting from the first start. Only cleanupData
        // writes zero back.
        startTime = Settings.getProximityServiceStartTime(getApplicationContext());
        if(startTime == 0) {
            startTime = System.currentTimeMillis();
            Settings.setProximityServiceStartTime(getApplicationContext(), startTime);
        }
    }

    private int currentPath;
    List<LocationData> poiLocations;
    List<EventLocationData> actualEvents;

    private boolean prepareCoordinates() {
        // A path id of -1 turns off following POIs in isFollowPOIs.
        currentPath = Settings.getCurrentPathId(getApplicationContext());
        boolean followPois = isFollowPOIs();
        boolean followEvents = isFollowEvents();
        int size = 0;
        // With neither kind followed, no database is opened and size stays 0, so the result is
        // false.
        if (followPois || followEvents) {
            DataBaseHelper dbHelper = new DataBaseHelper(getApplicationContext(),
                    "szooapp");
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            if(followPois) {
                poiLocations = getPOIsLocations(db);
            } else {
                poiLocations = Collections.emptyList();
            }
            if(followEvents) {
                actualEvents = getEventsLocations(db);
            } else {
                actualEvents = Collections.emptyList();
            }
            db.close();
            size = poiLocations.size() + actualEvents.size();
        }
        // One target of either kind is enough to run.
        return size >= 1;
    }

    private void informNothingToFollow() {
        String msg = "Co mam niby śledzic?";
        Log.i(getClass().getCanonicalName(), "informNothingToFollow");
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private boolean isFollowEvents() {
        return Settings.isEventsNotificationOn(getApplicationContext());
    }

    private boolean isFollowPOIs() {
        return currentPath != -1 && Settings.isPoisNotificationOn(getApplicationContext());
    }

    private List<LocationData> getPOIsLocations(SQLiteDatabase db) {
        final List<Poi> pois = PoiProvider.getPoisForProximity(db, currentPath);
        return toPoiLocationData(pois);
    }

    private List<EventLocationData> getEventsLocations(SQLiteDatabase db) {
        final List<EventModel> events = EventProvider.getEventsForProximityService(db);
        return toEventData(events);
    }

    private static List<EventLocationData> toEventData(List<EventModel> events) {
        final List<EventLocationData> elds;
        if (events == null || events.isEmpty()) {
            elds = Collections.emptyList();
        } else {
            elds = new ArrayList<EventLocationData>(events.size());
            for (EventModel em : events) {
                final EventLocationData eld = toData(em);
                // Events without coordinates give null and are dropped, as are events not running
                // at load time. checkProximities checks the time again on each fix, since an event
                // can end while the service runs.
                if(eld != null && isInTime(eld)) {
                    elds.add(eld);
                }
            }
        }
        return elds;
    }

    private static boolean isInTime(EventLocationData em) {
        return em.isNow(System.currentTimeMillis());
    }

    private static List<LocationData> toPoiLocationData(List<Poi> pois) {
        final List<LocationData> lds;
        if (pois == null || pois.isEmpty()) {
            lds = Collections.emptyList();
        } else {
            lds = new ArrayList<LocationData>(pois.size());
            for (Poi p : pois) {
                final LocationData ld = toData(p);
                if (ld != null) {
                    lds.add(ld);
                }
            }
        }
        return lds;
    }

    private static EventLocationData toData(final EventModel em) {
        final EventLocationData eld;
        final List<Coordinate> coords = em.getCoordinateArray();
        if (coords == null || coords.isEmpty()) {
            eld = null;
        } else {
            eld = new EventLocationData(em.getId(), em.getTitle(), toLocations(coords));
            final long now = System.currentTimeMillis();
            // The start falls back to now when the date string is not a whole number of seconds.
            eld.setStartTime(timeFromStrSec(em.getStartDate(), now));
            // events without a parsable end (or all-day ones) last one day from now
            if(em.isAllDay()) {
                eld.setEndTime(now + ONE_DAY);
            }  else {
                eld.setEndTime(timeFromStrSec(em.getEndDate(), now + ONE_DAY));
            }
        }

        return eld;
    }

    private static List<LocationData> toLocations(final List<Coordinate> coords) {
        final List<LocationData> locs = new ArrayList<LocationData>(coords.size());
        for(Coordinate c : coords) {
            // Coordinate Y is passed as latitude and X as longitude. Event points carry no id or
            // name, since the event itself holds those.
            locs.add(new LocationData(null, null, c.getY(), c.getX()));
        }
        return locs;
    }

    private static LocationData toData(Poi poi) {
        final LocationData data;
        final GeoPoint gp = poi.getPoint();
        if (gp == null) {
            data = null;
        } else {
            // E6 values are micro-degrees, so 52229676 / 1E6 gives 52.229676 degrees.
            final double lat = gp.getLatitudeE6() / 1E6;
            final double lon = gp.getLongitudeE6() / 1E6;
            data = new LocationData(poi.getId(), poi.getName(), lat, lon);
        }
        return data;
    }

    /**
     * Parses a Unix time in seconds and returns milliseconds, so "90" gives 90000. Null or
     * non-numeric input makes parseLong throw NumberFormatException, and def is returned
     * unchanged.
     */
    private static long timeFromStrSec(String str, long def) {
        try {
            def = Long.parseLong(str) * 1000;
        } catch (NumberFormatException e) {
            Log.w(ProximityService.class.getCanonicalName(), "Unparsable timestamp: " + str);
        }
        return def;
    }

    void cleanupAndStop() {
        Log.i(getClass().getCanonicalName(), "cleanupAndStop");
        checkCleanedUp();
        stopSelf();
    }

    /**
     * Cleanup runs only while started. When onDestroy calls this after cleanupAndStop, startTime
     * is already zero and it only logs and stops.
     */
    private void checkCleanedUp() {
        if(isStarted()) {
            showToast("zamykamy PRISM, ACTA sie nie zgodzilo, jakies patenty od Applea zlamali");
            cleanupTimers();
            cleanupListeners();
            // Data is cleared after the listener is removed, so no later fix reads the emptied
            // lists. This also zeroes startTime, so repeat calls do nothing.
            cleanupData();
            cleanupNotifications();
        } else {
            Log.i(getClass().getCanonicalName(), "Already finished");
            stopSelf();
        }
    }

    private void cleanupNotifications() {
        if(notificationHelper != null) {
            notificationHelper.clearNotifications();
        }
    }

    private void cleanupData() {
        if(notified != null) {
            notified.clear();
            // The lists may be the shared empty lists from Collections.emptyList, which these
            // isEmpty checks skip.
            if(poiLocations != null && !poiLocations.isEmpty()) {
                poiLocations.clear();
            }
            if(actualEvents != null && !actualEvents.isEmpty()) {
                actualEvents.clear();
            }
        }
        // Writing zero back makes the next start take a fresh start time in markStartTime.
        Settings.setProximityServiceStartTime(getApplicationContext(), 0);
        startTime = 0;
    }

    private void cleanupTimers() {
        final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancelling works by matching: the PendingIntent is rebuilt with the same component,
        // extra and request code used in startTimers.
        am.cancel(getTimerIntent());
    }

    private void cleanupListeners() {
        if (mock != null) {
            mock.shutdown();
        }
        final LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        lm.removeUpdates(this);
    }

    private void startTimers() {
        final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Only one alarm is set per start, relative to now, not to the persisted start time.
        final long at = System.currentTimeMillis() + getWorkTimeout();
        am.set(AlarmManager.RTC_WAKEUP, at, getTimerIntent());
    }

    private long getWorkTimeout() {
        long min = Settings.getNotificationServiceTimeout(getApplicationContext());
        // The setting is in minutes: 30 gives 30 * 60 * 1000 = 1,800,000 ms.
        return min * 60 * 1000;
    }

    private PendingIntent getTimerIntent() {
        final Intent i = new Intent(getApplicationContext(), ProximityService.class);
        i.putExtra(EXTRA_ACTION, ACTION_TIME_CHECK);
        // When delivered, this intent reaches onStartCommand, where the extra marks it as a time
        // check.
        return PendingIntent.getService(getApplicationContext(), TIMER_INTENT_ID, i, PendingIntent.FLAG_ONE_SHOT);
    }

    private void startLocationListeners() {
        if (isUseMockLocation()) {
            // A failed mock start is only logged, and real GPS updates are still requested below.
            setMockLocationProvider();
        }
        final LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A minimum distance of 0 limits updates by LOCATION_UPDATE_INTERVAL alone. Called from
        // onPostExecute, so callbacks use the main thread's looper.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL, 0, this);
    }

    private MockLocation mock;

    private void setMockLocationProvider() {
        try {
            mock = new MockLocation(LocationManager.GPS_PROVIDER, this);
            mock.start();
        } catch (final Exception e) {
            Log.w(getClass().getCanonicalName(), "Mock location failed", e);
        }
    }

    private boolean isUseMockLocation() {
        return Settings.isUseMockLocation(getApplicationContext());
    }

    private float proximityDistance;
    private float fallbackDistance;

    private void checkProximities(final Location location) {
        // The radius is reread on every fix, so a changed setting applies without a restart.
        readProximitySettings();
        final DoubleIdsHolder added = new DoubleIdsHolder();
        final DoubleIdsHolder removed = new DoubleIdsHolder();
        checkProximities(location, added, removed);
        updateNotified(added, removed);
        // A notification is posted only when something was added; removals alone just shrink the
        // notified set.
        showNotifications(added);
    }

    private void readProximitySettings() {
        proximityDistance = Settings.getMaxNotificationRadius(getApplicationContext());
        // margin so that items near the radius border do not flicker in and out
        fallbackDistance = proximityDistance + PROXIMITY_FALLBACK_ZONE;
    }

    private void showNotifications(DoubleIdsHolder added) {
        if (!added.isEmpty()) {

            final String title = "Nowości w pobliżu!";
            final String content = getNotificationContent();
            // The text is built from notified after the update, so it counts everything currently
            // in range, not only the new items.
            notificationHelper.notifyStatus(title, title, content,
                    getNotificationFlags(), null);
        }
    }

    private String getNotificationContent() {
        StringBuilder sb = new StringBuilder();
        sb.append("W pobliżu mamy ");
        // With 2 events and 3 POIs, the event count comes first, then the joiner, then the POI
        // count. With only one kind present, no joiner is added.
        boolean animalsDelivered = !notified.pois.isEmpty();
        if(!notified.events.isEmpty()) {
            sb.append(notified.events.size());
            sb.append(" wydarzeń");
            if(animalsDelivered) {
                sb.append(" oraz ");
            }
        }
        if(animalsDelivered) {
            sb.append(notified.pois.size());
            sb.append(" zwierząt");
        }
        return sb.toString();
    }

    private int getNotificationFlags() {
        return Notification.FLAG_AUTO_CANCEL;
    }

    private void updateNotified(DoubleIdsHolder added, DoubleIdsHolder removed) {
        Log.i(getClass().getCanonicalName(),
                "added: "+ added.size()
                        +", removed: "+ removed.size());
        notified.removeAll(removed);
        notified.addAll(added);
    }

    private DoubleIdsHolder notified = new DoubleIdsHolder();

    /**
     * POIs are checked on every fix, events only while inside their time window.
     */
    private void checkProximities(final Location location, final DoubleIdsHolder added, final DoubleIdsHolder removed) {
        for (LocationData ld : poiLocations) {
            final float dist = getDistance(ld, location);
            updateProximity(dist, ld.getId(), notified.pois, added.pois, removed.pois);
        }
        for (EventLocationData eld : actualEvents) {
            if(isInTime(eld)) {
                final float dist = getDistance(eld, location);
                updateProximity(dist, eld.getId(), notified.events, added.events, removed.events);
            }
        }
    }

    /**
     * An item enters when closer than proximityDistance and leaves only when farther than
     * fallbackDistance; between the two, its state is kept. With a radius of 100 m and a fallback
     * of 150 m, 90 m adds it, 120 m keeps it, and 160 m removes it. Exactly 100 m does not add it.
     */
    private void updateProximity(float dist, Integer id, IdsHolder<Integer> current,
                                 IdsHolder<Integer> added, IdsHolder<Integer> removed) {
        final boolean shown = current.contains(id);
        final boolean addNotification = dist < proximityDistance && !shown;
        if (shown && dist > fallbackDistance) {
            removed.add(id);
        } else if (addNotification) {
            added.add(id);
        }
    }

    private float getDistance(EventLocationData eld, Location l) {
        // A large start value, so the first coordinate's distance replaces it. With no
        // coordinates, this value is returned.
        float minDist = 1.7014117E38F;
        for(LocationData ld : eld.getCoordinates()) {
            final float dist = getDistance(ld, l);
            if(dist < minDist) {
                minDist = dist;
            }
        }
        return minDist;
    }

    /**
     * A reused output array: distanceBetween writes the metres into index 0. Each call overwrites
     * it, so results must be read before the next call.
     */
    private final float[] buff = new float[1];

    private float getDistance(LocationData ld, Location l) {
        Location.distanceBetween(
                l.getLatitude(), l.getLongitude(),
                ld.getLatitude(), ld.getLongitude(),
                buff);
        return buff[0];
    }

    private boolean isWorkTimeout() {
        final long now = System.currentTimeMillis();
        final long started = getStartTime();

        // A fixed four hours from the persisted start, checked on every fix,
        // separate from the alarm timeout.
        return now > started + WORK_TIMEOUT;
    }

    private long getStartTime() {
        return startTime;
    }

    private boolean isOutOfZoo(Location location) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLocationChanged(final Location location) {
        Log.d(getClass().getCanonicalName(), "location update: " + location);
        // A fix after the time limit stops the service instead of checking proximity.
        if (isWorkTimeout() || isOutOfZoo(location)) {
            cleanupAndStop();
        } else {
            checkProximities(location);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProviderDisabled(final String provider) {
        // Turning GPS off stops the service and cleans up. Turning it back on does not restart it.
        cleanupAndStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProviderEnabled(final String provider) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }
}

/*
 * Registers a test location provider with the system LocationManager when constructed, then feeds
 * it fake fixes. start() begins a Handler loop that pushes a random point inside a fixed latitude
 * and longitude box every 5 seconds. shutdown() stops the loop and removes the provider. Calls are
 * meant to come in the order constructor, start, shutdown.
 */
package pl.bramevex.smartzoo.service;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;

import java.util.Random;

/**
 * Helper class that generates fake location events.
 */
public class MockLocation {
    String providerName;
    Context ctx;
    /**
     * Seeded by mixing the wall clock with nanoTime.
     */
    Random r = new Random( System.currentTimeMillis() ^ System.nanoTime() );
    /**
     * A Handler created without arguments binds to the Looper of the constructing thread, so that
     * thread must have one, and every posted update runs on it.
     */
    Handler handler = new Handler();
    private boolean started = false;
    public MockLocation(String name, Context ctx) {
        this.providerName = name;
        this.ctx = ctx;
        LocationManager lm = (LocationManager)
            ctx.getSystemService(Context.LOCATION_SERVICE);
        // The seven false flags declare that the provider needs no network, satellite or cell
        // access, has no monetary cost and reports no altitude, speed or bearing.
        lm.addTestProvider(providerName,
                false, false,
                false, false,
                false, false,
                false,
                Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
        lm.setTestProviderEnabled(providerName, true);
    }

    public void pushLocation(double lat, double lon) {
        LocationManager lm = (LocationManager)
            ctx.getSystemService(Context.LOCATION_SERVICE);
        Location mockLocation = new Location(providerName);
        mockLocation.setLatitude(lat);
        mockLocation.setLongitude(lon);
        mockLocation.setAltitude(0);
        // setTestProviderLocation rejects incomplete fixes, so time, accuracy (5 metres) and
        // elapsed realtime are all filled in.
        mockLocation.setTime(System.currentTimeMillis());
        mockLocation.setAccuracy(5);
        mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.setTestProviderLocation(providerName, mockLocation);
    }
    public void shutdown() {
        this.started = false;
        handler.removeCallbacksAndMessages(null);
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        lm.removeTestProvider(providerName);
    }

    public void start() {
        this.started = true;
        this.scheduleUpdate();
    }
    private void scheduleUpdate() {
        // Each run reposts itself after 5 s while started. shutdown() clears the flag and drops
        // the run already pending, so no fix reaches the removed provider.
        if(this.started) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pushFakeLocation();
                    scheduleUpdate();
                }
            }, 5 * 1000L);
        }
    }

    /**
     * Picks a uniform point inside the box. Note that pushLocation takes latitude first, so the
     * north-south value goes first. For example, if both random draws are 0.5, the result is
     * latitude 52.39722222 + 0.5 × 0.00694445 ≈ 52.40069444 and longitude 16.99166667 + 0.5 ×
     * 0.0125 ≈ 16.99791667.
     */
    public void pushFakeLocation() {
        // range box:
        final double w = 16.99166667; // x
        final double e = 17.00416667; // x
        final double n = 52.40416667; // y
        final double s = 52.39722222; // y
        double we = e - w;
        double ns = n - s;
        double rwe = r.nextDouble() * we;
        double rns = r.nextDouble() * ns;
        pushLocation(s + rns, w + rwe);
    }
}

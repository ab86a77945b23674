/*
 * Shows and cancels a single notification under the id fixed at construction. It holds the context
 * only weakly, so the helper does not keep the context alive. notifyStatus builds a Notification
 * whose default lights, sound and vibration follow the user settings, then posts it, replacing any
 * earlier notification that has the same id. Once the context has been garbage collected, both
 * public methods do nothing.
 */
package pl.bramevex.smartzoo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.lang.ref.WeakReference;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.settings.Settings;

public class NotificationHelper {
    private final int id;
    /**
     * When this reference is cleared, notifyStatus and clearNotifications silently skip their
     * work.
     */
    private WeakReference<Context> ctx;
    public NotificationHelper(Context ctx, int id) {
        this.id = id;
        this.ctx = new WeakReference<Context>(ctx);
    }

    public void notifyStatus(String ticker,
            String title,
            String text,
            int flags, PendingIntent pi) {
        Context c = this.ctx.get();
        if(c != null) {
            // The local c keeps the context strongly reachable, so the ctx.get() calls inside
            // getNewNotification return the same context during this call.
            Notification notif = getNewNotification(ticker, title, text, flags, pi);
            NotificationManager nm = (NotificationManager)
                c.getSystemService(Context.NOTIFICATION_SERVICE);
            Log.i(getClass().getCanonicalName(), "notification: " + notif);
            // Notifying again with the same id updates the notification already shown instead of
            // adding another one.
            nm.notify(id, notif);
        }
    }

    private Notification getNewNotification(String ticker,
            String title,
            String text, int flags, PendingIntent pi) {
        Notification notif = new Notification();
        notif.defaults = getDefaults(ctx.get());
        notif.flags = flags;
        notif.contentIntent = pi;
        notif.icon = R.drawable.logo_kolor;
        notif.tickerText = ticker;
        notif.setLatestEventInfo(ctx.get(), title, text, pi);
        return notif;
    }

    /**
     * Generates partially-filled notification builder with notification defaults
     */
    @SuppressWarnings("unused")
    private NotificationCompat.Builder getPredefinedNotificationBuilder(Context c) {
        NotificationCompat.Builder nb = new NotificationCompat.Builder(c);
        nb.setDefaults(getDefaults(c));
        return nb;
    }

    /**
     * Each enabled setting ORs in one Notification default bit, and zero means no default effects
     * at all. For example, diode and vibration on with sound off gives DEFAULT_LIGHTS |
     * DEFAULT_VIBRATE, which is 4 | 2 = 6.
     */
    private int getDefaults(Context c) {
        int def = 0;
        Log.i(getClass().getCanonicalName(), "adding notification flags");
        if (Settings.isDiodOn(c)) {
           Log.i(getClass().getCanonicalName(), "adding diode");
           def |= Notification.DEFAULT_LIGHTS;
        }
        if (Settings.isSoundOn(c)) {
            Log.i(getClass().getCanonicalName(), "adding lights");
            def |= Notification.DEFAULT_SOUND;
        }
        if (Settings.isVibrationOn(c)) {
            Log.i(getClass().getCanonicalName(), "adding vibration");
            def |= Notification.DEFAULT_VIBRATE;
        }
        Log.i(getClass().getCanonicalName(), "flag: " + def);
        return def;
    }

    /**
     * Cancels the notification shown by this helper.
     */
    public void clearNotifications() {
        Context c = ctx.get();
        if (c == null) {
            return;
        }
        NotificationManager nm = (NotificationManager)
                c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only this helper's id, so notifications posted under other ids stay visible.
        nm.cancel(id);
    }
}

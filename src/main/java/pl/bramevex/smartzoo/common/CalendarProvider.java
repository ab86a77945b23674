/*
 * Opens the device calendar's event editor pre-filled with the given fields, and leaves saving to
 * the user. The title is always put in the intent; each other field is added only when it is
 * non-null. Times are Long values in milliseconds since the epoch, as CalendarContract expects.
 * Any exception, such as ActivityNotFoundException when no app handles the intent, is printed and
 * logged instead of thrown.
 */
package pl.bramevex.smartzoo.common;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

public class CalendarProvider {

	public static void addCalendarEventByIntent(String title, String description, String location, Long startTime,
			Long endTime, String recurring, Boolean allDay, Context ctx) {

		Intent intent = null;
		try{
			intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra(Events.TITLE, title);
			if(description != null)
				intent.putExtra(Events.DESCRIPTION, description);
			if(location != null)
				intent.putExtra(Events.EVENT_LOCATION, location);
			if(startTime != null)
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
			if(endTime != null)
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
			if(recurring != null)
				intent.putExtra(Events.RRULE, recurring);
			if(allDay != null)
				intent.putExtra(Events.ALL_DAY, allDay);
			ctx.startActivity(intent);
			
			
		}catch(Exception e){
			e.printStackTrace();
			Log.e("addCalendarEventByIntent", e.getMessage());
		}

	}
}

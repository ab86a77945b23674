/*
 * Holds one event as used by the news lists: its text, start and end times, an all-day flag, a
 * recurrence rule, a link, its EventType, and lists of images, objects and coordinates. It is a
 * plain holder with no checks. The lists are stored as passed, not copied, so changes made through
 * getImageArray or getCoordinateArray show for every holder of the same list.
 */
package pl.bramevex.smartzoo.model.event;

import java.util.ArrayList;

import pl.bramevex.smartzoo.model.coordinate.Coordinate;
import pl.bramevex.smartzoo.model.image.Image;
import pl.bramevex.smartzoo.model.object.DetailsObject;

/**
 * Wiersz tabeli event; daty to sekundy od 1970 zapisane jako tekst, recurring to RRULE (null: wydarzenie jednorazowe).
 */
public class EventModel {

	private int id;
	private String title;
	private String description;
	private String startDate;
	private String endDate;
	private boolean allDay;
	private String recurring;
	private String moreUrl;
	private EventType eventType;
	private ArrayList<Image> imageArray;
	private ArrayList<DetailsObject> objectArray;
	private ArrayList<Coordinate> coordinateArray;

	/**
	 * Leaves every reference field null, allDay false and id 0 until setters fill them. The
	 * description, moreUrl, eventType and the image and object lists have no setters, so an object
	 * built this way keeps them null.
	 */
	public EventModel() {
	}

	public EventModel(int id, String title, String description, String startDate, String endDate, boolean allDay,
			String recurring, String moreUrl, EventType eventType, ArrayList<Image> imageArray,
			ArrayList<DetailsObject> objectArray, ArrayList<Coordinate> coordinateArray) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.startDate = startDate;
		this.endDate = endDate;
		this.allDay = allDay;
		this.recurring = recurring;
		this.moreUrl = moreUrl;
		this.eventType = eventType;
		this.imageArray = imageArray;
		this.objectArray = objectArray;
		this.coordinateArray = coordinateArray;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the text exactly as stored; turning it into a number is left to the caller.
	 */
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public String getRecurring() {
		return recurring;
	}

	public void setRecurring(String recurring) {
		this.recurring = recurring;
	}

	public String getMoreUrl() {
		return moreUrl;
	}

	public EventType getEventType() {
		return eventType;
	}

	public ArrayList<Image> getImageArray() {
		return imageArray;
	}

	public ArrayList<Coordinate> getCoordinateArray() {
		return coordinateArray;
	}

	public void setCoordinateArray(ArrayList<Coordinate> coordinateArray) {
		this.coordinateArray = coordinateArray;
	}
}

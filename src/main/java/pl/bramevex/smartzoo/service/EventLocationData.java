/*
 * Holds a tracked event's id, title and points, fixed at construction, plus start and end times
 * that are set later.
 */
package pl.bramevex.smartzoo.service;

import java.util.List;

/**
 * Wydarzenie śledzone przez ProximityService: jego punkty i czas trwania (ms).
 */
public class EventLocationData {
	private final Integer id;
	private final String title;
	private final List<LocationData> coordinates;
	/**
	 * Both times stay 0 until the setters run, so before that isNow is true only for now == 0.
	 */
	private long startTime;
	private long endTime;

	public EventLocationData(Integer id, String title, List<LocationData> coordinates) {
		this.id = id;
		this.title = title;
		this.coordinates = coordinates;
	}

	public Integer getId() {
		return id;
	}

	public List<LocationData> getCoordinates() {
		return coordinates;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * Whether the event runs at the given time (ms), ends included.
	 */
	public boolean isNow(long now) {
		// For example, start 1000 and end 2000 give true for 1000 and 2000, and false for 999 and
		// 2001.
		return startTime <= now && now <= endTime;
	}
}

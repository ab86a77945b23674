/*
 * Holds one event type row. Only its image is read back; the id, name and description are kept but
 * no getter exposes them.
 */
package pl.bramevex.smartzoo.model.event;

import pl.bramevex.smartzoo.model.image.Image;

/**
 * Wiersz tabeli event_type z ikoną rodzaju wydarzenia.
 */
public class EventType {

	private int id;
	private String name;
	private String description;
	private Image image;

	public EventType(int id, String name, String description, Image image) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.image = image;
	}

	public Image getImage() {
		return image;
	}
}

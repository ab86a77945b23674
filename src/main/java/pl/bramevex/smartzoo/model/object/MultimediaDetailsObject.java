/*
 * A DetailsObject extended with a list of Multimedia streams, a flag for whether any exist, and a
 * GeoPoint location. DetailsObjectProvider fills these through setters after construction.
 */
package pl.bramevex.smartzoo.model.object;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import pl.bramevex.smartzoo.model.multimedia.Multimedia;

/**
 *
 * Klasa rozszerzająca [@see DetailsObject] o multimedia i lokalizację
 *
 *
 */
public class MultimediaDetailsObject extends DetailsObject {

	/**
	 * Stays null until setMultimedia is called; the provider calls it only when the flag is true,
	 * so null is normal for objects without streams.
	 */
	ArrayList<Multimedia> multimedia;
	boolean hasMultimedia = false;
	GeoPoint location;

	public MultimediaDetailsObject(int id, String name, String desc) {
		super(id, name, desc);
	}

	public MultimediaDetailsObject(int id, String name, String desc, boolean hasMultimedia) {
		super(id, name, desc);
		this.hasMultimedia = hasMultimedia;
	}

	/**
	 * Copies only id, name and description from the source, so anything else set on it must be set
	 * again on the copy.
	 */
	public MultimediaDetailsObject(DetailsObject object, boolean hasMultimedia) {
		super(object.getId(), object.getName(), object.getDesc());
		this.hasMultimedia = hasMultimedia;
	}

	public ArrayList<Multimedia> getMultimedia() {
		return multimedia;
	}

	public void setMultimedia(ArrayList<Multimedia> multimedia) {
		this.multimedia = multimedia;
	}

	public boolean isHasMultimedia() {
		return hasMultimedia;
	}

	public void setHasMultimedia(boolean hasMultimedia) {
		this.hasMultimedia = hasMultimedia;
	}

	public GeoPoint getLocation() {
		return location;
	}

	public void setLocation(GeoPoint location) {
		this.location = location;
	}

}

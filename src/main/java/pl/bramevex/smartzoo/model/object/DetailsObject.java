/*
 * A mutable holder for one zoo object, filled either through one of the chained constructors or
 * field by field through setters. Each longer constructor calls the shorter one and then sets one
 * more field, so any field it does not take stays null, false or 0.
 */
package pl.bramevex.smartzoo.model.object;

import java.util.ArrayList;

import pl.bramevex.smartzoo.model.image.Image;

/**
 * Obiekt zoo (klasa, gatunek, osobnik, przystanek): nazwa, nazwa łacińska (name2) i opis.
 */
public class DetailsObject {

	private int id;
	private String name;
	private String name2;
	private String desc;
	/**
	 * Stored as given; object_type and object_group_id have no constructor parameter and are set
	 * only through setters.
	 */
	private String object_type;
	private int object_group_id;
	/**
	 * Both flags start false. Nothing here derives them; they hold whatever a setter last stored.
	 */
	private boolean isActive;
	private boolean hasStream;
	/**
	 * Names "<image_id>.png"; null when the provider did not load images.
	 */
	private ArrayList<String> imageNames;
	/**
	 * Image rows of the object, kept apart from imageNames; either list is null until it is set.
	 */
	private ArrayList<Image> image;

	public DetailsObject() {
	}

	public DetailsObject(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public DetailsObject(int id, String name, String desc) {
		this(id, name);
		this.desc = desc;
	}

	public DetailsObject(int id, String name, String name2, String desc) {
		this(id, name, desc);
		this.name2 = name2;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getObject_type() {
		return object_type;
	}

	public void setObject_type(String object_type) {
		this.object_type = object_type;
	}

	public int getObject_group_id() {
		return object_group_id;
	}

	public void setObject_group_id(int object_group_id) {
		this.object_group_id = object_group_id;
	}

	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isHasStream() {
		return hasStream;
	}

	public void setHasStream(boolean hasStream) {
		this.hasStream = hasStream;
	}

	public ArrayList<String> getImageNames() {
		return imageNames;
	}

	public void setImageNames(ArrayList<String> imageNames) {
		this.imageNames = imageNames;
	}

	public ArrayList<Image> getImage() {
		return image;
	}

	public void setImage(ArrayList<Image> image) {
		this.image = image;
	}

	/**
	 * The name, which the stops list filters on.
	 */
	@Override
	public String toString() {
		return name;
	}
}

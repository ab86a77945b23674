/*
 * Carries one point of interest as an osmdroid overlay item, so it can be drawn on a map while
 * also holding its database fields. The constructors do not set up the same state: only the two
 * that take a GeoPoint create the details list, only the Context one sets a marker drawable, and
 * the int-flag ones treat exactly 1 as active. Fields left out by a constructor keep Java defaults
 * (0, false, null) until a setter fills them.
 */
package pl.bramevex.smartzoo.model.poi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.model.coordinate.Coordinate;
import pl.bramevex.smartzoo.model.image.Image;
import pl.bramevex.smartzoo.model.object.DetailsObject;

public class Poi extends OverlayItem {

	private int id;
	private String name;
	private int level;
	private boolean active;
	private int poi_group_id;
	private Coordinate coordinate;
	private int icon_id;
	private Image icon;
	private int coordinate_id;
	private DetailsObject detailsObject;
	private List<DetailsObject> listOfDetailsObject;
	private int imageId;

	/**
	 * Places the item at 0,0 with the id string as its title; the position can only come from a
	 * later coordinate, since the overlay point is fixed here.
	 */
	public Poi(int id, String name, int level, int active, int poi_group_id) {
		super(String.valueOf(id), name, new GeoPoint(0.0, 0.0));
		this.id = id;
		this.name = name;
		this.level = level;
		this.active = (active == 1) ? true : false;
		this.poi_group_id = poi_group_id;
	}
	
	/**
	 * Uses the name as both title and snippet and leaves active false.
	 */
	public Poi(int id, String name, int level, int poi_group_id, GeoPoint p){
		super(name, name, p);
		this.id = id;
		this.name = name;
		this.level = level;
		this.poi_group_id = poi_group_id;
		setListOfDetailsObject(new ArrayList<DetailsObject>());
		
	}
	public Poi(int id, String name, int level, int poi_group_id, GeoPoint p, int image_id){
		super(name, name, p);
		this.id = id;
		this.name = name;
		this.level = level;
		this.poi_group_id = poi_group_id;
		setListOfDetailsObject(new ArrayList<DetailsObject>());
		this.imageId=image_id;
		
	}

	/**
	 * The GeoPoint takes latitude first, so the parameters are swapped relative to their order in
	 * this signature.
	 */
	public Poi(Context context, int id, String name, int level, int active, int poi_group_id, double longitude, double latitude) {
		super(String.valueOf(id), name, new GeoPoint(latitude, longitude));
		this.id = id;
		this.name = name;
		this.level = level;
		this.active = (active == 1) ? true : false;
		this.poi_group_id = poi_group_id;
		setMarker(context.getResources().getDrawable(R.drawable.aaa2));		
	}
	
	/**
	 * Every field keeps its default, including a null details list.
	 */
	public Poi(){
		super("", "", new GeoPoint(0.0, 0.0));
	}
	
	/**
	 * Needs the details list to exist first, which only the GeoPoint constructors or
	 * setListOfDetailsObject provide.
	 */
	public void addDetailsObjectToList(DetailsObject detobj){
		getListOfDetailsObject().add(detobj);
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

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Reads the same field as isActive; the two getter and setter pairs are interchangeable.
	 */
	public boolean getIsActive() {
		return active;
	}

	public void setIsActive(boolean isActive) {
		this.active = isActive;
	}

	public int getPoi_group_id() {
		return poi_group_id;
	}

	public void setPoi_group_id(int group_id) {
		this.poi_group_id = group_id;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	public DetailsObject getDetailsObject() {
		return detailsObject;
	}

	public void setDetailsObject(DetailsObject detailsObject) {
		this.detailsObject = detailsObject;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getIcon_id() {
		return icon_id;
	}

	public void setIcon_id(int icon_id) {
		this.icon_id = icon_id;
	}

	public int getCoordinate_id() {
		return coordinate_id;
	}

	public void setCoordinate_id(int coordinate_id) {
		this.coordinate_id = coordinate_id;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public List<DetailsObject> getListOfDetailsObject() {
		return listOfDetailsObject;
	}

	public void setListOfDetailsObject(List<DetailsObject> listOfDetailsObject) {
		this.listOfDetailsObject = listOfDetailsObject;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	
}

/*
 * Holds a footprint's id, name, the ids of its right-foot and left-foot images, and a Coordinate.
 * There are no setters, so values enter only through the five-argument constructor.
 */
package pl.bramevex.smartzoo.model.footprint;

import pl.bramevex.smartzoo.model.coordinate.Coordinate;

public class Footprint {
	
	private int id;
	private String name;
	private int idImageRightFoot;
	private int idImageLeftFoot;
	
	private Coordinate coordinate;
	
	
	/**
	 * Leaves both image ids at 0 and the name and coordinate null.
	 */
	public Footprint() {}
	
	public Footprint(int id, String name, int idImageRightFoot, int idImageLeftFoot, Coordinate coordinate) {
		this.id = id;
		this.name = name;
		this.idImageRightFoot = idImageRightFoot;
		this.idImageLeftFoot = idImageLeftFoot;
		this.coordinate = coordinate;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIdImageRightFoot() {
		return idImageRightFoot;
	}

	public int getIdImageLeftFoot() {
		return idImageLeftFoot;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

}

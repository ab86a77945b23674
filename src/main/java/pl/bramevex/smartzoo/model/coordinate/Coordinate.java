/*
 * A plain coordinate holder with two construction paths.
 */
package pl.bramevex.smartzoo.model.coordinate;

/**
 * Wiersz tabeli coordinate: x, y, z (w tabeli x to długość, y szerokość geograficzna).
 */
public class Coordinate {

	private int id;
	private double x;
	private double y;
	private double z;

	/**
	 * This form leaves z at 0. The three-value form below leaves id at 0, and that is the form
	 * FootprintProvider uses.
	 */
	public Coordinate(int id, double x, double y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}

	public Coordinate(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getId() {
		return id;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}

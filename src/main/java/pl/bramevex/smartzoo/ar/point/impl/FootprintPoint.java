/*
 * A track print for the AR view. SimplePoint holds the id, location and renderer, and this
 * subclass adds the print's name, its image id and its number on the track, all fixed at
 * construction.
 */
package pl.bramevex.smartzoo.ar.point.impl;

import android.location.Location;

import com.appunta.android.point.impl.SimplePoint;
import com.appunta.android.point.renderer.PointRenderer;

/**
 * One print of an animal's track: the image of this foot and the print's number on the track.
 */
public class FootprintPoint extends SimplePoint {

	private int imageIdCurr;
	private int noFootprint;

	public FootprintPoint(int id, Location location, PointRenderer renderer, String name, int imageIdCurr,
			int noFootprint) {
		super(id, location, renderer);
		setName(name);
		this.imageIdCurr = imageIdCurr;
		this.noFootprint = noFootprint;
	}

	public int getImageIdCurr() {
		return imageIdCurr;
	}

	public int getNoFootprint() {
		return noFootprint;
	}
}

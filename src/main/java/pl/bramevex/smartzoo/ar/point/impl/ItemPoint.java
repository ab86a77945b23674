/*
 * An AR point that carries a name, an icon image id and the list of DetailsObject entries it
 * represents, all set once in the constructor; the size and position accessors read straight
 * through to that list.
 */
package pl.bramevex.smartzoo.ar.point.impl;

import android.location.Location;

import com.appunta.android.point.impl.SimplePoint;
import com.appunta.android.point.renderer.PointRenderer;

import java.util.List;

import pl.bramevex.smartzoo.model.object.DetailsObject;

/**
 * A POI in the AR view: its name, icon image id and the objects (animals) it stands for.
 */
public class ItemPoint extends SimplePoint {

	private int imageId;
	private List<DetailsObject> listOfDetailsObject;

	public ItemPoint(int id, Location location, PointRenderer renderer, String name, int imageId,
			List<DetailsObject> listOfDetailsObject) {
		super(id, location, renderer);
		setName(name);
		this.imageId = imageId;
		// Keeps the caller's list itself, not a copy, so later changes to it show through the
		// getters.
		this.listOfDetailsObject = listOfDetailsObject;
	}

	public int getImageId() {
		return imageId;
	}

	public List<DetailsObject> getListOfDetailsObject() {
		return listOfDetailsObject;
	}

	public int getSizeOfListOfDetailsObject() {
		return listOfDetailsObject.size();
	}

	/** By position in the list. */
	public DetailsObject getItemOfListOfDetailsObjectById(int position) {
		// List.get rules apply: a position below 0, or at or past getSizeOfListOfDetailsObject(),
		// throws IndexOutOfBoundsException.
		return listOfDetailsObject.get(position);
	}
}

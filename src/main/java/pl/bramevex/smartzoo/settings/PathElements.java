/*
 * Serializable holder for a list of Double lists; the constructor and setter store the list they
 * are given, not a copy, and the getter returns that same list.
 */
package pl.bramevex.smartzoo.settings;

import java.io.Serializable;
import java.util.ArrayList;

public class PathElements implements Serializable {
	private static final long serialVersionUID = 1L;
	ArrayList<ArrayList<Double>> elements = new ArrayList<ArrayList<Double>>();

	public PathElements(){}
	
	public PathElements(ArrayList<ArrayList<Double>> elements) {
		this.elements = elements;
	}

	public ArrayList<ArrayList<Double>> getElements() {
		return elements;
	}

	public void setElements(ArrayList<ArrayList<Double>> elements) {
		this.elements = elements;
	}
	
	
}

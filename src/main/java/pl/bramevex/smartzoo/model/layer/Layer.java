/*
 * A map layer row. Only the id and name can be read; the ordering and image id are stored but not
 * exposed.
 */
package pl.bramevex.smartzoo.model.layer;

/**
 * Warstwa mapy (wiersz tabeli layer).
 */
public class Layer {

	private int id;
	private String name;
	private int ordering;
	private int imageId;

	public Layer(int id, String name, int ordering, int imageId) {
		this.id = id;
		this.name = name;
		this.ordering = ordering;
		this.imageId = imageId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

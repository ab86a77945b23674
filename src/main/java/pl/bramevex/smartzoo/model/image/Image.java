/*
 * Holds one image row as given to the constructor. Only the id is exposed; the name, location,
 * data and link are stored without getters.
 */
package pl.bramevex.smartzoo.model.image;

/**
 * Wiersz tabeli image; plik obrazka zapisany jest jako "<id>.png".
 */
public class Image {

	private int id;
	private String imageName;
	private String imageLocation;
	private Object data;
	private String imageLink;

	/**
	 * Every caller passes null as data.
	 */
	public Image(int id, String imageName, String imageLocation, Object data, String imageLink) {
		this.id = id;
		this.imageName = imageName;
		this.imageLocation = imageLocation;
		this.data = data;
		this.imageLink = imageLink;
	}

	public int getId() {
		return id;
	}
}

/*
 * A media row of id, type and url, where only the url is exposed.
 */
package pl.bramevex.smartzoo.model.multimedia;

/**
 * Wiersz tabeli multimedia, np. transmisja na żywo (type STREAM).
 */
public class Multimedia {

	private int id;
	private String type;
	private String url;

	public Multimedia(int id, String type, String url) {
		this.id = id;
		this.type = type;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}

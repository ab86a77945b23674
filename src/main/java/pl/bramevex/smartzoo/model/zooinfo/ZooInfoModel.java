/*
 * One info entry kept as constructed. The title and description are returned exactly as stored,
 * and the id has no getter.
 */
package pl.bramevex.smartzoo.model.zooinfo;

/**
 * Wiersz tabeli zoo_info: tytuł i opis (z "<br />" jako końcem linii).
 */
public class ZooInfoModel {
	private int id;
	private String title;
	private String description;

	public ZooInfoModel(int id, String title, String description) {
		this.id = id;
		this.title = title;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}

/*
 * A path type row whose id, name and icon are set once. The name and icon can be read back, while
 * the id is only stored.
 */
package pl.bramevex.smartzoo.model.path;

import pl.bramevex.smartzoo.model.image.Image;

/**
 * Rodzaj ścieżki z ikoną.
 */
public class PathType {

	private int id;
	private String name;
	private Image icon;

	public PathType(int id, String name, Image icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public Image getIcon() {
		return icon;
	}
}

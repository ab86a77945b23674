package pl.bramevex.smartzoo.model.path;

import java.util.ArrayList;

/**
 * Predefiniowana ścieżka zwiedzania (długość w metrach, czas w minutach).
 */
public class PathModel {

	private int id;
	private String name;
	private String description;
	private Integer length;
	private Integer duration;
	private ArrayList<PathType> pathTypeArray;
	private boolean isEducationPath;
	private boolean selected;

	public PathModel(int id, String name, String description, int length, int duration,
			ArrayList<PathType> pathTypeArray, boolean isEducationPath, boolean selected) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.length = length;
		this.duration = duration;
		this.pathTypeArray = pathTypeArray;
		this.isEducationPath = isEducationPath;
		this.selected = selected;
	}
}

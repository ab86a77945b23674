/*
 * Holds one visiting path. It is either filled in full from the database or, through the
 * one-argument constructor, used as a bucket for quiz results that gets its id, name and results
 * afterwards. The quiz list is created at declaration, so both constructors start with an empty
 * list, never a null one.
 */
package pl.bramevex.smartzoo.model.path;

import java.util.ArrayList;

import pl.bramevex.smartzoo.model.quiz.QuizResult;

/**
 * Predefiniowana ścieżka zwiedzania (długość w metrach, czas w minutach).
 */
public class PathModel {

	private int id;
	private String name;
	private String description;
	/**
	 * Boxed so they can be null: the one-argument constructor never sets them, and only the full
	 * constructor stores its int values here.
	 */
	private Integer length;
	private Integer duration;
	private ArrayList<PathType> pathTypeArray;
	private boolean isEducationPath;
	private boolean selected;
	private ArrayList<QuizResult> quizResultList = new ArrayList<QuizResult>();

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

	/** A path of the quiz statistics: id and name are set afterwards, results added one by one. */
	public PathModel(boolean isEducationPath) {
		this.isEducationPath = isEducationPath;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public Integer getLength() {
		return length;
	}

	public Integer getDuration() {
		return duration;
	}

	public ArrayList<PathType> getPathTypeArray() {
		return pathTypeArray;
	}

	public boolean isEducationPath() {
		return isEducationPath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void addNewQuizResultToList(QuizResult quizResult) {
		quizResultList.add(quizResult);
	}

	/** By position in the list. */
	public QuizResult getQuizResultListById(int position) {
		// ArrayList.get rules apply: a position outside 0 to getSizeOfQuizResultList() minus one
		// throws IndexOutOfBoundsException.
		return quizResultList.get(position);
	}

	public int getSizeOfQuizResultList() {
		return quizResultList.size();
	}
}

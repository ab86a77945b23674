/*
 * An AR point that carries one Question. The id, location and renderer go to SimplePoint, the
 * question is kept as given, and no name is set here, unlike the other point types.
 */
package pl.bramevex.smartzoo.ar.point.impl;

import android.location.Location;

import com.appunta.android.point.impl.SimplePoint;
import com.appunta.android.point.renderer.PointRenderer;

import pl.bramevex.smartzoo.model.question.Question;

/**
 * A question of the path placed where it is asked.
 */
public class PuzzlePoint extends SimplePoint {

	private Question question;

	public PuzzlePoint(int id, Location location, PointRenderer renderer, Question question) {
		super(id, location, renderer);
		this.question = question;
	}

	public Question getQuestion() {
		return question;
	}
}

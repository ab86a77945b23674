/*
 * Holds one answer's text, whether it is correct, and a selection flag that starts false.
 * isSelected and getSelected return the same field, and only the flag can change after
 * construction.
 */
package pl.bramevex.smartzoo.model.question_answer;

/**
 * One answer of a question; the selection is the user's choice.
 */
public class Answer {

	private String answer;
	private boolean isCorrect;
	private boolean selected;

	public Answer(String answer, boolean isCorrect) {
		this.answer = answer;
		this.isCorrect = isCorrect;
	}

	public String getAnswer() {
		return answer;
	}

	public boolean getIsCorrect() {
		return isCorrect;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

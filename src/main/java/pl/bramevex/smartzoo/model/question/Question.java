/*
 * Holds one quiz question: its text, id, image id, whether it takes a single answer, an optional
 * coordinate and the list of its Answer objects. QuestionProvider builds these from database rows
 * and attaches the answers through setListOfAnswers after construction.
 */
package pl.bramevex.smartzoo.model.question;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.smartzoo.model.coordinate.Coordinate;
import pl.bramevex.smartzoo.model.question_answer.Answer;

public class Question {

    /**
     * The no-arg and four-arg constructors start this as an empty ArrayList. The five-arg
     * constructor leaves it null until setListOfAnswers is called, so addNewAnswer,
     * getSizeOfListAnswers and toString need it set first.
     */
    private List<Answer> listOfAnswers;
    private int id;
    private String question;
    private boolean isSingleAnswer;
    private int idImage;

    public void setListOfAnswers(List<Answer> listOfAnswers) {
        this.listOfAnswers = listOfAnswers;
    }

    /**
     * Set only by the five-arg constructor or setCoordinate; otherwise it stays null, which
     * toString prints as the text null.
     */
    private Coordinate coordinate;

    public Question() {
        listOfAnswers = new ArrayList<>();
    }

    public Question(int id, String question, boolean isSingleAnswer, int idImage) {
        this.id = id;
        this.question = question;
        this.isSingleAnswer = isSingleAnswer;
        this.idImage = idImage;
        this.listOfAnswers = new ArrayList<>();
    }

    public Question(int id, String question, boolean isSingleAnswer, int idImage, Coordinate coordinate) {
        this.id = id;
        this.question = question;
        this.isSingleAnswer = isSingleAnswer;
        this.idImage = idImage;
        this.coordinate = coordinate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this question.
     */
    public List<Answer> getListOfAnswers() {
        return listOfAnswers;
    }

    public void addNewAnswer(Answer answer) {
        listOfAnswers.add(answer);
    }

    public int getSizeOfListAnswers() {
        return listOfAnswers.size();
    }

    @Override
    public String toString() {
        String result = id + ", ";
        result += (coordinate != null ? coordinate.toString() : "null");
        result +=  ", " + question + ", " + isSingleAnswer + ", " + listOfAnswers.toString();
        return result;
    }

    public boolean getIsSingleAnswer() {
        return isSingleAnswer;
    }

    public void setIsSingleAnswer(boolean isSingleAnswer) {
        this.isSingleAnswer = isSingleAnswer;
    }

    public int getIdImage() {
        return idImage;
    }

    public void setIdImage(int idImage) {
        this.idImage = idImage;
    }
}

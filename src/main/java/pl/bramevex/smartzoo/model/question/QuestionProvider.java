/*
 * Loads quiz questions and their answers for a predefined path from SQLite.
 * getRandomQuestionsByPathId reads the path's question ids, draws a random subset and passes it to
 * one joined query. The rows of that query are folded into Question objects, one answer per row.
 * getListOfAllQuestionDataPuzzles folds every question of the path the same way and adds each
 * question's coordinate. Every method catches exceptions, prints the stack trace and returns null.
 */
package pl.bramevex.smartzoo.model.question;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.bramevex.smartzoo.model.coordinate.Coordinate;
import pl.bramevex.smartzoo.model.question_answer.Answer;

public class QuestionProvider {

    /**
     * Returns at most paramCountQuestion questions, so asking for 5 on a path with 3 questions
     * yields all 3. Returns null if any step throws.
     */
    public static List<Question> getRandomQuestionsByPathId(SQLiteDatabase db, int idPath, int paramCountQuestion) {
        try {
            List<String> listOfRandomIdQuestions = new ArrayList<>();
            List<Integer> listOfQuestionsIds = getAllQuestionIdsByIdPath(db, idPath);
            int countQuestions = listOfQuestionsIds.size();
            // draw distinct question ids; stop when the path has no more questions to pick
            while (paramCountQuestion > 0 && listOfRandomIdQuestions.size() < countQuestions) {
                // Math.random() is in [0,1), so the index runs from 0 to countQuestions - 1. Ids
                // are kept as strings, and a repeated draw is discarded without lowering the
                // count.
                String tempIdOfQuestion = listOfQuestionsIds.get((int)(Math.random() * countQuestions)).toString();
                if (!listOfRandomIdQuestions.contains(tempIdOfQuestion)) {
                    listOfRandomIdQuestions.add(tempIdOfQuestion);
                    paramCountQuestion--;
                }
            }

            // Sorting is by string, so ids 7, 10 and 2 become [10, 2, 7]. toString then gives the
            // bracketed text that the next method turns into an SQL IN list.
            Collections.sort(listOfRandomIdQuestions);
            return getListOfAllQuestionDataByParamIds(db, idPath, listOfRandomIdQuestions.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * paramIdsQuestion must be in List.toString form; only the link rows of idPath are joined, so
     * each answer comes once. One Question is built per run of rows
     * sharing an id, and each row adds one answer. This relies on a question's rows arriving
     * together: an id that reappears later starts a new Question.
     */
    private static List<Question> getListOfAllQuestionDataByParamIds(SQLiteDatabase db, int idPath, String paramIdsQuestion) {
        try {
            List<Question> listOfQuestion = new ArrayList<>();
            List<Answer> listOfAnswer = new ArrayList<>();
            Question tempQues =null;
            int lastQuestionId = -1;
            // Brackets become parentheses, so [10, 2, 7] turns into in (10, 2, 7); idPath itself
            // is bound through the ? parameter.
            String selectQuery = "select q.id, q.question, q.is_single_answer, qa.answer, qa.is_correct, q.image_id from question_predefined_path qpp "
                    +"join question q on (qpp.question_id = q.id) "
                    +"join question_answer qa on (qa.question_id = q.id)"
                    +"where qpp.predefined_path_id = ? and q.id in " + paramIdsQuestion.replace("[", "(").replace("]", ")");
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(idPath)});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A lastQuestionId of -1 means no row has been read yet, so the first row opens
                // the first Question.
                if (lastQuestionId == -1) {
                    tempQues = new Question(cursor.getInt(0), cursor.getString(1), cursor.getInt(2) == 1, cursor.getInt(5));
                    lastQuestionId = cursor.getInt(0);
                }
                // A different id closes the current Question by attaching the answers gathered so
                // far, then starts a fresh Question and answer list for this row.
                if (lastQuestionId != cursor.getInt(0)) {
                    tempQues.setListOfAnswers(listOfAnswer);
                    listOfQuestion.add(tempQues);
                    tempQues = new Question(cursor.getInt(0), cursor.getString(1), cursor.getInt(2) == 1, cursor.getInt(5));
                    listOfAnswer = new ArrayList<>();
                }
                // Every row adds its answer, including a row that just opened a Question.
                // is_correct and is_single_answer count as true only when they equal 1.
                listOfAnswer.add(new Answer(cursor.getString(3), cursor.getInt(4) == 1));
                lastQuestionId = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
            // On an empty result tempQues is still null here, so the method ends in the catch and
            // returns null.
            tempQues.setListOfAnswers(listOfAnswer);
            listOfQuestion.add(tempQues);
            return listOfQuestion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads every question of the path with its answers and coordinate, folding rows by runs of
     * question id. The inner join on coordinate drops questions that have no matching coordinate
     * row. Because of the null check below, an empty result returns an empty list.
     */
    public static List<Question> getListOfAllQuestionDataPuzzles(SQLiteDatabase db, int idPath) {
        try {

            List<Question> listOfQuestion = new ArrayList<>();
            List<Answer> listOfAnswer = new ArrayList<>();
            Question tempQues =null;
            int lastQuestionId = -1;
            String selectQuery = "select q.id, q.question, q.is_single_answer, qa.answer, qa.is_correct, q.image_id, c.x, c.y, c.z from question_predefined_path qpp "
                    +"join question q on (qpp.question_id = q.id) "
                    +"join question_answer qa on (qa.question_id = q.id) "
                    +"join coordinate c on (c.id = q.coordinate_id) "
                    +"where qpp.predefined_path_id = " + idPath;
            Cursor cursor = db.rawQuery(selectQuery, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (lastQuestionId == -1) {
                    // Columns 6 to 8 supply the x, y and z of the question's Coordinate.
                    tempQues = new Question(cursor.getInt(0), cursor.getString(1), cursor.getInt(2) == 1, cursor.getInt(5),
                            new Coordinate(cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8)));
                    lastQuestionId = cursor.getInt(0);
                }
                if (lastQuestionId != cursor.getInt(0)) {
                    tempQues.setListOfAnswers(listOfAnswer);
                    listOfQuestion.add(tempQues);
                    tempQues = new Question(cursor.getInt(0), cursor.getString(1), cursor.getInt(2) == 1, cursor.getInt(5),
                            new Coordinate(cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8)));
                    listOfAnswer = new ArrayList<>();
                }
                listOfAnswer.add(new Answer(cursor.getString(3), cursor.getInt(4) == 1));
                lastQuestionId = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
            if (tempQues != null) {
                tempQues.setListOfAnswers(listOfAnswer);
                listOfQuestion.add(tempQues);
            }
            return listOfQuestion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the question ids linked to the path in cursor order. The list is empty if there are
     * none, and null on error.
     */
    private static List<Integer> getAllQuestionIdsByIdPath(SQLiteDatabase db, int idPath) {
        try {
            List<Integer> list = new ArrayList<>();
            String selectQuery = "select qpp.question_id from question_predefined_path qpp where qpp.predefined_path_id = ?";
            String[] args = {String.valueOf(idPath)};
            Cursor cursor = db.rawQuery(selectQuery, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursor.getInt(0));
                cursor.moveToNext();
            }
            cursor.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other methods, this is an instance method. If several rows match, the last one's
     * name wins. No match returns the empty string, and an error returns null.
     */
    public String getPathNameById(SQLiteDatabase db, int idPath) {
        try {
            String selectQuery = "select pp.name from predefined_path pp where pp.id = ?";
            String[] args = {String.valueOf(idPath)};
            String s = "";
            Cursor cursor = db.rawQuery(selectQuery, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                s = cursor.getString(0);
                cursor.moveToNext();
            }
            cursor.close();
            return s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Stores quiz results in the quiz_result table and converts them to and from JSON for syncing and
 * ranking. saveQuizResult inserts a row with the next local id and synced set to false.
 * getDataToSyncInJsonFormat gathers the unsynced rows into a quiz_results JSON object.
 * updateSyncAndGlobalIdInDB reads a JSON reply, marks the listed local ids as synced and stores
 * their global ids. getListOfQuizResults groups results under their paths, and getDataToGetRanking
 * builds the same JSON for a single row.
 */
package pl.bramevex.smartzoo.model.quiz;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.bramevex.smartzoo.model.path.PathModel;
import pl.bramevex.smartzoo.model.path.PathProvider;

public class QuizProvider {

    /**
     * Returns the new row id from insert, or -1 when quizResult is null or an exception is thrown.
     */
    public static long saveQuizResult(SQLiteDatabase db, QuizResult quizResult) {
        try{
            if (quizResult != null) {
                ContentValues values = new ContentValues();
                // The id is computed here rather than by SQLite: with a current maximum of 41, the
                // new row gets 42.
                values.put("id", getLastId(db)+1);
                values.put("username", quizResult.getUsername());
                values.put("user_result", quizResult.getUserResult());
                values.put("max_result", quizResult.getMaxResult());
                values.put("timestamp", quizResult.getTimestamp());
                // New rows start unsynced, so the synced = 0 query in getListOfQuizResultNotSync
                // picks them up.
                values.put("synced", false);
                values.put("predefined_path_id", quizResult.getIdPath());
                return db.insert("quiz_result", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * max(id) yields a single row, so the loop reads one value; the starting -1 remains only if
     * the cursor has no rows.
     */
    private static int getLastId(SQLiteDatabase db){
        int id = -1;
        String selectQuery = "select max(id) from quiz_result";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            id = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return id;
    }

    public static String getDataToSyncInJsonFormat(SQLiteDatabase db) {
        return getListOfQuizResultNotSync(db);
    }

    /**
     * Returns null when no row has synced = 0, because listOfSyncedIds then stays null and no JSON
     * is built. Otherwise the JSON has one element per unsynced row. listOfSyncedIds serves only
     * as that flag.
     */
    private static String getListOfQuizResultNotSync(SQLiteDatabase db) {
        try{
            String jsonData = null;
            List<QuizResult> list = new ArrayList<>();
            List<Integer> listOfSyncedIds = null;
            String selectQuery = "select qr.id, qr.username, qr.user_result, qr.max_result, qr.timestamp, qr.predefined_path_id from quiz_result qr where qr.synced = 0";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                Log.d("", cursor.getCount() + " quizresult found");
                listOfSyncedIds = new ArrayList<>();
                // The loop ends when the cursor is past the last row or when moveToNext fails, so
                // each row is read once.
                while(true) {
                    if (cursor.isAfterLast()){
                        break;
                    }
                    listOfSyncedIds.add(cursor.getInt(0));
                    QuizResult quizResult = new QuizResult(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                            cursor.getInt(3), cursor.getLong(4), cursor.getInt(5));
                    list.add(quizResult);
                    if (!cursor.moveToNext()){
                        break;
                    }

                }
            } else {
                Log.d("", "no pois");
            }
            cursor.close();
            if (listOfSyncedIds != null) {
                jsonData = createJSONData(list);
            }
            return jsonData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Expects the format parseJson reads: each element's local_id selects the row, and its id
     * becomes global_id. An element that lacks a field keeps QuizResult's default of 0. If
     * parseJson returns null, the loop throws and the catch ends the call with nothing updated.
     */
    public static void updateSyncAndGlobalIdInDB(String jsonData, SQLiteDatabase db) {
        try{
            List<QuizResult> listOfUpdatedData = parseJson(jsonData);
            for (QuizResult quizResult : listOfUpdatedData) {
                String query = "update quiz_result set synced = 1, global_id = ? where id = ?";
                String[] args = {String.valueOf(quizResult.getIdGlobal()), String.valueOf(quizResult.getId())};
                db.execSQL(query,args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the quiz_results array and fills only three fields: idGlobal from id, username, and id
     * from local_id. Fields that are absent or null are skipped and keep their defaults.
     */
    public static List<QuizResult> parseJson(String jsonData) {
        try{
            List<QuizResult> list = new ArrayList<>();
            QuizResult quizResult =null;
            JSONObject main = new JSONObject(jsonData);
            JSONArray arrayMain = main.getJSONArray("quiz_results");
            for (int i = 0; i < arrayMain.length(); i++) {
                JSONObject elementMain = arrayMain.getJSONObject(i);

                // Each element's QuizResult is added at the start of the next iteration and the
                // last one after the loop. Three elements therefore give three entries, and an
                // empty array gives an empty list.
                if (quizResult != null) {
                    list.add(quizResult);
                }
                quizResult = new QuizResult();
                if (!elementMain.isNull("id")) {
                    quizResult.setIdGlobal(elementMain.getInt("id"));
                }
                if (!elementMain.isNull("username")) {
                    quizResult.setUsername(elementMain.getString("username"));
                }
                if (!elementMain.isNull("local_id")) {
                    quizResult.setId(elementMain.getInt("local_id"));
                }
            }
            if (quizResult != null) {
                list.add(quizResult);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an object whose quiz_results array holds local_id, username, user_result, max_result,
     * timestamp and predefined_path_id for each result. It prints the JSON to standard output and
     * returns its text, or null on error.
     */
    private static String createJSONData(List<QuizResult> list){
        try {
            JSONArray array = new JSONArray();
            for (QuizResult elem : list) {
                JSONObject elementMain = new JSONObject();
                elementMain.put("local_id", elem.getId());
                elementMain.put("username", elem.getUsername());
                elementMain.put("user_result", elem.getUserResult());
                elementMain.put("max_result", elem.getMaxResult());
                elementMain.put("timestamp", elem.getTimestamp());
                elementMain.put("predefined_path_id", elem.getIdPath());

                array.put(elementMain);
            }
            JSONObject jsonData = new JSONObject();
            jsonData.put("quiz_results", array);

            System.out.println(jsonData.toString());
            return jsonData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns one PathModel per row group for the ids from PathProvider.getAllEducationPathIds,
     * each holding its recorded results. Returns null when the query has no rows or fails.
     */
    public static List<PathModel> getListOfQuizResults(SQLiteDatabase db) {
        try{
            List<Integer> listOfAllEducationPathIds = PathProvider.getAllEducationPathIds(db);
            // The id list's toString becomes an SQL IN list, so [3, 5] turns into (3, 5).
            String param = listOfAllEducationPathIds.toString().replace("[", "(").replace("]", ")");
            String query = "SELECT pp.id, pp.name, qr.username, qr.user_result, qr.max_result, qr.timestamp FROM predefined_path pp " +
                    "LEFT OUTER JOIN quiz_result qr on (qr.predefined_path_id = pp.id) " +
                    "where pp.id in " + param;

            Cursor cursor = db.rawQuery(query,null);

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                Log.d("", cursor.getCount() + " quizresult found");
                List<PathModel> list = new ArrayList<>();
                PathModel pathModel = null;
                int pathId = -1;
                while(true) {
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    // Rows are folded by runs of path id: a new id stores the finished PathModel
                    // and opens the next one, and the last one is added after the loop.
                    if (pathId == -1) {
                        pathId = cursor.getInt(0);
                        pathModel = new PathModel(true);
                        pathModel.setId(pathId);
                        pathModel.setName(cursor.getString(1));
                    }
                    if (pathId != cursor.getInt(0)) {
                        list.add(pathModel);
                        pathId = cursor.getInt(0);
                        pathModel = new PathModel(true);
                        pathModel.setId(pathId);
                        pathModel.setName(cursor.getString(1));
                    }
                    // The left outer join gives a path with no results one row whose quiz_result
                    // columns are null. Checking username skips that row, so such a path keeps an
                    // empty result list.
                    if ((cursor.getString(2) != null)) {
                        // The stored timestamp is multiplied by 1000, so 1700 becomes 1700000; id,
                        // username and path stay unset in this QuizResult.
                        QuizResult quizResult = new QuizResult(cursor.getInt(3), cursor.getInt(4), cursor.getLong(5) * 1000);
                        pathModel.addNewQuizResultToList(quizResult);
                    }
                    if (!cursor.moveToNext()){
                        break;
                    }
                }
                cursor.close();
                list.add(pathModel);
                return list;

            } else {
                Log.d("", "no data");
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same steps as getListOfQuizResultNotSync but for the single row whose id is
     * idLocalQuizStat, whatever its synced flag. Returns a one-element quiz_results JSON, or null
     * when no such row exists.
     */
    public static String getDataToGetRanking(SQLiteDatabase db, long idLocalQuizStat) {
        try{
            String jsonData = null;
            List<QuizResult> list = new ArrayList<>();
            List<Integer> listOfSyncedIds = null;
            String selectQuery = "select qr.id, qr.username, qr.user_result, qr.max_result, qr.timestamp, qr.predefined_path_id from quiz_result qr where qr.id="+idLocalQuizStat;
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                Log.d("", cursor.getCount() + " quizresult found");
                listOfSyncedIds = new ArrayList<>();
                while(true) {
                    if (cursor.isAfterLast()){
                        break;
                    }
                    listOfSyncedIds.add(cursor.getInt(0));
                    QuizResult quizResult = new QuizResult(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                            cursor.getInt(3), cursor.getLong(4), cursor.getInt(5));
                    list.add(quizResult);
                    if (!cursor.moveToNext()){
                        break;
                    }

                }
            } else {
                Log.d("", "no pois");
            }
            cursor.close();
            if (listOfSyncedIds != null) {
                jsonData = createJSONData(list);
            }
            return jsonData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

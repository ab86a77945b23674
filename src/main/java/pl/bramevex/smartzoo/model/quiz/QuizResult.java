/*
 * Plain holder for one quiz attempt: local id, username, score and maximum score, timestamp,
 * synced flag, path id and a global id. QuizProvider fills it from quiz_result rows and from
 * parsed JSON through the setters. It reads the values back to build JSON and database updates.
 */
package pl.bramevex.smartzoo.model.quiz;

public class QuizResult {
    private int id;
    private String username;
    private int userResult;
    private int maxResult;
    /**
     * Stays 0 unless it is set through setIdGlobal or the eight-arg constructor; parseJson fills
     * it from the reply's id field.
     */
    private int idGlobal;
    private long timestamp;
    /**
     * Every constructor except the seven-arg and eight-arg ones leaves this false.
     */
    private boolean synced;
    private int idPath;

    /**
     * Used by parseJson, which sets only idGlobal, username and id; every other field keeps its
     * default.
     */
    public QuizResult() {

    }

    public QuizResult(int id, String username, int userResult, int maxResult, long timestamp, int idPath) {
        this.id = id;
        this.username = username;
        this.userResult = userResult;
        this.maxResult = maxResult;
        this.timestamp = timestamp;
        this.idPath = idPath;
    }

    public QuizResult(int id, String username, int userResult, int maxResult, long timestamp, boolean synced, int idPath) {
        this.id = id;
        this.username = username;
        this.userResult = userResult;
        this.maxResult = maxResult;
        this.timestamp = timestamp;
        this.synced = synced;
        this.idPath = idPath;
    }

    public QuizResult(int id, String username, int userResult, int maxResult, long timestamp, boolean synced, int idPath, int globalId) {
        this.id = id;
        this.username = username;
        this.userResult = userResult;
        this.maxResult = maxResult;
        this.timestamp = timestamp;
        this.synced = synced;
        this.idPath = idPath;
        setIdGlobal(globalId);
    }

    /**
     * Used by getListOfQuizResults: only the scores and timestamp are set, so id, username and
     * idPath keep their defaults.
     */
    public QuizResult(int userResult, int maxResult, long timestamp) {
        this.userResult = userResult;
        this.maxResult = maxResult;
        this.timestamp = timestamp;
    }

    /**
     * Lists every field except idGlobal, separated by commas.
     */
    @Override
    public String toString(){
        return id + ", " +
        username + ", " +
        userResult + ", " +
        maxResult + ", " +
        timestamp + ", " +
        synced + ", " + getIdPath();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getUserResult() {
        return userResult;
    }

    public void setUserResult(int userResult) {
        this.userResult = userResult;
    }

    public int getMaxResult() {
        return maxResult;
    }

    public void setMaxResult(int maxResult) {
        this.maxResult = maxResult;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * idPath has no setter, so only a constructor can set it.
     */
    public int getIdPath() {
        return idPath;
    }

    public int getIdGlobal() {
        return idGlobal;
    }

    public void setIdGlobal(int idGlobal) {
        this.idGlobal = idGlobal;
    }
}

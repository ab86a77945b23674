/*
 * Shows the final score of a quiz and stores it as a new row in the local database each time the
 * screen is created. The buttons close the screen, open the statistics screen, upload the stored
 * result, or fetch the ranking. Uploading and ranking run as background tasks, and only when a
 * connection is reported. Each task turns its outcome into a status string, and onPostExecute maps
 * that string to a toast on the main thread.
 */
package pl.bramevex.smartzoo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.dialog.InternetAlertDialogFragment;
import pl.bramevex.smartzoo.common.HttpConnector;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.quiz.QuizProvider;
import pl.bramevex.smartzoo.model.quiz.QuizResult;
import pl.bramevex.smartzoo.settings.Settings;

public class QuizResultActivity extends SmartzooSherlockFragmentActivity implements View.OnClickListener {
	private Button btn_synchronizedResult;
	private Button btn_stat;
	private Button btn_quit;
	private Button btn_posInRank;
	/**
	 * Row id returned when the result was saved; the upload task uses it to choose which stored
	 * result to send.
	 */
	private long idLocalQuizStat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.quiz_result);
		Bundle b = getIntent().getExtras();
		// Expects the extras that QuizActivity puts in its bundle; the bundle is read without a
		// null check.
		int score = b.getInt("score");
		int maxScore = b.getInt("maxScore");
		int idPath = b.getInt("idPath");
		
		RatingBar bar=(RatingBar) findViewById(R.id.ratingBar1);
		// The casts to float avoid integer division: a score of 3 out of 5 with 5 stars gives 0.6
		// × 5 = 3 stars, whereas int division would give 0.
		bar.setRating((((float)score / (float)maxScore))*bar.getNumStars());
		bar.setEnabled(false);

		TextView tv_result = (TextView)findViewById(R.id.tv_result);
		tv_result.setText(score+" / "+maxScore);
		
		btn_synchronizedResult = (Button)findViewById(R.id.btn_synchronizedResult);
		btn_synchronizedResult.setOnClickListener(this);

		btn_stat = (Button)findViewById(R.id.btn_stat);
		btn_stat.setOnClickListener(this);
		
		btn_quit = (Button)findViewById(R.id.btn_quit);
		btn_quit.setOnClickListener(this);
		
		btn_posInRank = (Button)findViewById(R.id.btn_getRanking);
		btn_posInRank.setOnClickListener(this);
		
		// Save result in database - multiple entry
		saveResultInDatabase(score,maxScore,idPath);
	}
	
	/*
	 * Save result in local database.
	 * Insert data into quiz stat table
	 */
	private void saveResultInDatabase(int score, int maxScore, int idPath) {
		Calendar cal = Calendar.getInstance(); 
		DataBaseHelper dbHelper = new DataBaseHelper(getApplicationContext());
		
		idLocalQuizStat = QuizProvider.saveQuizResult(dbHelper.getReadableDatabase(),
				new QuizResult(-1, Settings.getUsername(this.getApplicationContext()),
						score, maxScore,cal.getTimeInMillis()/1000L, idPath));
		dbHelper.close();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == btn_quit.getId()) {
			finish();
		} else if(v.getId() == btn_synchronizedResult.getId()) {
			// code to network mechanism
			sendResultsToServer();
		} else if(v.getId() == btn_posInRank.getId()) {
			getPositionInRank();
		} else if(v.getId() == btn_stat.getId()) {
			Intent intent = new Intent(this, QuizResultsStatisticsActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Open connection with server and get position in
	 * ranking for this user.
	 */
	private void getPositionInRank() {
		if (HttpConnector.isOnline(getApplicationContext())) {
			DownloadDataFromServer task = new DownloadDataFromServer();
			// The URL is built from the server address held in resources plus the ranking path.
			task.execute(new String[] { getResources().getString(R.string.quiz_server) + "/smartzoo/quiz/rank.json" });
		} else {
			InternetAlertDialogFragment internetAlertDialog = InternetAlertDialogFragment.newInstance();
			internetAlertDialog.setTitle(getResources().getString(R.string.title_noAccessToInternet))
					.setMessage(getResources().getString(R.string.desc_noAccessToInternet));
			// Without a connection, no task starts and only the alert dialog is shown.
			internetAlertDialog.show(getSupportFragmentManager(),"internet_alert");
		}
	}
	
	/**
	 * Send results in background.
	 */
	private void sendResultsToServer() {
		if (HttpConnector.isOnline(getApplicationContext())) {
			UploadDataToServer task = new UploadDataToServer();
			task.execute(new String[] { getResources().getString(R.string.quiz_server) + "/smartzoo/quiz/post.json" });
		} else {
			InternetAlertDialogFragment internetAlertDialog = InternetAlertDialogFragment.newInstance();
			internetAlertDialog.setTitle(getResources().getString(R.string.title_noAccessToInternet))
					.setMessage(getResources().getString(R.string.desc_noAccessToInternet));
			internetAlertDialog.show(getSupportFragmentManager(),"internet_alert");
		}
	}
	
	/**
	 * Class to get object in ranking.
	 */
	private class DownloadDataFromServer extends AsyncTask<String, Void, String> {

		/**
		 * Runs off the main thread. The result is "OK" after a 200 response is parsed, "BAD" for
		 * any other status or when the request throws, and stays empty if it returns no response.
		 */
		protected String doInBackground(String... urls) {
			String responseValue = "";

			// Each URL overwrites responseValue, so the result reflects the last URL; only one is
			// ever passed here.
			for (String url : urls) {
				try {
					HttpClient httpclient = new DefaultHttpClient(); 
					HttpGet httpGet = new HttpGet(url);
					httpGet.setHeader("Content-type", "application/json");
					HttpResponse response = httpclient.execute(httpGet);

					if (response != null) {
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
							String value = EntityUtils.toString(response.getEntity());
							// The parsed ranking is not used here, and a parse exception is
							// reported as "BAD".
							QuizProvider.parseJson(value);
							responseValue = "OK";
						} else {
							responseValue = "BAD";
						}	
					}
				} catch (Exception e) {
					e.printStackTrace();
					responseValue = "BAD";
				}
			}
			return responseValue;
		}
		
		/**
		 * Runs on the main thread. An empty result, returned when no response came back, falls
		 * into the last branch.
		 */
		protected void onPostExecute(String result) {
			if (result.equals("OK")) {
				Toast.makeText(QuizResultActivity.this.getApplicationContext(),
						getResources().getString(R.string.ar_quizSendResult_great),
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("BAD")) {
				Toast.makeText(QuizResultActivity.this.getApplicationContext(),
						getResources().getString(R.string.ar_quizSendResult_bad),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(QuizResultActivity.this.getApplicationContext(),
						getResources().getString(R.string.ar_quizSendResult_noDataToSync),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Class to upload data to server (quiz stat).
	 */
	private class UploadDataToServer extends AsyncTask<String, Void, String> {
		
		/**
		 * Runs off the main thread. It reads the stored result by idLocalQuizStat, posts it as
		 * JSON, and writes the server's reply back into the database.
		 */
		protected String doInBackground(String... urls) {
			String responseValue = "";
			
			for (String url : urls) {
				// Loads data to synchronized 
				DataBaseHelper dbHelper = new DataBaseHelper(getApplicationContext());
				try {
					// A null result means there is nothing to send. The "BRAK" status it produces
					// is neither "OK" nor "BAD", so onPostExecute shows the no-data toast.
					String jsonData = QuizProvider.getDataToGetRanking(dbHelper.getReadableDatabase(), idLocalQuizStat);
					
					if (jsonData == null) {
						responseValue = "BRAK";
					} else {
						HttpClient httpclient = new DefaultHttpClient(); 
						HttpPost httpPost = new HttpPost(url);
						
						httpPost.setEntity(new StringEntity(jsonData));
					    httpPost.setHeader("Content-type", "application/json");
					    
					    HttpResponse response = httpclient.execute(httpPost);
					    if (response != null) {
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
								String value = EntityUtils.toString(response.getEntity());
								// update quiz stat - success synchronized
								QuizProvider.updateSyncAndGlobalIdInDB(value,dbHelper.getReadableDatabase());
								responseValue = "OK";
							} else {
								responseValue = "BAD";
							}	
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					responseValue = "BAD";
				} finally {
					// Closes the helper after every URL, whether the request succeeded, failed or
					// was skipped.
					dbHelper.close();
				}
			}
			return responseValue;
		}
		
		protected void onPostExecute(String result) {
			if (result.equals("OK")) {
				Toast.makeText(QuizResultActivity.this.getApplicationContext(),
						getResources().getString(R.string.ar_quizSendResult_great),
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("BAD")) {
				Toast.makeText(QuizResultActivity.this.getApplicationContext(),
						getResources().getString(R.string.ar_quizSendResult_bad),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(QuizResultActivity.this.getApplicationContext(),
						getResources().getString(R.string.ar_quizSendResult_noDataToSync),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}

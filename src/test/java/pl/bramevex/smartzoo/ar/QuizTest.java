/*
 * Robolectric tests of the quiz flow: a quiz is started from ARActivity's drawer, a username is
 * entered, the path's questions are answered, and then the result screen's upload, ranking and
 * statistics are checked. Each test starts StandInServer and then TestSupport.firstStart, and
 * stopServer stops the server afterwards. Within a test the screens are built one after another
 * from the intent each one starts, so the username setting and the quiz_result rows written by one
 * screen are what the next screen reads.
 */
package pl.bramevex.smartzoo.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.TestSupport;
import pl.bramevex.smartzoo.activity.ARActivity;
import pl.bramevex.smartzoo.activity.QuizActivity;
import pl.bramevex.smartzoo.activity.QuizActivitySS;
import pl.bramevex.smartzoo.activity.QuizResultActivity;
import pl.bramevex.smartzoo.activity.QuizResultsStatisticsActivity;
import pl.bramevex.smartzoo.dataadapter.QuizDataAdapter;
import pl.bramevex.smartzoo.model.question_answer.Answer;
import pl.bramevex.smartzoo.settings.Settings;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	private StandInServer server;
	private Context ctx;

	@Before
	public void firstStart() throws Exception {
		// The server is up before TestSupport.firstStart runs, and stopServer stops it after every
		// test, so each test gets its own server on TestSupport.PORT.
		server = StandInServer.start(TestSupport.PORT, 1);
		TestSupport.firstStart();
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void quizOfTheEducationalPathScoresOnlyExactAnswerSetsAndSavesTheResult() throws Exception {
		// the lions' question is asked on the family path as well
		TestSupport.exec("insert into question_predefined_path (question_id, predefined_path_id) values (1, 1)");
		// Path 2 is the path the saved result is checked against at the end. The drawer item at
		// position 5 must start QuizActivitySS, which nextStarted then picks up.
		ARActivity ar = Robolectric.buildActivity(ARActivity.class, new Intent(ctx, ARActivity.class).putExtra("idPath", 2)).setup().get();
		((ListView) ar.findViewById(R.id.ar_sn_drawer_list)).performItemClick(null, 5, 0);
		QuizActivitySS start = Robolectric.buildActivity(QuizActivitySS.class, TestSupport.nextStarted(ar)).setup().get();
		// With no username set, the start screen shows the entry form, and saving an empty name
		// only shows the refusal toast instead of starting the quiz.
		assertEquals(View.VISIBLE, start.findViewById(R.id.quiz_fs_rl_EnterUsername).getVisibility());
		start.findViewById(R.id.quiz_fs_btn_dialogSaveUsername).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Quiz nie moze zostac uruchomiony"));
		((EditText) start.findViewById(R.id.quiz_fs_et_dialogUserId)).setText("Ala");
		start.findViewById(R.id.quiz_fs_btn_dialogSaveUsername).performClick();
		assertEquals("Ala", Settings.getUsername(ctx));
		QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, TestSupport.nextStarted(start)).setup().get();

		// the path's five questions: the exact set, a wrong one chosen, a correct one missed, a wrong one, the exact set
		String[] plan = { "exact", "wrong", "missed", "wrong", "exact" };
		// Trace of the plan. For "missed", the first correct answer is skipped (missedOne turns
		// true) and the rest are ticked. For "wrong", every correct answer plus the first wrong
		// one is ticked. For "exact", only the correct ones are ticked. Only the two "exact"
		// questions can score, which gives 2 of 5.
		for (String answer : plan) {
			ListView list = (ListView) quiz.findViewById(R.id.lv_answers);
			QuizDataAdapter answers = (QuizDataAdapter) list.getAdapter();
			Set<String> distinct = new HashSet<>();
			for (Answer a : answers.getListAnswer())
				distinct.add(a.getAnswer());
			// The adapter must not list the same answer text twice: the number of distinct texts
			// has to equal the adapter's count.
			assertEquals("each answer once", distinct.size(), answers.getCount());
			boolean missedOne = false, wrongOne = false;
			// the correct answers first, then a wrong one (a radio button then keeps only the wrong one)
			for (boolean correct : new boolean[] { true, false }) {
				for (int i = 0; i < answers.getCount(); i++) {
					Answer a = answers.getListAnswer().get(i);
					if (a.getIsCorrect() != correct)
						continue;
					boolean choose = correct ? !(answer.equals("missed") && !missedOne) : answer.equals("wrong") && !wrongOne;
					missedOne |= correct && !choose;
					wrongOne |= !correct && choose;
					if (choose) {
						View row = answers.getView(i, null, list);
						// A row shows either its checkbox or its radio button, so the click goes
						// to whichever is visible. The test relies on a click on a freshly built
						// row reaching the quiz's answer state.
						row.findViewById(row.findViewById(R.id.qa_cb).getVisibility() == View.VISIBLE ? R.id.qa_cb : R.id.qa_rb).performClick();
					}
				}
			}
			// Each answer gets a result dialog whose title tells a fully right answer from any
			// other. Its OK button moves on to the next question or, after the fifth, to
			// QuizResultActivity.
			quiz.findViewById(R.id.btn_nextQues).performClick();
			Dialog result = ShadowDialog.getLatestDialog();
			assertEquals(ctx.getString(answer.equals("exact") ? R.string.ar_questionAnswersGreat : R.string.ar_questionAnswersBad),
					((TextView) result.findViewById(R.id.ar_qr_tv_title)).getText().toString());
			result.findViewById(R.id.ar_qr_btn_ok).performClick();
		}
		QuizResultActivity end = Robolectric.buildActivity(QuizResultActivity.class, TestSupport.nextStarted(quiz)).setup().get();
		// 2 of 5 right is shown as "2 / 5" and as a rating of 2 stars, checked to within 0.01.
		assertEquals("2 / 5", ((TextView) end.findViewById(R.id.tv_result)).getText().toString());
		assertEquals(2f, ((RatingBar) end.findViewById(R.id.ratingBar1)).getRating(), 0.01);
		// Exactly one unsynced row for this user, score and path must exist; the upload test below
		// expects synced to turn to 1.
		assertEquals("1", TestSupport.scalar("select count(*) from quiz_result where username = 'Ala' and user_result = 2 and max_result = 5 and predefined_path_id = 2 and synced = 0"));
	}

	@Test
	public void resultIsUploadedAndMarkedSyncedRankingAnswersAndOfflineAlerts() throws Exception {
		// The upload reports success with a toast. Afterwards the single row reads "1|1", i.e.
		// synced is 1 and global_id is 1.
		QuizResultActivity result = resultScreen(3);
		result.findViewById(R.id.btn_synchronizedResult).performClick();
		TestSupport.waitFor("the upload", () -> ctx.getString(R.string.ar_quizSendResult_great).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1|1", TestSupport.scalar("select synced || '|' || global_id from quiz_result"));

		// The ranking reports with the same toast text, so the old toast is cleared first;
		// otherwise the wait would pass at once.
		ShadowToast.reset();
		result.findViewById(R.id.btn_getRanking).performClick();
		TestSupport.waitFor("the ranking", () -> ctx.getString(R.string.ar_quizSendResult_great).equals(ShadowToast.getTextOfLatestToast()));

		// With TestSupport.setNetwork(-1), pressing upload again must show the internet_alert
		// dialog.
		TestSupport.setNetwork(-1);
		result.findViewById(R.id.btn_synchronizedResult).performClick();
		assertNotNull(TestSupport.dialog(result, "internet_alert"));
	}

	@Test
	public void statisticsShowEachEducationalPathWithItsResults() throws Exception {
		QuizResultActivity result = resultScreen(3);
		// The timestamp is stored in seconds, and multiplying by 1000 gives the milliseconds Date
		// expects. The expected date and time strings are therefore built from the same value the
		// screen formats.
		long saved = Long.parseLong(TestSupport.scalar("select timestamp from quiz_result")) * 1000;
		result.findViewById(R.id.btn_stat).performClick();
		Activity stats = Robolectric.buildActivity(QuizResultsStatisticsActivity.class, TestSupport.nextStarted(result)).setup().get();
		ExpandableListView list = (ExpandableListView) stats.findViewById(R.id.qrf_el);
		// One saved result gives one path group, shown expanded, whose title carries the number of
		// results in brackets.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertTrue(list.isGroupExpanded(0));
		View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals("Ścieżka edukacyjna: wielkie ssaki (1)", ((TextView) group.findViewById(R.id.qrlgv_tv_main)).getText().toString());
		View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("3 / 5", text(child, R.id.qri_tv_resultInNum));
		// 3 of 5 is shown as 60 %, i.e. 3 / 5 × 100.
		assertEquals("60 %", text(child, R.id.qri_tv_resultInPercent));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(saved)), text(child, R.id.qri_tv_date));
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(saved)), text(child, R.id.qri_tv_time));
	}

	/** The result screen as the quiz opens it: the score of 5 for Ala on the educational path. */
	private QuizResultActivity resultScreen(int score) {
		// The username is stored before the screen is built, so it is there when the screen
		// starts. The extras are the ones the quiz passes: score, maxScore and idPath.
		Settings.setUsername(ctx, "Ala");
		Intent intent = new Intent(ctx, QuizResultActivity.class).putExtra("score", score).putExtra("maxScore", 5).putExtra("idPath", 2);
		return Robolectric.buildActivity(QuizResultActivity.class, intent).setup().get();
	}

	/**
	 * Reads the text of the TextView with the given id inside a row or screen view.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}

/*
 * Runs a quiz for one path. It loads random questions from the local database and shows them one
 * at a time: the question text, an optional image and a list of answers. The next button grades
 * the current selection, adds a point only when every answer is marked exactly right, and opens a
 * result dialog. The dialog's button shows the next question or, after the last one, opens the
 * result screen. The question index, the score and the answer adapter are kept in fields that
 * these steps share.
 */
package pl.bramevex.smartzoo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.MemoryAccess;
import pl.bramevex.smartzoo.dataadapter.QuestionAnswerDataAdapter;
import pl.bramevex.smartzoo.dataadapter.QuizDataAdapter;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.question.Question;
import pl.bramevex.smartzoo.model.question.QuestionProvider;
import pl.bramevex.smartzoo.model.question_answer.Answer;

public class QuizActivity extends SmartzooSherlockFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Questions for this run; stays null when nothing is loaded, and onCreate then closes the
	 * screen.
	 */
	private List<Question> listOfQuizQuestion;
	private Button btnNextQues;
	private ListView listView;
	private TextView txtQuestion;
	private ImageView imageView;
	
	private int idNextQuestion = 0;
	private int numberOfQuizQuestion;
	
	/**
	 * Answer count and answer mode of the question shown last; setViewData uses them to decide
	 * whether the current adapter can be reused.
	 */
	private int lastQuestionCountOfAnswers;
	private boolean lastQuestionTypeOfAnswerWasSingle;
	
	private int idPath;
	
	private QuizDataAdapter dataAdapter = null;
	private int score = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.quiz_main);
		
		// If no extras are passed, idPath keeps its default of 0 and is still used for loading.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			this.idPath = extras.getInt("idPath");
		}
		
		completeDataFromDB(idPath);

		// An empty or null list, whether from a -1 path or a failed query, ends the activity with
		// a toast before any view is wired up.
		if(listOfQuizQuestion!= null && listOfQuizQuestion.size() > 0) {
			txtQuestion = (TextView)findViewById(R.id.tv_ques);
			
			btnNextQues = (Button)findViewById(R.id.btn_nextQues);
			btnNextQues.setOnClickListener(this);
			
			listView = (ListView)findViewById(R.id.lv_answers);
			listView.setOnItemClickListener(this);
			
			// No question has a negative answer count, so the first setViewData call always builds
			// a new adapter and dataAdapter is never null afterwards.
			lastQuestionCountOfAnswers = -1;
			setViewData();
		} else {
			Toast.makeText(this.getApplicationContext(),
					getResources().getString(R.string.ar_quiz_emptyQuizLists),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/*
	 * Set view data.
	 */
	private void setViewData() {
		boolean isImageExists = true;
		
		Question tempQues = listOfQuizQuestion.get(idNextQuestion);
		
		// The adapter and choice mode are reused only when the new question has the same single or
		// multiple mode and the same number of answers; then only the answers are swapped in.
		if(lastQuestionTypeOfAnswerWasSingle == tempQues.getIsSingleAnswer() && lastQuestionCountOfAnswers == tempQues.getSizeOfListAnswers()) {
			dataAdapter.setListAnswer(tempQues.getListOfAnswers());
			dataAdapter.notifyDataSetChanged();
		}else {
			if(!tempQues.getIsSingleAnswer()) {
				// The last argument matches the choice mode: 0 goes with multiple choice and 1
				// with single choice.
				dataAdapter = new QuizDataAdapter(this, R.layout.quiz_ans, tempQues.getListOfAnswers(),0);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}else {
				dataAdapter = new QuizDataAdapter(this, R.layout.quiz_ans, tempQues.getListOfAnswers(),1);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}
				
			listView.setAdapter(dataAdapter);
		}
		
		txtQuestion.setText(tempQues.getQuestion());
		lastQuestionTypeOfAnswerWasSingle = tempQues.getIsSingleAnswer();
		lastQuestionCountOfAnswers = tempQues.getSizeOfListAnswers();
		
		// An image id of zero or below means the question has no image; otherwise the file name is
		// the id plus ".png", so id 7 loads "7.png".
		if(tempQues.getIdImage() <= 0)
			isImageExists = false;
		
		imageView = (ImageView)findViewById(R.id.qm_iv);
		if(isImageExists) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(MemoryAccess.getImage(tempQues.getIdImage()+".png", this, false));
		} else {
			imageView.setImageDrawable(null);
			imageView.setVisibility(View.GONE);	
		}

		// View animation
		animateDataView(isImageExists);
	}

	/*
	 * Animate data in this view.
	 */
	private void animateDataView(boolean isImageExists) {
		// A single animation instance slides every view in from 1000 pixels to the right, to its
		// final place, over 1000 ms.
		TranslateAnimation animate = new TranslateAnimation(1000,0,0,0);
        animate.setDuration(1000);

        txtQuestion.startAnimation(animate);
        listView.startAnimation(animate);
        btnNextQues.startAnimation(animate);
        
        if(isImageExists) 
        	imageView.startAnimation(animate);
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == btnNextQues.getId()) {
			// Blocks the answer items while the result is shown; they are unblocked again before
			// the next question is displayed.
			dataAdapter.setBlockItems(true);
			
			List<Answer> listAnswer = dataAdapter.getListAnswer();
			int [] arrayOfAnswersColor = new int[listAnswer.size()];
			boolean markBad = false;
			
			// Color codes per answer: 0 is correct and selected, 2 is correct but missed, 1 is
			// wrong but selected, 3 is wrong and left unselected. Any 1 or 2 sets markBad.
			for(int i=0;i<listAnswer.size();i++) {
				Answer answer = listAnswer.get(i);
				if(answer.getIsCorrect()) {
					if(answer.isSelected())
						arrayOfAnswersColor[i] = 0;
					else {
						markBad = true;
						arrayOfAnswersColor[i] = 2;
					}
				} else {
					if(answer.isSelected()) {
						markBad = true;
						arrayOfAnswersColor[i] = 1;
					} else 
						arrayOfAnswersColor [i] = 3;
				}
			}
			
			if(!markBad)
				score = score +1;
			
			showDialogWithQuestionResult(arrayOfAnswersColor,markBad);
		}
		
	}
	
	/*
	 * The item click mechanism is without action
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	
	private void showDialogWithQuestionResult(int [] arrayOfAnswersColor,boolean markBad) {
		
		final Dialog dialog = new Dialog(QuizActivity.this,R.style.DialogPlatformDependent);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.ar_quesion_result);
		dialog.setTitle("Wynik");
		
		TextView tv_title = (TextView)dialog.findViewById(R.id.ar_qr_tv_title);
		TextView tv_desc = (TextView)dialog.findViewById(R.id.ar_qr_tv_desc);
		tv_desc.setTextSize(10);
		TextView tv_list_header = (TextView)dialog.findViewById(R.id.ar_qr_tv_list_title);

		tv_desc.setText(getResources().getString(R.string.ar_questionAnswersLegend));
		// Uses the text already shown on screen as the header of the dialog's answer list.
		tv_list_header.setText(txtQuestion.getText().toString());
		
		if(!markBad)
			tv_title.setText(getResources().getString(R.string.ar_questionAnswersGreat));
		else
			tv_title.setText(getResources().getString(R.string.ar_questionAnswersBad));
		
		ListView listViewLocal = (ListView)dialog.findViewById(R.id.ar_qr_lv);
		
		// The dialog lists the same answer objects with the color codes at matching indexes.
		ArrayAdapter<Answer> listAdapter = new QuestionAnswerDataAdapter(getApplicationContext(),R.layout.ar_simple_list_item,
				dataAdapter.getListAnswer(),arrayOfAnswersColor);
		
		listViewLocal.setAdapter(listAdapter);
		
		Button btn_dialogSaveResult = (Button)dialog.findViewById(R.id.ar_qr_btn_ok);
		btn_dialogSaveResult.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// next question, or the result screen after the last one
				if(idNextQuestion < (numberOfQuizQuestion-1)) {
					// With 5 questions the indexes run from 0 to 4, so the click at index 4 goes
					// to the result screen instead.
					idNextQuestion++;
					dataAdapter.setBlockItems(false);
					setViewData();
				} else {
					Intent intent = new Intent(QuizActivity.this, QuizResultActivity.class);
					Bundle b = new Bundle();
					b.putInt("score", score);
					// maxScore is the number of questions loaded, which may be fewer than the
					// number requested.
					b.putInt("maxScore", listOfQuizQuestion.size());
					b.putInt("idPath", idPath);
					intent.putExtras(b);
					startActivity(intent);
					finish();
				}
				
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	private void completeDataFromDB(int idPath) {
		// A path of -1 skips loading and leaves the list null.
		if(idPath != -1) {
			try {
				DataBaseHelper dbHelper = new DataBaseHelper(this);
				int countQuestion = 5;
				
				// Asks for 5 random questions; the count actually shown comes from the returned
				// list's size.
				listOfQuizQuestion = QuestionProvider.getRandomQuestionsByPathId(dbHelper.getReadableDatabase(), idPath, countQuestion);
				dbHelper.close();
				numberOfQuizQuestion = listOfQuizQuestion.size();
			} catch(Exception e) {
				// On failure the list may stay null, and onCreate then takes the empty-quiz
				// branch.
				e.printStackTrace();
			}
		}
	}
	
}

/*
 * Start screen for a quiz that forwards the path id it receives to the quiz screen. If a username
 * is already stored, the button starts the quiz at once. Otherwise an input area is shown, and a
 * non-empty entry is saved as the username before the quiz starts. An empty entry only shows a
 * toast.
 */
package pl.bramevex.smartzoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.settings.Settings;

public class QuizActivitySS  extends SmartzooSherlockFragmentActivity {
	private EditText et_enterId;
	private int idPath;
	private boolean isUsernameExists = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.quiz_first_screen);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			this.idPath = extras.getInt("idPath");
		}
		
		String username = Settings.getUsername(this.getApplicationContext());
		// et_enterId is assigned only in the else branch. The click handler reads it only when
		// isUsernameExists is false.
		if(username != null && !username.equals("")) {
			isUsernameExists = true;
		} else {
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.quiz_fs_rl_EnterUsername);
			rl.setVisibility(View.VISIBLE);
			
			et_enterId =  (EditText)rl.findViewById(R.id.quiz_fs_et_dialogUserId);
			isUsernameExists = false;
		}
		
		Button btn_dialogSaveUsername = (Button)findViewById(R.id.quiz_fs_btn_dialogSaveUsername);
		btn_dialogSaveUsername.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isUsernameExists) {
					runQuiz();
				} else {
					// Any non-empty text is accepted, including text made only of spaces.
					if( et_enterId.getText().toString().length() > 0) {
						Settings.setUsername(QuizActivitySS.this.getApplicationContext(), et_enterId.getText().toString());
						runQuiz();
					} else {
						Toast.makeText(QuizActivitySS.this.getApplicationContext(),
								"Quiz nie moze zostac uruchomiony, poniewa\u017c identyfikator uzytkownika jest pusty.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * Finishes after starting the quiz, so going back does not return to this screen.
	 */
	private void runQuiz() {
		Intent intent = new Intent(this, QuizActivity.class);
		intent.putExtra("idPath",idPath);
		startActivity(intent);
		finish();	
	}
}

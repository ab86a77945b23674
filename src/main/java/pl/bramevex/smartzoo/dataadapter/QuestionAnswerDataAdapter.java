/*
 * getView inflates the supplied layout for each row, which must contain ar_sli_tv_item, and writes
 * the answer text there at size 12. isEnabled returns false for every row, so the list reacts to
 * no row clicks.
 */
package pl.bramevex.smartzoo.dataadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.model.question_answer.Answer;

/**
 * Data adapter for array adapter on the interface of the quiz, that shows
 * the answers, each in the color given for it.
 * 
 */
public class QuestionAnswerDataAdapter extends ArrayAdapter<Answer> {

	private Context mContext;
	private int idResource;
	private List<Answer> items;
	/**
	 * Indexed by list position, so it needs at least as many entries as there are answers; code 0
	 * gives green, 1 red, 2 blue and any other value white.
	 */
	private int[] arrayWithAnswersColor;

	
	public QuestionAnswerDataAdapter(Context context, int textViewResourceId,
			List<Answer> answer, int[] arrayOfAnswersColor) {
		super(context, textViewResourceId, answer);
		mContext = context;
		this.idResource = textViewResourceId;
		items = answer;
		this.arrayWithAnswersColor = arrayOfAnswersColor;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		View mView = v;
		if (mView == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = vi.inflate(idResource, null);
		}
		TextView text = (TextView) mView.findViewById(R.id.ar_sli_tv_item);

		// A null answer leaves the recycled view's previous text and color unchanged.
		if (items.get(position) != null) {
			switch (arrayWithAnswersColor[position]) {
			case 0:
				text.setTextColor(Color.GREEN);
				break;
			case 1:
				text.setTextColor(Color.RED);
				break;
			case 2:
				text.setTextColor(Color.BLUE);
				break;
			default:
				text.setTextColor(Color.WHITE);
			}
			text.setText(items.get(position).getAnswer());
			// The float overload sizes text in scaled pixels.
			text.setTextSize(12);
		}
		return mView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}

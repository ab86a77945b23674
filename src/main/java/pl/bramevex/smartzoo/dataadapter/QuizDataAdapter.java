/*
 * Shows the answers to one quiz question as check boxes or radio buttons and records choices on
 * the Answer objects. getView inflates quiz_ans, shows one of its two buttons and attaches a click
 * listener once per inflated view; binding then puts the current Answer on the button's tag, so
 * the listener updates whichever answer the reused row shows. After setBlockItems(true), clicks
 * only show a toast and redraw the rows from the stored selections.
 */
package pl.bramevex.smartzoo.dataadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.model.question_answer.Answer;

public class QuizDataAdapter extends ArrayAdapter<Answer> implements View.OnClickListener {

	/**
	 * Holds its own copy of the given list with the same Answer objects, while the row count still
	 * comes from the list passed to the superclass.
	 */
	private List<Answer> listOfAnswer = new ArrayList<Answer>();
	private Context context;
	private int kindOfAnswer;
	private boolean isBlockItems;
	
	public QuizDataAdapter(Context context, int textViewResourceId, List<Answer> listOfAnswer, int kindOfAnswer) {

		super(context, textViewResourceId, listOfAnswer);
		this.listOfAnswer.addAll(listOfAnswer);
		this.context = context;
		this.kindOfAnswer = kindOfAnswer;
		setBlockItems(false);
	}

	private class ViewHolder {
		/**
		 * Only the button matching kindOfAnswer is set; the other stays null.
		 */
		CheckBox cb;
		RadioButton rb;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			// The context must be an Activity, since its layout inflater is used.
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.quiz_ans, null);
			holder = new ViewHolder();
			// 0 means multiple choice (check boxes), anything else single choice (radio buttons)
			if (kindOfAnswer == 0) {

				holder.cb = (CheckBox) convertView.findViewById(R.id.qa_cb);

				holder.cb.setVisibility(View.VISIBLE);
				holder.cb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						Answer answer = (Answer) cb.getTag();
						if (isBlockItems) {
							Toast.makeText(context, "Nie mo\u017cna poprawic odpowiedzi.", Toast.LENGTH_SHORT).show();
							// notifyDataSetChanged below rebinds the row, so the check box returns
							// to the stored state and the click is undone on screen.
							answer.setSelected(answer.getSelected());
						} else {
							answer.setSelected(cb.isChecked());
						}
						notifyDataSetChanged();
					}
				});
			} else {

				holder.rb = (RadioButton) convertView.findViewById(R.id.qa_rb);
				holder.rb.setVisibility(View.VISIBLE);
				holder.rb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RadioButton cb = (RadioButton) v;
						Answer answer = (Answer) cb.getTag();
						if (!isBlockItems) {
							// Clearing every answer first keeps a single selection: with B chosen,
							// a click on C leaves only C selected.
							for (Answer elem : listOfAnswer) {
								elem.setSelected(false);
							}
							answer.setSelected(cb.isChecked());
						} else {
							Toast.makeText(context, "Nie mo\u017cna poprawic odpowiedzi.", Toast.LENGTH_SHORT).show();
							answer.setSelected(answer.getSelected());
						}
						notifyDataSetChanged();
					}
				});
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Answer answer = listOfAnswer.get(position);
		if (kindOfAnswer == 0) {
			holder.cb.setText(answer.getAnswer());
			holder.cb.setTextColor(Color.WHITE);
			holder.cb.setChecked(answer.isSelected());
			holder.cb.setTag(answer);
		} else {
			holder.rb.setText(answer.getAnswer());
			holder.rb.setTextColor(Color.WHITE);
			holder.rb.setChecked(answer.isSelected());
			holder.rb.setTag(answer);
		}

		return convertView;

	}

	public List<Answer> getListAnswer() {
		return listOfAnswer;
	}

	public void setListAnswer(List<Answer> list) {
		this.listOfAnswer = list;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public void onClick(View v) {
		RadioButton t = (RadioButton) v;
		Toast.makeText(context, t.getText().toString(), Toast.LENGTH_SHORT).show();
	}

	public boolean isBlockItems() {
		return isBlockItems;
	}

	public void setBlockItems(boolean isBlockItems) {
		this.isBlockItems = isBlockItems;
	}

}

/*
 * Lists the stored quiz results in an expandable list built from the local database. The first
 * group is opened when it has at least one child. Any error while loading is printed, and the
 * screen stays without a populated list.
 */
package pl.bramevex.smartzoo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.dataadapter.QuizResultExpandableListAdapter;
import pl.bramevex.smartzoo.database.DataBaseHelper;
import pl.bramevex.smartzoo.model.quiz.QuizProvider;

public class QuizResultsStatisticsActivity extends SmartzooSherlockFragmentActivity {
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_results_stat);
		
		try {
			context = getApplicationContext();
			ExpandableListView el_view = (ExpandableListView) findViewById(R.id.qrf_el);
			
			DataBaseHelper dbHelper = new DataBaseHelper(context);
			QuizResultExpandableListAdapter el_adapter = new QuizResultExpandableListAdapter(context,
					QuizProvider.getListOfQuizResults(dbHelper.getReadableDatabase()));

			// Passing null removes the default expand and collapse arrow from the groups.
			el_view.setGroupIndicator(null);
			el_view.setAdapter(el_adapter);
			
			if(el_adapter.getChildrenCount(0) >= 1)
				el_view.expandGroup(0);
			
			el_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					// Returning false leaves the group click to the list, so groups still expand
					// and collapse as usual.
					return false;
				}
			});
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}

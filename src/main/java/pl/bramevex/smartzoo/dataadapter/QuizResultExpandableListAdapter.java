/*
 * Binds a list of PathModel groups, each holding its own list of QuizResult children, to an
 * expandable list. Group rows show the path name with its result count and an arrow for the
 * expanded state. Child rows show one result as a score, a percentage, a date and a time. Group
 * and child counts are read from the list passed in at each call.
 */
package pl.bramevex.smartzoo.dataadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.model.path.PathModel;
import pl.bramevex.smartzoo.model.quiz.QuizResult;

public class QuizResultExpandableListAdapter extends
		BaseExpandableListAdapter {
	private Context context=null;
	private List<PathModel> listOfPathModel;
	
	/**
	 * The list is kept by reference, not copied. The context is used only to get a LayoutInflater
	 * for new rows.
	 */
	public QuizResultExpandableListAdapter(Context context, List<PathModel> listOfPathModel){
		this.context=context;
		this.listOfPathModel=listOfPathModel;
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Every child row has the same layout.
		return 0;
	}

	@Override
	public int getChildTypeCount() {
		return listOfPathModel.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listOfPathModel.get(groupPosition).getQuizResultListById(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids come from each QuizResult's own getId, not from its position.
		return listOfPathModel.get(groupPosition).getQuizResultListById(childPosition).getId();
	}
	
	class QuizResultViewHolder{
		TextView resultInNum;
		TextView resultInPercent;
		TextView date;
		TextView time;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v=convertView;
		// first time the view was requested
		if (v==null) {
			v=LayoutInflater.from(context)
							.inflate(R.layout.quiz_results_list_item, parent, false);		
			QuizResultViewHolder holder=new QuizResultViewHolder();
			holder.resultInNum=(TextView)v.findViewById(R.id.qri_tv_resultInNum);
			holder.resultInPercent=(TextView)v.findViewById(R.id.qri_tv_resultInPercent);
			holder.date=(TextView)v.findViewById(R.id.qri_tv_date);
			holder.time=(TextView)v.findViewById(R.id.qri_tv_time);
			// keep the holder with the view for reuse
		    v.setTag(holder);
		}
		// Works for new and recycled rows alike, because every row inflated above stored its
		// holder with setTag.
		QuizResultViewHolder holder=(QuizResultViewHolder)v.getTag();
		final QuizResult currentItem=(QuizResult)getChild(groupPosition, childPosition);
		// bind the data efficiently with the holder
		holder.resultInNum.setText(currentItem.getUserResult()+" / "+currentItem.getMaxResult());
		// The percentage is computed in double and truncated by the int cast, not rounded: 2 of 3
		// gives 66.66… and shows "66 %". A maximum of 0 gives NaN or infinity before the cast.
		holder.resultInPercent.setText((int)((double)currentItem.getUserResult()/(double)currentItem.getMaxResult()*100)+" %");
		
		Calendar cal = Calendar.getInstance();
		// The timestamp is read as milliseconds since the epoch and formatted in the device's
		// default time zone. HH is 24-hour and zero-padded, so 9:07 in the evening shows as
		// "21:07".
		cal.setTimeInMillis(currentItem.getTimestamp());		
		SimpleDateFormat date_format = new SimpleDateFormat("dd/MM/yyyy");
		holder.date.setText(date_format.format(cal.getTime()));
		
		SimpleDateFormat time_format = new SimpleDateFormat("HH:mm");
		holder.time.setText(time_format.format(cal.getTime()));
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listOfPathModel.get(groupPosition).getSizeOfQuizResultList();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listOfPathModel.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listOfPathModel.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v=convertView;
		if (v==null) {
			v=LayoutInflater.from(context)
							.inflate(R.layout.quiz_results_list_group_view, parent, false); 
		}
		
		TextView text=(TextView)v.findViewById(R.id.qrlgv_tv_main);
		ImageView image=(ImageView)v.findViewById(R.id.qrlgv_iv_icon);
		
		// Shows the name followed by the result count, e.g. "<name> (3)" for a path with three
		// results.
		text.setText(listOfPathModel.get(groupPosition).getName()+" ("+listOfPathModel.get(groupPosition).getSizeOfQuizResultList()+")");
		// The arrow points up while the group is expanded and down while it is collapsed.
		image.setImageResource(isExpanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float  );
		image.setVisibility(View.VISIBLE);
		
		return v; 
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}

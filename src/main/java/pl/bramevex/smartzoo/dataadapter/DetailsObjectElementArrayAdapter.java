/*
 * Builds a fixed-shape details list for one object. Row 0 shows the first object's name and icon,
 * rows 1 and 2 are navigate-to and show-details action rows, and row 3, a show-video action row,
 * is counted only when the first object reports multimedia. Each position is its own view type,
 * and getView picks a layout and holder class per position, reusing a recycled view only when its
 * tag holds the matching holder. Icons load through DrawableWorkerTask, with a loader image shown
 * until the decoded drawable is set on the UI thread.
 */
package pl.bramevex.smartzoo.dataadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.MemoryAccess;
import pl.bramevex.smartzoo.common.MessageUtility;
import pl.bramevex.smartzoo.model.object.MultimediaDetailsObject;

/**
 * Array Adapter for handling items in list in interface of details object.
 * 
 */
public class DetailsObjectElementArrayAdapter extends ArrayAdapter<MultimediaDetailsObject> {

	private final Context context;
	/**
	 * Only element 0 is read for display and for the counts, and the list must not be empty, since
	 * getCount and getViewTypeCount call get(0).
	 */
	private final List<MultimediaDetailsObject> objects;

	public List<MultimediaDetailsObject> getObjects() {
		return objects;
	}

	public DetailsObjectElementArrayAdapter(Context context, List<MultimediaDetailsObject> objects) {
		super(context, R.layout.row_bubble_item, objects);
		this.context = context;
		this.objects = objects;
	}
	
	/**
	 * Returning false makes the list consult isEnabled per row, which turns off header row 0 while
	 * the action rows stay clickable.
	 */
	@Override
    public boolean areAllItemsEnabled() {
		return false;
    }

	@Override
	public boolean isEnabled(int pos) {
		switch (pos) {
			case 0:
				return false;
			default:
				return true;
		}
	}

	@Override
	public int getCount() {
		// Three fixed rows plus the video row: for example, a first object with multimedia gives 4
		// rows, positions 0 to 3.
		return (objects.get(0).isHasMultimedia()) ? 4 : 3;
	}

	@Override
	public int getViewTypeCount() {
		// Matches getCount, so every position's type stays within the declared type range.
		return (objects.get(0).isHasMultimedia()) ? 4 : 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Type equals position, so each row gets its own recycling pool.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder = null;
		int type = getItemViewType(position);

		View v = convertView;

		switch (type) {
			case 0:
				MessageUtility.showMessageInLog(context, "case0");
				// The instanceof check keeps a recycled view built for another row kind from being
				// reused; otherwise a fresh view and holder are made.
				if (v != null && v.getTag() instanceof Object_Meta_Holder)
					holder = v.getTag();
				else {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.row_bubble_item, parent, false);
					holder = new Object_Meta_Holder();

					((Object_Meta_Holder) holder).item1 = (TextView) v.findViewById(R.id.bubble_item_name);
					((Object_Meta_Holder) holder).bubble_item_icon = (ImageView) v.findViewById(R.id.bubble_item_icon);
					v.setTag(holder);
				}

				((Object_Meta_Holder) holder).item1.setText(objects.get(position).getName());
				// Only the first image name is used; with no names or a null first name the zoo
				// drawable is shown instead.
				if (objects.get(position).getImageNames() != null && objects.get(position).getImageNames().get(0) != null) {
					String imageName = objects.get(position).getImageNames().get(0);
					((Object_Meta_Holder) holder).bubble_item_icon.setImageResource(R.drawable.loader);
					// The loader is set first so a reused icon does not keep showing a previous
					// image while decoding runs.
					new DrawableWorkerTask(((Object_Meta_Holder) holder).bubble_item_icon).execute(imageName);
				} else {
					((Object_Meta_Holder) holder).bubble_item_icon.setImageResource(R.drawable.zoo);
				}
				break;
			case 1:
				MessageUtility.showMessageInLog(context, "case1");
				if (v != null && v.getTag() instanceof Navigate_To_Holder)
					holder = v.getTag();
				else {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.row_poi_action_navigate_to, parent, false);
					holder = new Navigate_To_Holder();
					v.setTag(holder);
				}

				break;

			case 2:
				MessageUtility.showMessageInLog(context, "case2");
				if (v != null && v.getTag() instanceof Show_Details_Holder)
					holder = v.getTag();
				else {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.row_poi_action_show_details, parent, false);
					holder = new Show_Details_Holder();
					v.setTag(holder);
				}

				break;

			case 3:
				MessageUtility.showMessageInLog(context, "case3");
				if (v != null && v.getTag() instanceof Show_Video_Holder)
					holder = v.getTag();
				else {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.row_poi_action_show_video, parent, false);
					holder = new Show_Video_Holder();
					v.setTag(holder);
				}

				if (objects.get(0).isHasMultimedia() == false)
					v.setVisibility(View.GONE);
				else
					v.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
		return v;
	}

	/**
	 * Caches the name and icon views of row 0; the other holder classes carry nothing that is
	 * bound and are told apart only by their class in the instanceof checks.
	 */
	private static class Object_Meta_Holder {
		public TextView item1;
		public ImageView bubble_item_icon;
	}

	private static class Show_Details_Holder {
		public TextView item1;
	}

	private static class Show_Video_Holder {
		public TextView item1;
	}

	private static class Navigate_To_Holder {
		public TextView item1;
	}

	public interface InterfaceHolder {

		public View[] getViews();

		public void provideViews(View... views);
	}

	// Loads a row image off the UI thread
	class DrawableWorkerTask extends AsyncTask<String, Void, Drawable> {

		// Use a WeakReference to ensure the ImageView can be garbage
		// collected
		private final WeakReference<ImageView> imageViewReference;

		public DrawableWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		// Decode image in background.
		@Override
		protected Drawable doInBackground(String... params) {
			String imageName = params[0];
			return MemoryAccess.getImageLowQuality(imageName, context, false);
		}

		// Once complete, see if ImageView is still around and set drawable.
		@Override
		protected void onPostExecute(Drawable drawable) {
			// A null drawable leaves the loader image in place, and the weak reference yields null
			// once the image view has been collected.
			if (imageViewReference != null && drawable != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageDrawable(drawable);
				}
			}
		}
	}

}

/*
 * Builds a two-row details list: row 0 shows the first object's name and icon, and row 1 is a
 * set-route-point action row. Each position is its own view type, and getView inflates a layout
 * and holder per position, reusing a recycled view only if its tag holds the matching holder
 * class. The row 0 icon is decoded with MemoryAccess.getImageLowQuality directly inside getView,
 * so the image is in place when the view is returned.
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
 * Array Adapter for handling items in list in interface of details object, with an action to set a route point.
 * 
 */
public class DetailsObjectRoutingElementArrayAdapter extends ArrayAdapter<MultimediaDetailsObject> {

	private final Context context;
	/**
	 * Only element 0 is displayed, so the list needs at least one item for row 0 to bind.
	 */
	private final List<MultimediaDetailsObject> objects;

	public List<MultimediaDetailsObject> getObjects() {
		return objects;
	}

	public DetailsObjectRoutingElementArrayAdapter(Context context, List<MultimediaDetailsObject> objects) {
		super(context, R.layout.row_bubble_item, objects);
		this.context = context;
		this.objects = objects;
	}

	/**
	 * Returning false lets the list ask isEnabled per row, which disables row 0 so only the action
	 * row responds to clicks.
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
		// Fixed at two rows regardless of list size: one object row and one action row.
		return 2;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type equals position, in the range 0 to 1 that getViewTypeCount declares, so each row
		// has its own recycle pool.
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
				// A recycled view holding another holder type is not reused; a new one is
				// inflated.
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
				// With no image names or a null first name the zoo drawable is used instead; only
				// the first name counts.
				if (objects.get(position).getImageNames() != null && objects.get(position).getImageNames().get(0) != null) {
					String imageName = objects.get(position).getImageNames().get(0);
					((Object_Meta_Holder) holder).bubble_item_icon.setImageDrawable(MemoryAccess.getImageLowQuality(imageName, context, false));
				} else {
					((Object_Meta_Holder) holder).bubble_item_icon.setImageResource(R.drawable.zoo);
				}
				break;
			case 1:
				MessageUtility.showMessageInLog(context, "case1");
				// Get_Point_Holder binds no views; it only marks the view as the action row so it
				// can be reused.
				if (v != null && v.getTag() instanceof Get_Point_Holder)
					holder = v.getTag();
				else {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.row_poi_action_set_point, parent, false);
					holder = new Get_Point_Holder();
					v.setTag(holder);
				}

				break;

			default:
				break;
		}
		return v;
	}

	/**
	 * Caches the name and icon views of row 0 so a reused view skips findViewById.
	 */
	private static class Object_Meta_Holder {
		public TextView item1;
		public ImageView bubble_item_icon;
	}

	private static class Get_Point_Holder {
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
			if (imageViewReference != null && drawable != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageDrawable(drawable);
				}
			}
		}
	}

}

/*
 * Shows a list of details objects, one row per object with its name and first image. getView
 * inflates row_bubble_item and caches its views in a ViewHolder on the row's tag, and each image
 * is decoded by a DrawableWorkerTask while a loader drawable is shown. The icon's tag carries the
 * image name the row currently wants, and the task applies its result only if that name still
 * matches.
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
 * Array Adapter for a list of details objects.
 *
 */
public class DetailsObjectListArrayAdapter extends ArrayAdapter<MultimediaDetailsObject> {

	private final Context context;
	private final List<MultimediaDetailsObject> objects;

	public DetailsObjectListArrayAdapter(Context context, int row, List<MultimediaDetailsObject> objects) {
		super(context, row, objects);
		this.context = context;
		this.objects = objects;
		// Logs the item count the base adapter reports for the given list.
		MessageUtility.showMessageInLog(getContext(), "size: " + getCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		View v = convertView;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_bubble_item, parent, false);

			holder = new ViewHolder();

			holder.item1 = (TextView) v.findViewById(R.id.bubble_item_name);
			holder.bubble_item_icon = (ImageView) v.findViewById(R.id.bubble_item_icon);
			v.setTag(holder);
		} else {
			// A recycled view was inflated by this method, so its tag holds the holder set above.
			holder = (ViewHolder) v.getTag();
		}

		holder.item1.setText(objects.get(position).getName());
		// Falls back to the zoo drawable when there are no image names or the first is null; only
		// the first name is used.
		if (objects.get(position).getImageNames() != null && objects.get(position).getImageNames().get(0) != null) {
			String imageName = objects.get(position).getImageNames().get(0);
			holder.bubble_item_icon.setImageResource(R.drawable.loader);
			// the row's current image name: a task for an earlier item of a reused row leaves it be
			holder.bubble_item_icon.setTag(imageName);
			new DrawableWorkerTask(holder.bubble_item_icon).execute(imageName);
		} else {
			// Clearing the tag makes any task still running for this row's previous item discard
			// its result.
			holder.bubble_item_icon.setTag(null);
			holder.bubble_item_icon.setImageResource(R.drawable.zoo);

		}

		return v;

	}

	static public class ViewHolder {
		public TextView item1;
		public ImageView bubble_item_icon;
	}

	// Loads a row image off the UI thread
	class DrawableWorkerTask extends AsyncTask<String, Void, Drawable> {

		// Use a WeakReference to ensure the ImageView can be garbage
		// collected
		private final WeakReference<ImageView> imageViewReference;
		private String imageName;

		public DrawableWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		// Decode image in background.
		@Override
		protected Drawable doInBackground(String... params) {
			// Kept in a field so onPostExecute, which runs on the UI thread after this returns,
			// can compare it with the icon's tag.
			imageName = params[0];
			return MemoryAccess.getImageLowQuality(imageName, context, false);
		}

		// Once complete, see if ImageView is still around and set drawable.
		@Override
		protected void onPostExecute(Drawable drawable) {
			if (imageViewReference != null && drawable != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null && imageName.equals(imageView.getTag())) {
					imageView.setImageDrawable(drawable);
				}
			}
		}
	}

}

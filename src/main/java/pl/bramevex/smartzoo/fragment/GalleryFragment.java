/*
 * Shows one image, named by the fragment argument, inside a ViewSwitcher. onCreateView starts a
 * DrawableWorkerTask that loads a low-quality drawable off the UI thread and, when it finishes,
 * puts it in the ImageView and flips the switcher to its next child. Tapping the image opens
 * ImagePreview with the same name.
 */
package pl.bramevex.smartzoo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.lang.ref.WeakReference;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.activity.ImagePreview;
import pl.bramevex.smartzoo.common.MemoryAccess;

public class GalleryFragment extends Fragment{
	
	ViewSwitcher gallerySwitcher;
	ImageView galleryItem;
	String imageName = null;
	
	/**
	 * The image name goes into the argument bundle so it survives recreation of the fragment.
	 */
	public static GalleryFragment newInstance(Context ctx,String imageName){
		GalleryFragment fragment = new GalleryFragment();
		Bundle args = new Bundle();
	    args.putString("imageName", imageName);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(getArguments() != null){
			imageName  = getArguments().getString("imageName");
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.gallery_item, container,
				false);
		gallerySwitcher = (ViewSwitcher)rootView.findViewById(R.id.gallery_switcher);
		galleryItem = (ImageView)rootView.findViewById(R.id.gallery_image_view);		
		galleryItem.setScaleType(ImageView.ScaleType.CENTER_CROP);		
		 
		// Started for each new view, so a recreated view loads its own copy of the image.
		new DrawableWorkerTask(galleryItem,gallerySwitcher).execute(new String[] { imageName });
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Set here, after onCreateView has created galleryItem; the tag becomes the image_name
		// extra on click.
		galleryItem.setTag(imageName);
		galleryItem.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent(getActivity().getApplicationContext(),ImagePreview.class);
				 intent.putExtra("image_name", v.getTag().toString());
				 startActivity(intent);
			 }
		 });
	}
	
	/**
	 * Holds the views only weakly, so a view destroyed before loading ends can be collected and
	 * the result is then dropped.
	 */
	class DrawableWorkerTask extends AsyncTask<String, Void, Drawable>{
	    private final WeakReference<ImageView> imageViewReference;
	    private final WeakReference<ViewSwitcher> viewSwitcherReference;
	    // Taken on the UI thread: the fragment may be detached by the time the load runs.
	    private final Context context;
	    
	    public DrawableWorkerTask(ImageView imageView,ViewSwitcher viewSwitcher) {
	        imageViewReference = new WeakReference<ImageView>(imageView);
	        viewSwitcherReference = new WeakReference<ViewSwitcher>(viewSwitcher);
	        context = imageView.getContext().getApplicationContext();
	    }

		@Override
		protected Drawable doInBackground(String... params) {
			String imageName = params[0];
			return MemoryAccess.getImageLowQuality(imageName, context, false);
		}
		
	    @Override
	    protected void onPostExecute(Drawable drawable) {
	    	// A null drawable or a collected view leaves the switcher on its first child.
	    	if (imageViewReference != null && viewSwitcherReference != null && drawable != null) {
	            final ImageView imageView = imageViewReference.get();
	            final ViewSwitcher viewSwitcher = viewSwitcherReference.get();
	            if (imageView != null && viewSwitcher != null) {
	                imageView.setImageDrawable(drawable);
	                viewSwitcher.showNext();
	            }
	        }
	    }
	}
}

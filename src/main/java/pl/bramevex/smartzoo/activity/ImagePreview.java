/*
 * Displays the image whose name arrives in the launching intent's "image_name" extra, fetched
 * through MemoryAccess.getImage, in the image_preview view.
 */
package pl.bramevex.smartzoo.activity;

import android.os.Bundle;
import android.widget.ImageView;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.MemoryAccess;

/**
 * Podgląd obrazka "image_name" z katalogu images.
 */
public class ImagePreview extends SmartzooSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first; otherwise findViewById below returns null and the cast
		// call fails.
		setContentView(R.layout.image_preview);
		((ImageView) findViewById(R.id.image_preview)).setImageDrawable(
				MemoryAccess.getImage(getIntent().getStringExtra("image_name"), this, false));
	}
}

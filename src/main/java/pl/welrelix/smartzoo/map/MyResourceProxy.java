/*
 * Resource proxy for osmdroid that returns the app's own drawables for the direction arrow and
 * person bitmaps and passes every other request to the wrapped proxy. Strings and the display
 * density always come from the wrapped proxy.
 */
package pl.welrelix.smartzoo.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.osmdroid.ResourceProxy;

import pl.bramevex.smartzoo.R;

/**
 * Wraps an existing ResourceProxy, replacing the direction arrow and person bitmaps
 * 
 */
public class MyResourceProxy implements ResourceProxy{

	Context ctx;
	ResourceProxy rp;

	public MyResourceProxy(Context context,ResourceProxy rp) {
		this.ctx = context;
		this.rp = rp;
	}

	@Override
	public Bitmap getBitmap(bitmap resId) {
		// Only these two keys are replaced; every other key is passed to rp.
		if(resId.equals(ResourceProxy.bitmap.direction_arrow)){
			return BitmapFactory.decodeResource(ctx.getResources(),R.drawable.arrow);
		}else if(resId.equals(ResourceProxy.bitmap.person)){
			return BitmapFactory.decodeResource(ctx.getResources(),R.drawable.person_new);
		}else{
			return rp.getBitmap(resId);
		}
	}

	@Override
	public Drawable getDrawable(bitmap resId) {
		if(resId.equals(ResourceProxy.bitmap.direction_arrow)){
			return ctx.getResources().getDrawable(R.drawable.arrow);
		}else if(resId.equals(ResourceProxy.bitmap.person)){
			return ctx.getResources().getDrawable(R.drawable.person_new);
		}else{
			// For other keys the drawable wraps the bitmap that getBitmap gets from the wrapped
			// proxy, so both methods return the same image for the same key.
			return new BitmapDrawable(getBitmap(resId));
		}
	}

	@Override
	public String getString(string resId) {
		return rp.getString(resId);
	}

	@Override
	public String getString(string resId, Object... args) {
		return rp.getString(resId, args);
	}

	@Override
	public float getDisplayMetricsDensity() {
		return rp.getDisplayMetricsDensity();
	}

}

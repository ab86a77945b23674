/*
 * LRU cache of thumbnail drawables keyed by file name, sized in bytes, that fills misses by
 * loading from the thumbnails directory.
 */
package pl.bramevex.smartzoo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

public class ThumbnailsLruCache extends LruCache<String, Drawable> 
{
	private Context ctx = null;
	
    public ThumbnailsLruCache(int maxSize, Context ctx) 
    {
        super(maxSize);
        this.ctx = ctx;
    }

    @Override
    protected int sizeOf(String key, Drawable value) 
    {
    	//in bytes
    	int result = 0;
		try
		{
			BitmapDrawable bmpDrawable = (BitmapDrawable)value;
			Bitmap bmp = bmpDrawable.getBitmap();
			// Row bytes times height: a 64 px ARGB_8888 row is 256 bytes, and 256 times 64 rows
			// gives 16,384. A drawable that is not a bitmap counts as 0.
			result = bmp.getRowBytes() * bmp.getHeight();
		}
		catch(Exception e)
		{
			Log.e("ThumbnailsLruCache",e.getMessage());
		}
        return result;
    }
    
    @Override
    protected Drawable create(String key) 
    {   
    	return MemoryAccess.getImage(key, ctx, true);
    }
}

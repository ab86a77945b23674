/*
 * Reads app-private storage in two ways. On first use it unpacks the bundled routing archive into
 * a private directory. It also loads images or thumbnails from private directories as drawables,
 * at full or reduced colour depth. Image loads retry once after an exception or out-of-memory
 * error and return null when both attempts fail.
 */
package pl.bramevex.smartzoo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MemoryAccess 
{
	public static final String GRAPHHOPPER_PATH = "graphhopper";
	public static final String ZIPPED_ROUTING_DATA = "roads-gh.zip";
	
	public static void copyRoutingFromAssets(final Context ctx)
	{
		File directory = ctx.getDir(GRAPHHOPPER_PATH, Context.MODE_PRIVATE);
		// Extraction runs only when the directory is missing or empty; getDir creates it, so in
		// practice this is the emptiness check, and existing files are never overwritten.
		if(!directory.exists() || directory.list().length<=0)
		{
			try
			{
				ZipInputStream zipIs = new ZipInputStream(ctx.getAssets().open(ZIPPED_ROUTING_DATA));
				ZipEntry ze = null;
				// unpack each zipped asset entry into the directory
				while((ze=zipIs.getNextEntry())!=null)
				{
					// Each entry is written as a file directly under the directory, named by the
					// entry name.
					File f = new File(directory, ze.getName());
					FileOutputStream fout = new FileOutputStream(f);
					BufferedOutputStream bufout = new BufferedOutputStream(fout, 2048);
					int bytesRead = 0;
					byte b[] = new byte[2048];
					while ((bytesRead=zipIs.read(b, 0, 2048))!=-1)
					{
						bufout.write(b, 0, bytesRead);
					}
					bufout.flush();
					bufout.close();
				}
				zipIs.closeEntry();
				zipIs.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static Drawable getImage(String name, Context ctx, boolean isThumbnail)
	{
		Drawable bmp = null; 
		if(name!=null)
		{
			int attemptsNo = 2;
			// Each failure uses up one of two attempts, and null is returned once both are spent.
			while(attemptsNo>0)
			{
				try
				{
					File f = ctx.getDir((isThumbnail ? "thumbnails" : "images" ), Context.MODE_PRIVATE);
					String attractionImagePath = f.getAbsolutePath() + File.separator + name;
					// A null from createFromPath, as for a missing file, still breaks the loop;
					// only thrown failures are retried.
					bmp = Drawable.createFromPath(attractionImagePath); 
					break;
				}
				catch(Exception excGetImg)
				{
					excGetImg.printStackTrace();
					attemptsNo--;
				}
				catch(OutOfMemoryError e)
				{
					attemptsNo--;
				}
			}
		}
		return bmp;
	}
	
	public static Drawable getImageLowQuality(String name, Context ctx, boolean isThumbnail)
	{
		Drawable bmp = null;
		if(name!=null)
		{
			int attemptsNo = 2;
			while(attemptsNo>0)
			{
				try
				{
					File f = ctx.getDir((isThumbnail ? "thumbnails" : "images" ), Context.MODE_PRIVATE);
					String attractionImagePath = f.getAbsolutePath() + File.separator + name;
					BitmapFactory.Options options = new BitmapFactory.Options();
			        // RGB_565 takes 2 bytes per pixel instead of 4, so a 100x100 image needs
			        // 20,000 bytes rather than 40,000.
			        options.inPreferredConfig = Bitmap.Config.RGB_565;
			        Bitmap temp = BitmapFactory.decodeFile(attractionImagePath, options);
					// A BitmapDrawable is built even when decoding gives null, so the result is
					// non-null unless both attempts threw.
					bmp = new BitmapDrawable(ctx.getResources(), temp);
					if(bmp!=null)
						break;
				}
				catch(Exception excGetImg)
				{
					excGetImg.printStackTrace();
					attemptsNo--;
				}
				catch(OutOfMemoryError e)
				{
					attemptsNo--;
				}
			}
		}
		return bmp;
	}
}

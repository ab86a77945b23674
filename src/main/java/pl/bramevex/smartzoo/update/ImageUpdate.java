/*
 * Downloads the pictures listed in the image table, stores each as a private file named after its
 * row id, writes a thumbnail beside it and records the path back in the table. saveImages drives
 * the loop: for each row with a link it tries the servers in order, saves the bytes, then clears
 * the link so a later run retries only the rows that failed. Progress goes to the UI handler on
 * the upper half of the bar, and removeImages deletes both directories.
 */
package pl.bramevex.smartzoo.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.common.Log;
import pl.bramevex.smartzoo.common.Utils;


public class ImageUpdate {
	
	private static final String TAG = "ImageUpdate";
	
	/**
	 * Scale the display size sent to the server; at 1 the server is asked for the screen's own
	 * width and height.
	 */
	private static int WIDTH_MULTIPLIER = 1;
	private static int HEIGHT_MULTIPLIER = 1;
	
	public static final String IMAGE_DIR = "images";
	
	public static final String THUMBNAIL_DIR = "thumbnails";
	private static final boolean SAVE_IMAGE_THUMBNAILS = true;

	/**
	 * Shared by all instances and set by every constructor call, so the latest Context decides the
	 * pixel size of 64 dp.
	 */
	private static int THUMBNAIL_MAX_WIDTH;
	private static int THUMBNAIL_MAX_HEIGHT;	
	
	String imageLocation;
	 
	Context ctx;
	
	SQLiteDatabase db;
	
	public ImageUpdate(String path,  Context c, SQLiteDatabase db) {
		
		this.imageLocation = path;
		this.ctx = c;
		this.db = db;
		
		THUMBNAIL_MAX_WIDTH = (int)Utils.convertDpToPixel(64,this.ctx);
		THUMBNAIL_MAX_HEIGHT = (int)Utils.convertDpToPixel(64,this.ctx);
	}
	
	
	public int saveImages(String imageMasters[],  int displayWidth, int displayHeight, Handler activityUIHandler) {
		int count = 0;
		byte[] bytes;
		
		try {
			String QUERY="SELECT im.id, im.image_link, im.image_location, im.image_name from image im where image_link is not null";			
			Log.d(TAG, "QUERY1 = " + QUERY);
				
			Cursor c=db.rawQuery(QUERY, null);
			if(c.getCount()==0) {
				c.close(); 
				return 0;
			}
			
			final int allImagesCnt = c.getCount(); 
			
			if(allImagesCnt==0)
				return 0;
			
			String posMsg = ctx.getString(R.string.pobieranie_grafik)+"\n0/"+allImagesCnt;
			int percentProgressVal = 0;
			sendProgressMsg(activityUIHandler, posMsg, percentProgressVal);
			
			c.moveToFirst();
			
			File dir = ctx.getDir(imageLocation, Context.MODE_PRIVATE);
			
			// Query suffix added to every link; for example, a 720x1280 display gives
			// "?x=720&y=1280".
			final String WS_PART = "?x="+WIDTH_MULTIPLIER*displayWidth+"&y="+HEIGHT_MULTIPLIER*displayHeight;
			
			while (!c.isAfterLast()) {
				boolean isSaved = false;
				String imageLink = null;
				bytes = null;
				// Rows whose link is an empty string download nothing and keep their link, so they
				// stay in the total but are never saved.
				if (!c.isNull(1)) {
					imageLink = c.getString(1);
					if(imageLink.length()>0)
						bytes = tryToGetImageContent(imageLink+WS_PART, imageMasters);
					else
						bytes = null;
				}
				String imageFileName = String.valueOf(c.getInt(0))+".png";
				
				if(bytes!=null) {
					isSaved = saveImage(c.getInt(0), bytes, imageFileName, dir, SAVE_IMAGE_THUMBNAILS); 
				}
				
				// Only a saved image clears its link and advances the counter, so failures leave
				// the progress short of 100 percent and are picked up by the next run.
				if(isSaved==true) {
					setImageLinkAsNull(c.getInt(0));	
					count++;
					posMsg = ctx.getString(R.string.pobieranie_grafik) + "\n"+ count + "/" + allImagesCnt;
					percentProgressVal = (int)(((float)count/(float)allImagesCnt)*100);
					sendProgressMsg(activityUIHandler, posMsg, percentProgressVal);
				}
				
				c.moveToNext();					
			}
			
			c.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		
		return count;
	}
	
	
	private void setImageLinkAsNull(int id) {
		
		String[] args = {String.valueOf(id)};
		String where = "id=?";	
		ContentValues cv = new ContentValues();
		cv.putNull("image_link");		
		db.update("image",cv, where, args);	
	}
	
	private void sendProgressMsg(Handler activityUIHandler, String msg, int val) {
		
		if(activityUIHandler!=null) {
			Bundle b = new Bundle();
		    b.putString("progress_info", msg);
		    // Maps 0..100 onto 50..100, since the lower half of the bar belongs to loading the
		    // data; 3 of 4 saved gives 75, and 75/2 + 50 = 87 with integer division.
		    b.putInt("progress_value", (val/2)+50);
		    
			Message dbmsg = new Message();
    		dbmsg.what = UpdateManager.REFRESH_PROGRESS_INFO;
	   		dbmsg.setData(b);
			activityUIHandler.sendMessage(dbmsg);
		}
	} 
	
	
	/**
	 * Tries each server prefix in array order and stops at the first non-null result or after the
	 * last one; the array must hold at least one entry, since the first index is read before any
	 * length check.
	 */
	private byte[] tryToGetImageContent(String wsPart, String []serversArray) {
		byte[] bytes = null;
		boolean tryAnotherServer = true;
		int serverCnt = 0;
		while (tryAnotherServer) {
			bytes = getImageBytesFromURL(serversArray[serverCnt] + wsPart);
			serverCnt++;
			if (bytes != null || serverCnt == serversArray.length)
				tryAnotherServer = false;	
		}
	
		return bytes;
	}
	
	/**
	 * Reads the whole response into memory in 1 KB chunks; any failure, a bad URL or an
	 * IOException, is printed and gives null, never a partial array.
	 */
	public byte[] getImageBytesFromURL(String link){
		byte[] bytes = null;
		try {
				URL url = new URL(link);			
				{
					URLConnection ucon = url.openConnection();
					
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is, 128);
					
					ByteArrayBuffer baf = new ByteArrayBuffer(128);
					byte[] buff = new byte[1024];
					int current = 0;
					while ((current = bis.read(buff)) != -1) {
						baf.append(buff, 0, current);
						buff = new byte[1024];
					}
			
					bytes = baf.toByteArray();
				}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }	
		
		return bytes;
	}	
	
	/**
	 * Deletes every file in the image directory, then the directory itself, then does the same for
	 * thumbnails; the result reports only whether the image directory was removed.
	 */
	public boolean removeImages() {
		
		File dir = ctx.getDir(imageLocation, Context.MODE_PRIVATE);
		String[] children = dir.list();
		for (int i = 0; i < children.length; i++) {
		    File childFile = new File(dir, children[i]);
		    childFile.delete();
		}
		boolean ret = dir.delete(); 
		removeThumbnails();
		
		return ret;
	}
	
	private boolean removeThumbnails() {
		
		File dir = ctx.getDir(THUMBNAIL_DIR, Context.MODE_PRIVATE);
		String[] children = dir.list();
		for (int i = 0; i < children.length; i++) {
		    File childFile = new File(dir, children[i]);
		    childFile.delete();
		}
		return dir.delete(); 
	}
	
	private byte[] decodeBase64(byte [] b) {
		byte[] bytes = null;
		try {
			bytes = Base64.decode(b, android.util.Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	private byte[] decodeBase64(String b) {
		byte[] bytes = null;
		try {
			bytes = Base64.decode(b, android.util.Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	
	/**
	 * The bytes are written exactly as received; the thumbnail result is ignored, and success
	 * means a table row got the new path imageLocation/filename, such as images/12.png.
	 */
	private boolean saveImage(int imageId, byte[] bytes, String filename, File dir, boolean createImageThumbnail) {
		boolean isSaved = false;
				
		try {
			FileOutputStream fos = new FileOutputStream(dir.getAbsoluteFile() + File.separator + filename);
			fos.write(bytes);
			fos.flush();
			fos.close();
			
			if(createImageThumbnail) {
				saveImageThumbnail(filename, dir.getAbsoluteFile() + File.separator + filename, THUMBNAIL_MAX_WIDTH, THUMBNAIL_MAX_HEIGHT);
			}
			
			String imageLocationDB = imageLocation+"/"+filename;
			String table = "image";
			ContentValues data = new ContentValues();
			data.put( "image_location", imageLocationDB );
			String where = "id=?";
			String [] whereArgs = {String.valueOf(imageId)};
			int updatedRowNumber = db.update( table, data, where, whereArgs );
			if(updatedRowNumber>0)
				isSaved = true;
			
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSaved;
	}
	
   /**
    * Writes a PNG of the downsampled bitmap under the same file name in the thumbnail directory;
    * any error returns false without a trace.
    */
   private boolean saveImageThumbnail(String filename, String originalImagePath, int maxWidth, int maxHeight) {
	   boolean success = false;
	   try{
		    File dirThumb = ctx.getDir(THUMBNAIL_DIR, Context.MODE_PRIVATE); 	
			FileOutputStream out;
			Bitmap imageBitmap = getThumbnailBitmap(originalImagePath, maxWidth, maxHeight);
			if(imageBitmap!=null) {
				out = new FileOutputStream(dirThumb.getAbsoluteFile() + File.separator + filename);
				imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out); 
				out.flush();
				out.close();
				
				success = true;
			}
		} catch (Exception e) { }
		return success;
	}
	
	private Bitmap getThumbnailBitmap(String originalImagePath, int maxWidth, int maxHeight) {
		
		Bitmap imageBitmap=null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so no pixel memory is spent before the
			// sample size is known.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(originalImagePath, options);

			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;
			int inSampleSize = 1;

			if (imageHeight > maxHeight || imageWidth > maxWidth) {

				final int halfHeight = Math.round((float) imageHeight / (float) maxHeight);
				final int halfWidth = Math.round((float) imageWidth / (float) maxWidth);

				// Takes the smaller rounded ratio, so the side closer to its limit decides and the
				// other may stay above its own; for example, 1280x720 against a 128-pixel limit
				// gives ratios 10 and 6 (5.625 rounded), so 6.
				inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
			}

			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			
			imageBitmap = BitmapFactory.decodeFile(originalImagePath, options);
		} catch (Exception e) {
	    } 
		
		return imageBitmap;
		
	}
}

/*
 * Shows a short toast and/or writes an info log line tagged with the context's class name, using a
 * placeholder text when the message is null.
 */
package pl.bramevex.smartzoo.common;

import android.content.Context;
import android.widget.Toast;

public class MessageUtility 
{
	public static void showMessage(Context ctx, String msg)
	{
		if(msg == null)
		{
			msg = "Null message!";
		}
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		android.util.Log.i(ctx.getClass().getName(), msg);
	}
	
	public static void showMessageInLog(Context ctx, String msg)
	{
		if(msg ==null)
		{
			msg = "Null message!";
		}
		android.util.Log.i(ctx.getClass().getName(), msg);
	}
}

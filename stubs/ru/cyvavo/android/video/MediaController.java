// Stands in for the ru.cyvavo video library's MediaController: hands everything on to android.widget.MediaController.
package ru.cyvavo.android.video;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}

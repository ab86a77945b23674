// Stands in for the ru.cyvavo video library's VideoView: hands everything on to android.widget.VideoView.
package ru.cyvavo.android.video;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

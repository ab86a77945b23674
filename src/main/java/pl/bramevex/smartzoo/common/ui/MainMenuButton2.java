/*
 * A Button subclass whose three constructors match the standard view constructors and all call
 * init, which has an empty body.
 */
package pl.bramevex.smartzoo.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MainMenuButton2 extends Button {

	public MainMenuButton2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MainMenuButton2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainMenuButton2(Context context) {
		super(context);
		init();
	}

	public void init() {

	}
}

/*
 * Builds fade and slide AnimationSets and attaches them to views through static helpers.
 * setAnimationOnObject is the entry point and acts only while the global useAnimation flag is on.
 * For the list-expand kind it builds the fade-and-slide set. It applies that set as a staggered
 * layout animation to a ViewGroup, or as a plain animation to any other View.
 */
package pl.bramevex.smartzoo.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class AnimationManager {
	/**
	 * This is a public mutable flag; setting it false turns setAnimationOnObject into a no-op for
	 * every kind.
	 */
	public static boolean useAnimation = true;

	public static final int LIST_VIEW_EXPAND_ANIMATION = 1;
	public static final int ALPHA = 2;
	
	public static void setAnimationOnObject(Object obj, int kindOfAnim, int time) {
		if(useAnimation) {
			switch (kindOfAnim) {
			case LIST_VIEW_EXPAND_ANIMATION:
				AnimationSet set = getListViewExpandAnimation(time);
				// ViewGroup must be tested before View because every ViewGroup is also a View; in
				// the other order the layout branch would never run.
				if(obj instanceof ViewGroup) {
					// A delay of 0.5 starts each child half an animation duration after the one
					// before it.
					LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
					((ViewGroup)obj).setLayoutAnimation(controller);
				} else if(obj instanceof View) {
					((View)obj).setAnimation(set);
				}		
				break;
			case ALPHA:
				
				break;	
			default:
				break;
			}
		}
		
	}
	
	/**
	 * The fade-in always lasts 50ms, while the slide down from one own-height above its place
	 * lasts time ms. The true argument makes both parts share one interpolator.
	 */
	public static AnimationSet getListViewExpandAnimation(int time) {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(time);
		set.addAnimation(animation);
		return set;
	}

	/**
	 * Only a fade-in lasting time ms is built, the same as getAlphaAnimation.
	 */
	public static AnimationSet getSlideLeftInAnimation(int time) {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(time);
		set.addAnimation(animation);

		return set;
	}
	
	public static AnimationSet getAlphaAnimation(int time) {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(time);
		set.addAnimation(animation);

		return set;
	}
}

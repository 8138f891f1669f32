package com.bravivo.android.idioms.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;

/**
 * Layout animation that staggers the picture views by their id rather than by their position in
 * the layout.
 */
public class LearnLayoutAnimationController extends LayoutAnimationController {
	/**
	 * Constructor to use when building an AnimationController from code.
	 * 
	 * @param animation
	 *            The animation to be played by child views of the grouped
	 *            view.
	 */
	public LearnLayoutAnimationController(Animation animation) {
		super(animation);
	}

	/**
	 * Constructor to use when building an AnimationController from code.
	 * 
	 * @param animation
	 *            The animation to be played by child views of the grouped
	 *            view.
	 * @param delay
	 *            The delay by which each child's animation must be offset.
	 */
	public LearnLayoutAnimationController(AnimationSet animation, float delay) {
		super(animation, delay);
	}

	@Override 
	protected long getDelayForView(View view) {
		long delay = 0;
		if (view.getId() == R.id.picture1) {
			delay = 0;
		} else if (view.getId() == R.id.picture2) {
			delay = 2000;
		} else
			delay = 0;
		return delay;
	}
}

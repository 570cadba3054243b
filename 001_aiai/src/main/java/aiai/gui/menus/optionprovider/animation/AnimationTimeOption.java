/*
 * Reuses AnimationOption's chooser with its own key, question and a fixed list of durations, so
 * picking a value stores the chosen Double under "endAnimationSecs".
 */
package aiai.gui.menus.optionprovider.animation;

import aiai.gui.animations.AnimationFactory;

/**
 * Sets how long the end-of-game animation lasts (Context "endAnimationSecs", seconds).
 */
public class AnimationTimeOption extends AnimationOption
{
	/**
	 * The offered lengths in seconds; the value used while the key is unset comes from
	 * AnimationFactory.
	 */
	private static final Double[] SECONDS = { 0.5, 1.0, 2.0, 3.0, 5.0, 10.0 };

	public AnimationTimeOption()
	{
		super("endAnimationSecs", "Length of the end-of-game animation (seconds)", SECONDS, AnimationFactory.DEFAULT_SECONDS);
	}

	@Override
	public String displayName()
	{
		return "End of Game Animation Time...";
	}
}

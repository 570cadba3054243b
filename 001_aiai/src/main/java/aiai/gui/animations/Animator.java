package aiai.gui.animations;

import java.awt.image.BufferedImage;

/**
 * One end-of-game animation, drawn frame by frame over the board.
 */
public interface Animator
{
	/**
	 * Draws the next frame.
	 *
	 * @param frame image the size of the board view to draw on
	 * @return false when the animation is over
	 */
	boolean step(BufferedImage frame);
}

package aiai.gui.dialogue.animation;

/**
 * A preview that changes a view one step per timer tick.
 */
public interface Animation
{
	/** Shows the next step. */
	void animate();
}

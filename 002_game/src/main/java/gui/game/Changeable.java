package gui.game;

/**
 * An action of the game dialog whose enabled state follows the game; the dialog calls updateState
 * on each after every change.
 */
public interface Changeable
{
	void updateState();
}

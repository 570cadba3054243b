package aiai.core.action;

/**
 * Line style used when an action is drawn.
 */
public enum ActionDisplayStyle {
	DEFAULT(true, false),
	PLAIN(false, false),
	DASHED(true, true);

	public final boolean isColoured;
	public final boolean isDashed;

	ActionDisplayStyle(boolean isColoured, boolean isDashed) {
		this.isColoured = isColoured;
		this.isDashed = isDashed;
	}
}

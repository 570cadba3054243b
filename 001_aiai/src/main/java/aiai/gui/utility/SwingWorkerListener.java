/*
 * Turns search progress callbacks into PropertyChangeEvents fired on a SwingWorker, keyed by the
 * constants below. The UCT and αβ messages live in static fields shared by every instance and are
 * merged into one HTML label whenever either changes; startWork and endWork clear both. With a
 * null worker no event is fired.
 */
package aiai.gui.utility;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.utility.WorkerListener;
import aiai.gui.sidebar.PvView;

import java.util.Arrays;

import javax.swing.SwingWorker;

public class SwingWorkerListener implements WorkerListener {

	public static final String KEY_UPPER_BOUND = "upperBound";
	public static final String KEY_CURRENT = "current";
	public static final String KEY_FEEL_GOOD = "feelGoodUCT";
	public static final String KEY_FEEL_GOOD_AB = "feelGoodAB";
	public static final String KEY_FINISH = "finish";
	public static final String KEY_UPPER_LIMIT = "upperLimit";
	public static final String KEY_LOWER_LIMIT = "lowerLimit";
	/**
	 * The last line handed to the PvView; being static, a repeated path from any listener is not
	 * redrawn.
	 */
	public static int[] lastLine = null;
	public static String uctText = "";
	public static String abText = "";
	private static final boolean debug = false;
	private final SwingWorker<String, String> _worker;
	/**
	 * Volatile because stop is called from a different thread than the search that polls
	 * isStopRequested.
	 */
	private volatile boolean isCancelled = false;

	public SwingWorkerListener(final SwingWorker<String, String> worker) {
		_worker = worker;
	}

	@Override
	public void startWork(final int endPoint) {
		uctText = "";
		abText = "";
		if (_worker != null) {
			_worker.firePropertyChange(KEY_UPPER_BOUND, null, endPoint);
		}
	}

	@Override
	public void reportProgress(final int stage) {
		if (_worker != null) {
			_worker.firePropertyChange(KEY_CURRENT, null, stage);
		}
	}

	@Override
	public void reportProgress(final String feelGoodMessage) {
		if (_worker != null) {
			// With a null worker even uctText is left unchanged.
			uctText = feelGoodMessage;
			_worker.firePropertyChange(KEY_FEEL_GOOD, null, new StringBuilder("<html>").append(uctText)
					.append(!(abText.isEmpty() || uctText.isEmpty()) ? "<br>" : "").append(abText).append("</html>").toString());
		}
	}

	@Override
	public void reportProgress(final String feelGoodMessage, final int[] path, final int count) {
		final StringBuilder builder = new StringBuilder();
		try {
			// Moves are applied to a deep copy so that describing the line never changes the live
			// game.
			final Domain dom = Context.getDomainWrapper().domain().deepCopy();

			if ((boolean) Context.get("ShowABFeedback", false) && !Arrays.equals(path, lastLine)) {
				lastLine = path.clone();
				final PvView visualiser = (PvView) Context.get("abSearchfeedback");
				if (visualiser != null) {
					visualiser.setPV(lastLine, dom);
				}
			}
			builder.append("αβ is thinking: ");
			builder.append(feelGoodMessage);
			builder.append(" ");
			String save = "";
			// The walk stops at the end of path, after count moves, at an index the domain has no
			// action for, or after a negative move, which is shown as "??".
			for (int i = 0; path != null && i < path.length && i < count && path[i] < dom.numActions(); i++) {
				final int move = path[i];
				switch (dom.getTurnType()) {
				case RANDOM:
					save = "random";
					break;
				default:
					save = move < 0 ? "??" : dom.actionDescription(move);
					break;
				}
				if (i < 3) {
					if (i > 0) {
						builder.append(" / ");
					}
					builder.append(save);
				}
				if (move < 0) {
					break;
				}
				dom.applyNthAction(move);
			}
			// Shows the first three moves and, for longer lines, the last one reached: count 5
			// with moves a to e gives "a / b / c / ... / e".
			if (count > 3) {
				builder.append(" / ... / ").append(save);
			}
			abText = builder.toString();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (_worker != null) {
			_worker.firePropertyChange(KEY_FEEL_GOOD, null,
					new StringBuilder("<html>").append(uctText).append(!(abText.isEmpty() || uctText.isEmpty()) ? "<br/>" : "").append(abText)
							.append("</html>").toString());
		}
	}

	@Override
	public boolean isStopRequested() {
		return isCancelled;
	}

	@Override
	public void endWork(final String feelGoodMessage) {
		uctText = "";
		abText = "";
		if (_worker != null) {
			_worker.firePropertyChange(KEY_FINISH, null, feelGoodMessage);
		}
	}

	@Override
	public void stop() {
		System.out.println("Cancelling search");
		isCancelled = true;
	}

}

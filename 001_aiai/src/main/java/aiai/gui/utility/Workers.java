/*
 * Runs actor work off the Swing event thread through SwingWorkers. BackgroundWorker ties a named
 * feedback pane to one BackgroundAction for its lifetime. moveInWorkerThread asks the side to
 * move's actor for a move and applies it on completion, while thinkInWorkerThread runs a search
 * only to refresh the view. Both attach the "statusBar" and "playerInfo" listeners from Context
 * before execute, so those listeners receive the worker's property change events.
 */
package aiai.gui.utility;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.Domain;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.sidebar.FeedbackAggregator;
import aiai.gui.sidebar.FeedbackPane;

import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

public class Workers {
	
	public static class BackgroundWorker extends SwingWorker<String, String>{

		private BackgroundAction backgroundAction;
		/**
		 * Registered as a property change listener in the constructor and removed from the
		 * aggregator in done.
		 */
		private final FeedbackPane listener;
		public BackgroundWorker(final String label) {
			listener = FeedbackAggregator.getFeedbackPane(label);
			addPropertyChangeListener(listener);
		}
		/**
		 * Must be set before execute, because doInBackground calls it without a null check.
		 */
		public void setBackgroundAction(final BackgroundAction bg){
			backgroundAction = bg;
		}
		
		@Override
		protected String doInBackground() {
			return backgroundAction.doAction(listener);
		}

		@Override
		protected void done() {
			FeedbackAggregator.removeFeedbackPane(listener);
		}

	}
	
	public static abstract class BackgroundAction{
		public abstract String doAction(final PropertyChangeListener listener);
	}
	
	public static BackgroundWorker getWorker(final String label){
		return new BackgroundWorker(label);
	}
	/**
	 * Does nothing when the side to move has no actor or a human one.
	 */
	public static void moveInWorkerThread() {

		final int toMove = Context.getDomainWrapper().domain().getOwner();
		final ActorInterface ai = ActorManager.aiForPlayer(toMove);
		if (ai != null && !ai.isHuman()) {
			final SwingWorker<String, String> t = new SwingWorker<String, String>() {
				// Captured when the worker is built, so time spent waiting to start counts toward
				// the pause.
				final long start = System.currentTimeMillis();
				final long duration = (int) Context.get("minimumPauseBetweenMovesMs", 100);

				@Override
				protected String doInBackground() throws Exception {
					final String move = ai.oneMove(this);
					final long elapsed = System.currentTimeMillis() - start;
					// Pads fast moves up to the minimum pause. A move found in 30 ms waits 70
					// ms. The sleep runs on the worker thread, and the AI counts as busy meanwhile,
					// so no other move is made before this one is applied.
					if (elapsed < duration) {
						final SwingWorkerListener pause = new SwingWorkerListener(this);
						ActorManager.startedSearch(pause);
						try {
							Thread.sleep(duration - elapsed);
						} finally {
							ActorManager.finishedSearch(pause);
						}
					}
					return move;
				}

				@Override
				protected void done() {
					try {
						final String move = get();
						DomainNotifier.applyAction(move, ai);
					} catch (final Exception e) {
						e.printStackTrace();
					}
					
				}
			};
			t.addPropertyChangeListener((PropertyChangeListener) Context.get("statusBar"));
			t.addPropertyChangeListener((PropertyChangeListener) Context.get("playerInfo"));
			t.execute();
		}
	}
	public static void thinkInWorkerThread() {

		final int toMove = Context.getDomainWrapper().domain().getOwner();
		final ActorInterface playerAi = ActorManager.aiForPlayer(toMove);

		// Falls back to the default actor when the side to move is human or has no actor; the move
		// the search returns is discarded.
		final ActorInterface ai = playerAi != null  && !playerAi.isHuman() ? playerAi : ActorManager.defaultActor();
		if (ai != null && !ai.isHuman()) {
			final SwingWorker<String, String> t = new SwingWorker<String, String>() {
				
				@Override
				protected String doInBackground() throws Exception {
					return ai.oneMove(this);
				}

				@Override
				protected void done() {
					try {
					final	Domain searchContext = Context.getDomainWrapper().domain().deepCopy();
						DisplayController.refreshView(searchContext, ai.getSearch(), "");
					} catch (final Exception e) {
						e.printStackTrace();
					}
					
				}
			};
			t.addPropertyChangeListener((PropertyChangeListener) Context.get("statusBar"));
			t.addPropertyChangeListener((PropertyChangeListener) Context.get("playerInfo"));
			t.execute();
		}
	}


}

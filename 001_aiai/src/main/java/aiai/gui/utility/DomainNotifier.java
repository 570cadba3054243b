/*
 * Applies one move to the shared game held by Context and then runs everything that follows it.
 * For an AI move, the actor's search tree may show the result is settled, and a pass or
 * resignation can replace the move. Context flags then decide whether forced or random follow-up
 * moves are auto-played. After that the display refreshes, a forced result may be checked, and the
 * game either ends or the next AI move goes to a worker thread. The stopEngaged flag is read once
 * at the start of each call and reset at the end.
 */
package aiai.gui.utility;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.Result;
import aiai.core.domain.TurnType;
import aiai.core.utility.FastMaths;
import aiai.gui.StatusBar;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;

import java.util.concurrent.ThreadLocalRandom;

import search.node.Node;

/**
 * The domain controller used by the Ai-Ai Gui.
 */
public final class DomainNotifier {
	/**
	 * Only static methods; never instantiated.
	 */
	private DomainNotifier() {
	}

	/**
	 * Apply an action to the current domain
	 * 
	 * @param recommendedAction action to apply (assumes legal)
	 * @param ai actor that generated this action (or null if not applicable)
	 */
	public static void applyAction(String recommendedAction, ActorInterface ai) {
		DomainWrapper dw = Context.getDomainWrapper();
		// Copy of the position before any move, later passed to refreshView with the actor's
		// search, whose root children are indexed against this pre-move position.
		Domain searchContext = dw.domain().deepCopy();
		overrideAndApplyAction(dw, ai, recommendedAction);
		// Handle any subsequent forced actions or random outcomes
		boolean stopEngaged = Context.get("stopEngaged", false);
		Domain dom = dw.domain();
		boolean doRandom = Context.get("autoMoveWhenRandom", false);
		boolean doForced = Context.get("autoMoveWhenForced", false);
		boolean doForcedPass = Context.get("autoMoveWhenForcedPass", false);

		// Parsed as (one legal action AND (autoMoveWhenForced OR (autoMoveWhenForcedPass AND that
		// action is a pass))) OR (autoMoveWhenRandom AND a random turn). For example, with only
		// autoMoveWhenForced on, index 0 keeps being applied while exactly one action is legal. A
		// stop pressed during this loop is not seen, because stopEngaged was read once above.
		while (!stopEngaged && !dom.isTerminal()
				&& (dom.numActions() == 1 && (doForced || (doForcedPass && ((ActionInstance) dom.generateActions().get(0)).isPass())) || (doRandom && dom.getTurnType() == TurnType.RANDOM))) {
			if (doRandom && dom.getTurnType() == TurnType.RANDOM) {
				// The random-turn case is tested first, so a random turn with one outcome is still
				// drawn by weight rather than by index 0.
				dw.applyAction(FastMaths.selectRandom(ThreadLocalRandom.current(), dom.randomActionWeights()));
			} else {
				dw.applyAction(0);
			}
		}

		DisplayController.refreshView(searchContext, (ai == null) ? null : ai.getSearch(), null);

		DisplayController.enableDisableControls();
		boolean doAutoAi = Context.get("autoMoveForAI", false);
		// Root of the acting AI's search, or null for human, null or search-less actors.
		Node n = ((ai != null) && (ai.getSearch() != null)) ? ai.getSearch().rawRootNode() : null;

		// Check for forced result
		if ((ai != null) && dw.canOfferToResign() && ActorManager.hasHumanPlayers()) {
			// Only reached for AI moves, when the wrapper allows a resignation offer and a human
			// is playing; n may still be null here.
			Terminator.checkForcedResult(dw, dom, n);
		}

		// Automatic AI moves start only when the game continues, no stop was requested and
		// autoMoveForAI is on.
		if (dw.isTerminal()) {
			DisplayController.markGameEnd();
		} else if ((!stopEngaged) && doAutoAi) {
			Workers.moveInWorkerThread();
		}

		// Cleared so that a stop request affects only this application and the next call starts
		// clean.
		Context.put("stopEngaged", Boolean.FALSE);
	}

	/**
	 * Plays the recommended move unless the AI's root node shows a settled outcome. A child mean
	 * value of exactly -1.0f counts as a certain loss and exactly 1.0f as a certain win. Without a
	 * usable search tree the move is applied unchanged.
	 */
	private static void overrideAndApplyAction(DomainWrapper dw, ActorInterface ai, String recommendedAction) {

		if ((ai == null) || ai.isHuman() || (ai.getSearch() == null) || (ai.getSearch().rawRootNode() == null)) {
			dw.applyAction(recommendedAction);
			return;
		}

		Node n = ai.getSearch().rawRootNode();
		
		boolean isDefeat = Context.get("passWhenHopeless", false) || Context.get("resignWhenHopeless", false);
		if (isDefeat) {
			// check whether the selected move leads to defeat
			isDefeat = false;
			// Position of the recommended move in the current action list, used as the child
			// index; a negative value skips the defeat check.
			int pidx = DomainUtils.actionIndex(dw.domain(), recommendedAction);
			if (pidx >= 0) {
				//Check the recommended move
				Node child = n.nthChild(pidx);
				if ((child != null) && (child.meanValue() == -1.0f)) {
					System.out.println("Detected inevitable loss for move " + recommendedAction + ": #" + pidx + ": " + child.conciseDescription(dw.domain().getOwner()));
					isDefeat = true;
				}
			}
			//if losing, check for search problems
			if (isDefeat) {
				Node[] children = n.children();
				// Defeat is confirmed only if every child is present and exactly -1.0f. For
				// children -1, -1 and 0.2 it becomes false, the search-error message prints, and
				// the recommended move is played.
				isDefeat = true;
				for (Node child: children) {
					isDefeat &= ((child != null) && (child.meanValue() == -1.0f));
				}
				if (!isDefeat) { System.out.println("### Search error detected - not all moves were solved, but AI selected known losing move " + recommendedAction + " ###"); }
			}
		}
		
		boolean isVictory = Context.get("passWhenInevitable",false);
		if (isVictory) {
			isVictory = false;
			// The win check looks only at the Pass child, not at the recommended move.
			int pidx = DomainUtils.actionIndex(dw.domain(), "Pass");
			if (pidx >= 0) {
				Node child = n.nthChild(pidx);
				if ((child != null) && (child.meanValue() == 1.0f)) {
					System.out.println("Detected inevitable win for move Pass: #" + pidx + ": " + n.conciseDescription(dw.domain().getOwner()));
					isVictory = true;
				}
			}
		}
		

		// Handle override cases
		if (isDefeat && dw.domain().canPass()) {
			// Override order is pass, then resign, then pass-on-win. A hopeless position where
			// passing is impossible resigns only if resignWhenHopeless is set; otherwise it falls
			// through to the later branches.
			System.out.println("Hopeless position for " + dw.domain().getOwnerName() + 
					" passing instead of " + recommendedAction + ".  Root position is " + 
					n.conciseDescription(dw.domain().getOwner()) + "\n" + n.valueDescription());
			StatusBar.setMessage("Pass (hopeless position for " + dw.domain().getOwnerName() + ")");
			dw.applyAction("Pass");
		} else if (isDefeat && Context.get("resignWhenHopeless", false)) {
			System.out.println("Hopeless position for " + dw.domain().getOwnerName() + 
					" resigning instead of " + recommendedAction + ".  Root position is " + n.conciseDescription(dw.domain().getOwner()) + "\n" + n.valueDescription());
			StatusBar.setMessage("Resign (hopeless position for " + dw.domain().getOwnerName() + ")");
			// Ends the game as a resignation by the side to move instead of applying any action.
			dw.endGame(Result.RESIGNED, dw.domain().getOwner(), "Hopeless position for " + dw.domain().getOwnerName());
		} else  if (isVictory && dw.domain().canPass()) {
			System.out.println("Inevitable victory for " + dw.domain().getOwnerName() + 
					" passing instead of " + recommendedAction);
			StatusBar.setMessage("Pass (inevitable victory for " + dw.domain().getOwnerName() + ")");
			dw.applyAction("Pass");
		} else {
			// apply the recommended action
			dw.applyAction(recommendedAction);
		}
	}
}

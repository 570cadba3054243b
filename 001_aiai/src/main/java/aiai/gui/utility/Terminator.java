package aiai.gui.utility;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.Result;
import aiai.gui.actor.ActorManager;

import javax.swing.JOptionPane;

import search.node.Node;

import springutils.GuiGlobals;

/**
 * Ends a game early once the AI's search has proved its result: the human to move is offered to
 * resign a lost game, or to accept the AI's resignation of a won one. One offer per game.
 */
public final class Terminator {
	private Terminator() {
	}

	/**
	 * @param dw the game, after the AI's move
	 * @param dom its position (the human to move)
	 * @param root the root of the AI's search (null if none); a mean value of exactly 1 is a proved
	 *        win and -1 a proved loss for the AI (the root's score owner)
	 */
	public static void checkForcedResult(DomainWrapper dw, Domain dom, Node root) {
		if (root == null || dom.isTerminal() || !dw.canOfferToResign())
			return;
		int ai = root.scoreOwner();
		int human = dom.getOwner();
		if (ai == human || !ActorManager.aiForPlayer(human).isHuman())
			return;

		float value = root.meanValue();
		if (value == 1.0f) {
			dw.logOfferMade();
			int answer = JOptionPane.showConfirmDialog(GuiGlobals.getDefaultDialogParent(),
					dom.getPlayerName(ai) + " has found a forced win.\nDo you resign?", "Forced result",
					JOptionPane.YES_NO_OPTION);
			if (answer == JOptionPane.YES_OPTION)
				dw.endGame(Result.RESIGNED, human, dom.getPlayerName(human) + " resigned a lost position");
		}
		else if (value == -1.0f) {
			dw.logOfferMade();
			int answer = JOptionPane.showConfirmDialog(GuiGlobals.getDefaultDialogParent(),
					dom.getPlayerName(ai) + " cannot avoid defeat and resigns.\nDo you accept the win?", "Forced result",
					JOptionPane.YES_NO_OPTION);
			if (answer == JOptionPane.YES_OPTION)
				dw.endGame(Result.RESIGNED, ai, dom.getPlayerName(ai) + " resigned a lost position");
		}
	}
}

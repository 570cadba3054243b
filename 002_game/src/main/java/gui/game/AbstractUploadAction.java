package gui.game;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.TurnType;
import aiai.core.web.WebResponse;

import java.awt.event.ActionEvent;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import remote.Identity;
import remote.ListType;
import remote.RemoteCalls;

/**
 * Sends the moves made since the last upload to the server. Random turns that follow them are
 * applied first, with the game's online random generator, so that both players see the same
 * outcome. What happens after a successful upload is left to the subclass.
 */
public abstract class AbstractUploadAction extends AbstractAction implements Changeable
{
	private static final long serialVersionUID = -4412904418383627390L;

	protected final ViewOrEditGameDlg parent;

	protected AbstractUploadAction(ViewOrEditGameDlg parent, Icon icon)
	{
		super("", icon);
		this.parent = parent;
	}

	protected abstract Icon disabledIcon();

	protected abstract Icon enabledIcon();

	protected abstract void successBehaviour();

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			DomainWrapper dw = parent.dw();
			applyPendingRandomTurns(dw);

			WebResponse r = RemoteCalls.uploadMoves(Identity.getUsername(), Identity.getPassword(), parent.game_instance_id,
					dw.fullMglDescription(true), dw.stateDescription(), dw.domain().getOwner(), dw.isTerminal());
			if (r.isSuccess())
			{
				parent.lastComittedMoveIndex = dw.historyCount();
				parent.to_move = dw.domain().getOwner();
				parent.refreshGameState();
				successBehaviour();
			}
			else
				RemoteCalls.showError("Upload", r);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			RemoteCalls.showException("Upload", ex);
		}
	}

	/**
	 * Applies random turns until a player has a choice or the game is over. The choice is drawn from
	 * the action weights with dw.randomForOnline(), which depends only on the game's runtime seed and
	 * the number of moves played.
	 */
	static void applyPendingRandomTurns(DomainWrapper dw)
	{
		while (!dw.isTerminal() && dw.domain().getTurnType() == TurnType.RANDOM)
		{
			Domain dom = dw.domain();
			double[] weights = dom.randomActionWeights();
			Random random = dw.randomForOnline();
			double total = 0;
			for (double w : weights)
				total += w;
			double pick = random.nextDouble() * total;
			int idx = 0;
			while (idx < weights.length - 1 && pick >= weights[idx])
			{
				pick -= weights[idx];
				idx++;
			}
			dw.applyAction(idx);
		}
	}

	/**
	 * Enabled for a current game, at the end of its history, when moves are waiting to be sent or
	 * the user is to move and a random turn is pending.
	 */
	@Override
	public void updateState()
	{
		DomainWrapper dw = parent.dw();
		boolean pending = parent.lastComittedMoveIndex < dw.historyCount();
		boolean randomDue = !dw.isTerminal() && dw.domain().getTurnType() == TurnType.RANDOM && parent.isMyTurn();
		boolean isEnabled = parent.listType == ListType.CURRENT && !dw.canRedo() && (pending || randomDue);
		setEnabled(isEnabled);
		putValue(SMALL_ICON, isEnabled ? enabledIcon() : disabledIcon());
	}
}

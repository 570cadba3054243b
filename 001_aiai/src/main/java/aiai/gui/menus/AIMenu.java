package aiai.gui.menus;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.Domain;
import aiai.gui.PlayerPositionManager;
import aiai.gui.actor.ActorInterface;
import aiai.gui.actor.ActorManager;
import aiai.gui.dialogue.AiSelectionDialog;
import aiai.gui.menus.optionprovider.analysis.RecommendAiOption;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import springutils.GuiGlobals;

/**
 * ================================================================================================
 * 
 * Desc: Menu for choosing who plays each side (human or AI) and which AI.
 * Rebuilt by updateAIs() whenever the game or the players change.
 * ================================================================================================
 */

public class AIMenu extends BaseMenu 
{
	private static JMenu menu = null;

	public static void createMenu( JMenuBar parent )
	{
		menu=new JMenu("AI");
		menu.setMnemonic(KeyEvent.VK_A);
		menu.getAccessibleContext().setAccessibleDescription("AI menu; choose the sides you play and the AI of the other sides.");
		parent.add(menu);

		updateAIs();
	}

	/** Rebuilds the menu for the current game and its players; nothing before the menu exists. */
	public static void updateAIs()
	{
		if (menu == null || Context.getDomainWrapper() == null)
			return;
		menu.removeAll();

		// Play positions: all human, all AI, or the user plays one side.
		PlayerPositionManager.addToMenu(menu);
		menu.addSeparator();

		// The actor of each side; choosing one opens the AI selection.
		Domain dom = Context.getDomainWrapper().domain();
		for (int p = 1; p <= dom.numAgents(); p++)
		{
			ActorInterface actor = ActorManager.aiForPlayer(p);
			JMenuItem item = new JMenuItem(dom.getPlayerName(p) + ": " + actorDescription(actor) + "...");
			item.addActionListener(chooseActor(p));
			menu.add(item);
		}

		boolean hasOptions=false;
		hasOptions|=new RecommendAiOption().addToMenu(menu);
		if (hasOptions)
			menu.insertSeparator(menu.getItemCount() - 1);
	}

	/** "Human", or the search's simple name with its thinking time. */
	private static String actorDescription(ActorInterface actor)
	{
		if (actor.isHuman())
			return "Human";
		Object secs = actor.getSearchConfig() == null ? null : actor.getSearchConfig().get("maxSearchSecs");
		return actor.getSearchClass().getSimpleName() + (secs == null ? "" : " (" + secs + "s)");
	}

	private static ActionListener chooseActor(final int player)
	{
		return new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (ActorManager.isBusy())
				{
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Ai Ai is busy thinking", "Busy",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				AiSelectionDialog dlg = new AiSelectionDialog(player, ActorManager.aiForPlayer(player), true);
				dlg.setVisible(true);
				if (dlg.updatedActor != null)
				{
					ActorManager.setActor(player, dlg.updatedActor);
					DisplayController.actorChanged();
				}
			}
		};
	}
}

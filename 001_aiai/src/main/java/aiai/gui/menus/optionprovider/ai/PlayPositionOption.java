package aiai.gui.menus.optionprovider.ai;

import aiai.Context;
import aiai.gui.PlayerPositionManager;
import aiai.gui.actor.ActorManager;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.utility.Listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * Radio item (group Context "playerPositionGroup") choosing who plays: the user plays the given
 * player and the AI every other; the choice is remembered as "playerPositionGroupSelection".
 */
public class PlayPositionOption extends CommonOptionProvider
{
	/** The player the user plays (1-based); -1 all human, 0 all AI (see Listeners.chooseSides). */
	protected final int side;

	public PlayPositionOption(int side)
	{
		this.side = side;
	}

	@Override
	public String displayName()
	{
		return "Play as player " + side;
	}

	@Override
	public char mnemonic()
	{
		return NO_MNEMONIC;
	}

	@Override
	public KeyStroke accelerator()
	{
		return null;
	}

	@Override
	public ActionListener toListener()
	{
		final ActionListener chooseSides = Listeners.chooseSides(side);
		return new ActionListener()
		{
			// Called with a null event when the selection is restored (ControlUtilities).
			@Override
			public void actionPerformed(ActionEvent e)
			{
				boolean busy = ActorManager.isBusy();
				chooseSides.actionPerformed(e);
				if (!busy)
					Context.put("playerPositionGroupSelection", displayName());
			}
		};
	}

	@Override
	public boolean addToMenu(JMenu menu)
	{
		if (!accessLevel().isAccessible())
			return false;
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(displayName());
		String tooltip = tooltip();
		if (tooltip != null)
			item.setToolTipText(tooltip);
		item.addActionListener(toListener());
		ButtonGroup group = Context.get("playerPositionGroup");
		if (group != null)
			group.add(item);
		PlayerPositionManager.register(side, item);
		menu.add(item);
		menuItem = item;
		return true;
	}
}

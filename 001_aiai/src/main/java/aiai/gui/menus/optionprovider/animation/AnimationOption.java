package aiai.gui.menus.optionprovider.animation;

import aiai.Context;
import aiai.gui.animations.AnimationFactory;
import aiai.gui.menus.optionprovider.CommonOptionProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import springutils.GuiGlobals;

/**
 * Chooses the animation shown when a game ends (Context "endAnimation"; "None" for none).
 */
public class AnimationOption extends CommonOptionProvider
{
	@Override
	public String displayName()
	{
		return "End of Game Animation...";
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
		return new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				String current = Context.get("endAnimation", AnimationFactory.DEFAULT_ANIMATION);
				Object choice = JOptionPane.showInputDialog(GuiGlobals.getDefaultDialogParent(), "Animation when a game ends",
						displayName(), JOptionPane.QUESTION_MESSAGE, null, AnimationFactory.ANIMATIONS, current);
				if (choice != null)
					Context.put("endAnimation", choice);
			}
		};
	}
}

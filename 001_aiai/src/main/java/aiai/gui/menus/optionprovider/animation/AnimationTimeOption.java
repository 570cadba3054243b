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
 * Sets how long the end-of-game animation lasts (Context "endAnimationSecs", seconds).
 */
public class AnimationTimeOption extends CommonOptionProvider
{
	private static final Double[] SECONDS = { 0.5, 1.0, 2.0, 3.0, 5.0, 10.0 };

	@Override
	public String displayName()
	{
		return "End of Game Animation Time...";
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
				Double current = Context.get("endAnimationSecs", AnimationFactory.DEFAULT_SECONDS);
				Object choice = JOptionPane.showInputDialog(GuiGlobals.getDefaultDialogParent(), "Length of the end-of-game animation (seconds)",
						displayName(), JOptionPane.QUESTION_MESSAGE, null, SECONDS, current);
				if (choice != null)
					Context.put("endAnimationSecs", choice);
			}
		};
	}
}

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
	/** The Context key of the setting */
	private final String key;
	/** The question the chooser asks */
	private final String question;
	/** The values offered */
	private final Object[] choices;
	/** The value while the key is unset */
	private final Object defaultValue;

	public AnimationOption()
	{
		this("endAnimation", "Animation when a game ends", AnimationFactory.ANIMATIONS, AnimationFactory.DEFAULT_ANIMATION);
	}

	/**
	 * An option choosing one of the given values for a Context setting.
	 */
	protected AnimationOption(String key, String question, Object[] choices, Object defaultValue)
	{
		this.key = key;
		this.question = question;
		this.choices = choices;
		this.defaultValue = defaultValue;
	}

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
				Object current = Context.get(key, defaultValue);
				Object choice = JOptionPane.showInputDialog(GuiGlobals.getDefaultDialogParent(), question,
						displayName(), JOptionPane.QUESTION_MESSAGE, null, choices, current);
				if (choice != null)
					Context.put(key, choice);
			}
		};
	}
}

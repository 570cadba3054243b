package aiai.gui.menus.optionprovider.ai;

import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.menus.optionprovider.ToggleOption;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import aiai.Context;
import springutils.GuiGlobals;

/**
 * Sets what the AI does once its search proves the result: pass or resign when the game is
 * lost, pass when the win is certain (the toggles PassWhenHopeless, ResignWhenHopeless and
 * PassWhenInevitable, which no menu shows; they hold for this run only).
 */
public class AiResignOption extends CommonOptionProvider
{
	private static final ToggleOption[] TOGGLES = { ToggleOption.PassWhenHopeless, ToggleOption.ResignWhenHopeless, ToggleOption.PassWhenInevitable };

	@Override
	public String displayName()
	{
		return "AI Pass/Resign...";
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
	public OptionAccessType accessLevel()
	{
		return OptionAccessType.ADVANCED;
	}

	@Override
	public ActionListener toListener()
	{
		return new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
				JCheckBox[] boxes = new JCheckBox[TOGGLES.length];
				for (int i = 0; i < TOGGLES.length; i++)
				{
					boxes[i] = new JCheckBox(TOGGLES[i].displayName(), TOGGLES[i].getValue());
					boxes[i].setToolTipText(TOGGLES[i].tooltip());
					panel.add(boxes[i]);
				}
				int answer = JOptionPane.showConfirmDialog(GuiGlobals.getDefaultDialogParent(), panel, displayName(),
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (answer != JOptionPane.OK_OPTION)
					return;
				for (int i = 0; i < TOGGLES.length; i++)
					Context.put(TOGGLES[i].keyName(), boxes[i].isSelected());
			}
		};
	}
}

/*
 * Builds the "Settings" menu, mnemonic S. Most items are ToggleOption static members, used as they
 * are rather than created with new; a few constructed options cover values such as AI thinking
 * time, animation and window size. The groups are board display, move and interaction display,
 * rules/history/search views, AI automation, animation, and application settings. Each group but
 * the last is followed by a separator only if at least one of its addToMenu calls returned true.
 */
package aiai.gui.menus;

import aiai.gui.menus.optionprovider.SelectRoleOption;
import aiai.gui.menus.optionprovider.SelectSizeOption;
import aiai.gui.menus.optionprovider.ToggleOption;
import aiai.gui.menus.optionprovider.VisualiserSettingsOption;
import aiai.gui.menus.optionprovider.ai.AiResignOption;
import aiai.gui.menus.optionprovider.ai.AiThinkingTimeOption;
import aiai.gui.menus.optionprovider.animation.AnimationOption;
import aiai.gui.menus.optionprovider.animation.AnimationTimeOption;
import aiai.gui.menus.optionprovider.file.FileListCountOption;

import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * ================================================================================================
 * 
 * Desc: Menu for user interaction for toggles and other GUI parameters.
 * ================================================================================================
 */

public class SettingsMenu extends BaseMenu 
{
	
	public static void createMenu( JMenuBar parent )
	{
	
		JMenu menu;
		
		menu=new JMenu("Settings");
		menu.setMnemonic(KeyEvent.VK_S);
		menu.getAccessibleContext().setAccessibleDescription("Settings menu; options to modify display of board, GUI, and other methods.");
		parent.add(menu);

		boolean hasOptions=false;
		// The blank line before ShowBoard only spaces the source. All eight board toggles, from
		// labels to FlipView, are one group sharing a single separator.
		hasOptions|=ToggleOption.ShowInnerBoardLabels.addToMenu(menu);
		hasOptions|=ToggleOption.ShowBoardLabels.addToMenu(menu);
		hasOptions|=ToggleOption.ShowAdjacencies.addToMenu(menu);
		hasOptions|=ToggleOption.ShowPlayerSides.addToMenu(menu);
		hasOptions|=ToggleOption.ShowHandicaps.addToMenu(menu);
		
		hasOptions|=ToggleOption.ShowBoard.addToMenu(menu);
		hasOptions|=ToggleOption.ShowGrid.addToMenu(menu);
		hasOptions|=ToggleOption.FlipView.addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		
		hasOptions=false;
		hasOptions|=ToggleOption.ShowHoverText.addToMenu(menu);
		hasOptions|=ToggleOption.ShowOrder.addToMenu(menu);
		hasOptions|=ToggleOption.ShowLast.addToMenu(menu);
		hasOptions|=ToggleOption.ShowAvailableFromPos.addToMenu(menu);
		hasOptions|=ToggleOption.ShowAvailable.addToMenu(menu);
		hasOptions|=ToggleOption.DragAndDrop.addToMenu(menu);
		if (hasOptions) menu.addSeparator();

		hasOptions=false;
		hasOptions|=ToggleOption.ShowRules.addToMenu(menu);
		hasOptions|=ToggleOption.ShowHistory.addToMenu(menu);
		hasOptions|=ToggleOption.ShowSearchTable.addToMenu(menu);
		hasOptions|=ToggleOption.ShowSearchTree.addToMenu(menu);
		hasOptions|=ToggleOption.ShowABFeedback.addToMenu(menu);
		if (hasOptions) menu.addSeparator();

		hasOptions=false;
		// Constructed AI options and AI toggles share this group, so one separator follows if any
		// of these six returned true.
		hasOptions|=new AiThinkingTimeOption().addToMenu(menu);
		hasOptions|=new AiResignOption().addToMenu(menu);
		hasOptions|=ToggleOption.AutoAiMove.addToMenu(menu);
		hasOptions|=ToggleOption.AutoForcedMove.addToMenu(menu);
		hasOptions|=ToggleOption.AutoForcedPass.addToMenu(menu);
		hasOptions|=ToggleOption.AutoRandom.addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		
		hasOptions=false;
		hasOptions|=new AnimationOption().addToMenu(menu);
		hasOptions|=new AnimationTimeOption().addToMenu(menu);
		if (hasOptions) menu.addSeparator();
		
		hasOptions=false;
		// The last group has no separator check, so the menu does not end with a divider.
		hasOptions|=ToggleOption.SaveConfigOnExit.addToMenu(menu);
		hasOptions|=new SelectSizeOption().addToMenu(menu);
		hasOptions|=new SelectRoleOption().addToMenu(menu);
		hasOptions|=new FileListCountOption().addToMenu(menu);
		hasOptions|=new VisualiserSettingsOption().addToMenu(menu);

	}
}

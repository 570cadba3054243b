/*
 * Toolbar action that opens a rules dialog showing the game's metadata rendered as HTML; it is
 * always enabled.
 */
package gui.game;

import aiai.core.graphics.GlyphImages;
import aiai.core.graphics.IconDecorations;
import aiai.core.graphics.ScaleFactor;

import gui.RulesDlg;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class RulesAction extends AbstractAction implements Changeable
{
	private static final long serialVersionUID = -3539081899122675909L;

	private final ViewOrEditGameDlg parent;

	private static final Icon disabledIcon = GlyphImages.RULES.toIcon(ScaleFactor.NORMAL, IconDecorations.LOWLIGHT);
	private static final Icon enabledIcon = GlyphImages.RULES.toIcon(ScaleFactor.NORMAL, IconDecorations.NONE);
	
	public RulesAction(ViewOrEditGameDlg parent)
	{
		super("",enabledIcon);
		this.parent = parent;
		putValue(SHORT_DESCRIPTION,"Show Rules");
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{			
		try
		{
			// The HTML is rebuilt on each click from the dialog's current game, so it matches
			// whatever game is shown.
			String thisShouldWrap = parent.dw().metadataAsHtml(600, 1.0, true);
			RulesDlg dlg = new RulesDlg(thisShouldWrap);
			dlg.setVisible(true);
		}
		catch ( Exception e1 )
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Always enabled whatever the game's state, unlike the other game actions.
	 */
	public void updateState()
	{
		setEnabled(true);
		putValue(SMALL_ICON,enabledIcon);
	}
}

package aiai.gui;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.gui.utility.Scaling;

import java.awt.Desktop;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

/**
 * Read-only HTML view of a game's rules and description; links open in the browser.
 */
public class RulesPane extends JEditorPane
{
	private static final long serialVersionUID = 1L;

	/** Shows the rules of the current game. */
	public RulesPane()
	{
		this(null);
		refreshRules();
	}

	/** Shows the given HTML. */
	public RulesPane(String html)
	{
		setContentType("text/html");
		setEditable(false);
		addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
			{
				try
				{
					Desktop.getDesktop().browse(e.getURL().toURI());
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		if (html != null)
			updateRules(html);
	}

	/** Shows the rules of the current game, as wide as the pane (or the side bar). */
	public void refreshRules()
	{
		DomainWrapper dw = Context.getDomainWrapper();
		if (dw == null)
			return;
		int width = getWidth() > 0 ? getWidth() : getParent() != null && getParent().getWidth() > 0 ? getParent().getWidth() : Scaling.scale(300);
		updateRules(dw.metadataAsHtml(Math.max(100, width - 20), Scaling.scaleFactor()));
	}

	public void updateRules(String html)
	{
		setText(html);
		setCaretPosition(0);
	}
}

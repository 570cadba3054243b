package aiai.gui.menus.optionprovider;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;
import aiai.gui.DomainView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import springutils.GuiGlobals;

/**
 * Base of the options that start a game in which each player picks a power (Santorini,
 * Jotunheim). The game is loaded from its .mgl file by name, with numPlayers and
 * experimentalPowers set; the players then choose their powers (choosePowers, by default in the
 * game's parameters dialog).
 */
public abstract class PowerGameOption extends CommonOptionProvider
{
	private final String gameName;
	private final String relativeFile;
	private final int numPlayers;
	private final boolean experimental;

	/**
	 * @param gameName Name shown in the menu
	 * @param relativeFile The game's file under the app folder, e.g. "mgl/Santorini/Santorini.mgl"
	 * @param numPlayers Number of players
	 * @param experimental Whether experimental powers are offered
	 */
	protected PowerGameOption(String gameName, String relativeFile, int numPlayers, boolean experimental)
	{
		this.gameName = gameName;
		this.relativeFile = relativeFile;
		this.numPlayers = numPlayers;
		this.experimental = experimental;
	}

	@Override
	public String displayName()
	{
		return "Start " + gameName + " game (" + numPlayers + " players" + (experimental ? ", experimental powers" : "") + ")...";
	}

	@Override
	public char mnemonic()
	{
		return 0;
	}

	@Override
	public KeyStroke accelerator()
	{
		return null;
	}

	/**
	 * Lets the players choose their powers before the game starts.
	 *
	 * @return One power per player; an empty array if the user cancelled; null (this default) to
	 *         ask for them in the game's parameters dialog instead
	 */
	protected String[] choosePowers(int numPlayers, boolean experimental)
	{
		return null;
	}

	@Override
	public ActionListener toListener()
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					File file = new File(FileUtils.getAppLocation(), relativeFile);
					if (!file.exists())
					{
						JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), gameName + " is not installed (" + relativeFile + ").");
						return;
					}
					Map<String, Object> config = JSONUtilities.deepCopy(DomainWrapper.defaultForTesting(file.getPath()).domConfig());
					if (!JSONUtilities.setParameter(config, "numPlayers", numPlayers))
						config.put("numPlayers", numPlayers);
					config.put("experimentalPowers", experimental);
					String[] powers = choosePowers(numPlayers, experimental);
					if (powers != null && powers.length == 0)
						return;
					if (powers != null)
					{
						// Applied as the parameter values, so that they are saved with the game.
						Map<String, Object> chosen = new HashMap<>();
						chosen.put("numPlayers", numPlayers);
						chosen.put("experimentalPowers", experimental);
						for (int p = 0; p < powers.length; p++)
							chosen.put("power" + (p + 1), powers[p]);
						config.put("savedParameterValues", chosen);
					}
					DomainWrapper dw = new DomainWrapper(config, FileUtils.relativeFilename(file.getPath()), powers != null, -1, -1, null, powers == null);
					DisplayController.changeDomainWrapper(dw);
					DomainView dv = (DomainView) Context.get("domainView");
					dv.forceRedraw();
					DisplayController.refreshView(null);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(), "Could not start " + gameName + " game: " + ex.getMessage());
				}
				DisplayController.refreshViewAndDomain(null);
			}
		};
	}
}

package aiai.analysis.game.santorini;

import aiai.core.graphics.AgentColour;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

/**
 * The god powers of Santorini: which there are, which combinations play well, a default choice
 * drawn from the recorded power rankings, and their images. The game (game.santorini.Santorini)
 * implements exactly the powers listed here.
 */
public final class SantoriniHelper
{
	/** Set of the powers of the published game. */
	public static final String PUBLISHED = "PUBLISHED";
	/** Set of the powers still under trial; offered only when experimental powers are shown. */
	public static final String EXPERIMENTAL = "EXPERIMENTAL";

	/** No power; always the first entry of a power list. */
	public static final String MORTAL = "Mortal";
	public static final String APOLLO = "Apollo";
	public static final String ATHENA = "Athena";
	public static final String ATLAS = "Atlas";
	public static final String DEMETER = "Demeter";
	public static final String HEPHAESTUS = "Hephaestus";
	public static final String MINOTAUR = "Minotaur";
	public static final String PAN = "Pan";
	public static final String HYPNUS = "Hypnus";

	/**
	 * Name, set, most players, effect. The effects are those the game implements.
	 */
	private static final String[][] POWERS = {
		{ MORTAL, PUBLISHED, "3", "No power." },
		{ APOLLO, PUBLISHED, "3", "Your worker may move into an opponent worker's space, forcing that worker into the space yours just vacated." },
		{ ATHENA, PUBLISHED, "3", "If one of your workers moved up on your last turn, opponent workers cannot move up this turn." },
		{ ATLAS, PUBLISHED, "3", "Your worker may build a dome at any level." },
		{ DEMETER, PUBLISHED, "3", "Your worker may build one additional time, but not on the same space." },
		{ HEPHAESTUS, PUBLISHED, "3", "Your worker may build one additional block (not a dome) on top of your first block." },
		{ MINOTAUR, PUBLISHED, "3", "Your worker may move into an opponent worker's space if that worker can be pushed one space straight on into an unoccupied space (any level)." },
		{ PAN, PUBLISHED, "3", "You also win if your worker moves down two or more levels." },
		{ HYPNUS, EXPERIMENTAL, "2", "If one of your opponent's workers is higher than the other, it may not move." },
	};

	/**
	 * Recorded rankings (power name -> {"points", "games"}), written by the power ranking options
	 * (aiai.analysis.PowerRankings).
	 */
	public static final String STATS_FILE = "analysis/rankings/Santorini.json";

	private static final String IMAGE_FOLDER = "/res/drawable/santorini/";

	private SantoriniHelper()
	{
	}

	/**
	 * @param numPlayers Number of players (powers for fewer players are left out)
	 * @param experimental Whether the experimental powers are added
	 * @param set The set of powers, e.g. PUBLISHED
	 * @return The power names, "Mortal" (no power) first
	 */
	public static String[] powerList(int numPlayers, boolean experimental, String set)
	{
		List<String> names = new ArrayList<>();
		for (String[] power : POWERS)
			if ((power[1].equals(set) || (experimental && power[1].equals(EXPERIMENTAL))) && Integer.parseInt(power[2]) >= numPlayers)
				names.add(power[0]);
		return names.toArray(new String[0]);
	}

	/**
	 * @return The effect of the power, or null for an unknown name
	 */
	public static String description(String power)
	{
		for (String[] p : POWERS)
			if (p[0].equals(power))
				return p[3];
		return null;
	}

	/**
	 * @param powers One power per player
	 * @return Why the combination does not play well, one reason a line; empty if it does
	 */
	public static String validateCombination(String[] powers)
	{
		StringBuilder reasons = new StringBuilder();
		Set<String> seen = new HashSet<>();
		for (String power : powers)
		{
			if (description(power) == null)
				reasons.append(power).append(" is not a known power.\n");
			else if (!MORTAL.equals(power) && !seen.add(power))
				reasons.append(power).append(" is chosen by more than one player.\n");
			else if (HYPNUS.equals(power) && powers.length > 2)
				reasons.append(power).append(" is only for two-player games.\n");
		}
		return reasons.toString();
	}

	/**
	 * Draws a power for each of two players, each power weighted by its score (points per game) in
	 * the recorded rankings (STATS_FILE); powers not yet ranked weigh as much as the mean ranked one, and with
	 * no rankings recorded every power is equally likely. "Mortal" is not drawn.
	 *
	 * @param experimental Whether experimental powers may be drawn
	 * @param set The set of powers, e.g. PUBLISHED
	 * @return Two powers that combine well
	 */
	public static String[] chooseFromStats(boolean experimental, String set)
	{
		String[] all = powerList(2, experimental, set);
		List<String> powers = new ArrayList<>();
		for (String p : all)
			if (!MORTAL.equals(p))
				powers.add(p);
		double[] weights = weights(powers, recordedScores());
		List<Double> left = new ArrayList<>();
		for (double w : weights)
			left.add(w);
		String[] chosen = new String[2];
		for (int p = 0; p < chosen.length; p++)
		{
			// drawn without replacement, as a power may not be chosen twice
			int i = draw(left);
			chosen[p] = powers.remove(i);
			left.remove(i);
		}
		return chosen;
	}

	/**
	 * @return The recorded results of each ranked power; empty if no rankings were recorded
	 */
	public static Map<String, Object> recordedScores()
	{
		File file = new File(FileUtils.getAppLocation(), STATS_FILE);
		if (file.exists())
		{
			try
			{
				return JSONUtilities.stringToMap(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
			catch (Exception e)
			{
				System.out.println("Cannot read " + file + ": " + e.getMessage());
			}
		}
		return new HashMap<>();
	}

	private static double[] weights(List<String> powers, Map<String, Object> scores)
	{
		double[] weights = new double[powers.size()];
		double total = 0;
		int known = 0;
		for (int i = 0; i < weights.length; i++)
		{
			Object result = scores.get(powers.get(i));
			double games = JSONUtilities.findDouble(result, "games", 0);
			weights[i] = games > 0 ? Math.max(JSONUtilities.findDouble(result, "points", 0), 0) / games : -1;
			if (weights[i] >= 0)
			{
				total += weights[i];
				known++;
			}
		}
		double mean = known == 0 || total == 0 ? 1 : total / known;
		for (int i = 0; i < weights.length; i++)
			if (weights[i] < 0 || total == 0)
				weights[i] = mean;
		return weights;
	}

	/**
	 * @return An index drawn with the given weights; evenly if they are all 0
	 */
	private static int draw(List<Double> weights)
	{
		double total = 0;
		for (double w : weights)
			total += w;
		if (total <= 0)
			return ThreadLocalRandom.current().nextInt(weights.size());
		double r = ThreadLocalRandom.current().nextDouble() * total;
		for (int i = 0; i < weights.size(); i++)
		{
			r -= weights.get(i);
			if (r < 0)
				return i;
		}
		return weights.size() - 1;
	}

	/**
	 * @param power Power name
	 * @param player 1-based player number; the image is framed in that player's colour
	 * @return The power's card image
	 */
	public static Image powerImage(String power, int player)
	{
		BufferedImage card = null;
		try (InputStream in = SantoriniHelper.class.getResourceAsStream(IMAGE_FOLDER + power + ".png"))
		{
			if (in != null)
				card = ImageIO.read(in);
		}
		catch (Exception e)
		{
			System.out.println("Cannot read the image of " + power + ": " + e.getMessage());
		}
		int w = card == null ? 64 : card.getWidth(), h = card == null ? 64 : card.getHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		if (card != null)
			g.drawImage(card, 0, 0, null);
		g.setColor(AgentColour.forIndex(player).pieceColour);
		g.setStroke(new BasicStroke(4));
		g.drawRect(2, 2, w - 4, h - 4);
		g.setColor(Color.DARK_GRAY);
		g.setStroke(new BasicStroke(1));
		g.drawRect(0, 0, w - 1, h - 1);
		g.dispose();
		return image;
	}
}

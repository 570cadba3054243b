/*
 * Plays one game from a fresh domain instance, at each position searching every legal move with
 * its own GUCT search and scoring it from the mover's side, then follows the best move to the next
 * position. For each position it counts the moves, the moves within the given spread of the best,
 * the moves scoring above zero and, where every move is solved, the moves tied with the best.
 * `test` drives this loop and then calls `saveHistogram`, which trims the series to the game
 * length and draws them with `simpleHistogram` into a PNG. It returns an HTML report that holds
 * the chart and a table.
 */
package aiai.analysis.statistics;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.utility.FileUtils;
import aiai.core.utility.WorkerListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import search.GUCT;
import search.node.SolvingNode;

/**
 * Test a domain by searching ALL moves at root and generating branching factor,
 * along with how many moves are sensible.
 */
public final class BranchingStats
{
	/**
	 * Holds only static methods, so no instances are made.
	 */
	private BranchingStats()
	{
	}

	/**
	 * Caps the plies analysed and sizes every per-move array; the game loop stops once the history
	 * count reaches it.
	 */
	private final static int MAX_GAME_LEN = 1000;

	/**
	 * Indexed by row of `vals`, in the order `saveHistogram` builds it: branching, smart, good,
	 * solved.
	 */
	private final static Color[] COLOURS = new Color[] { Colours.PURPLE.getColour(), Colours.RED.getColour(), Colours.GREEN.getColour(),
			Colours.GOLD.getColour() };

	/**
	 * Fills one column per move in the owner's colour, labels zero and the maximum, and draws one
	 * line per row of `vals`, all scaled to the largest value in the first row.
	 */
	private static BufferedImage simpleHistogram(int w, int h, String[] ownerNames, int[] owner, int[][] vals)
	{
		// The margin is one hundredth of the width, so w=1200 gives m=12.
		int m = w / 100;

		int length = vals[0].length;

		// Integer division can make the image narrower than w; with w=1200, m=12 and 50 moves,
		// colWidth=1176/50=23, so the width is 1150 and the image is 1174 wide.
		int colWidth = (w - m - m) / length;
		int width = colWidth * length;

		int height = h - m - m;

		BufferedImage bi = new BufferedImage(width + m + m, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bi.createGraphics();
		g2d.setColor(Colours.SILVER.getColour());
		g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());

		int max = 0;
		for (int midx = 0; midx < length; midx++)
		{
			max = Math.max(max, vals[0][midx]);
		}

		for (int midx = 0; midx < length; midx++)
		{
			// `x` is the right edge of column midx, so the fill starts at x - colWidth.
			int x = m + colWidth * midx + colWidth;
			g2d.setColor(Colours.inferPlayerColour(owner[midx], ownerNames[midx]).getColour());
			g2d.fillRect(x - colWidth, m, colWidth, h - m - m);
		}

		// Labels are rendered at twice the margin and trimmed, then centred vertically on the zero
		// line and the top line.
		BufferedImage zero = ImageProcessing.trim(FontUtilities.createTextImage("0", 0.7, Color.BLACK, m * 2, m * 2));
		BufferedImage top = ImageProcessing.trim(FontUtilities.createTextImage("" + max, 0.7, Color.BLACK, m * 2, m * 2));

		g2d.drawImage(zero, 0, h - m - zero.getHeight() / 2, null);
		g2d.drawImage(top, 0, m - top.getHeight() / 2, null);

		// Draw the graphs
		g2d.setStroke(new BasicStroke(4));

		for (int i = 0; i < vals.length; i++)
		{
			Path2D p = new Path2D.Double();

			boolean isEmpty = true;

			for (int midx = 0; midx < length; midx++)
			{
				// Each point sits at its column centre, and y maps 0 to h-m and max to m; with
				// h=300, m=12, max=40 and a value of 10, y=288-276*10/40=219.
				int x = m + colWidth * midx + colWidth / 2;
				int y = h - m - height * vals[i][midx] / max;
				// Negative values, such as the -1 that marks an unsolved position, add no point;
				// the next drawn point joins the path with a line across the gap.
				if (vals[i][midx] >= 0)
				{
					if (isEmpty)
					{
						p.moveTo(x, y);
						isEmpty = false;
					}
					else
					{
						p.lineTo(x, y);
					}
				}
			}

			g2d.setColor(COLOURS[i]);
			g2d.draw(p);
		}

		g2d.dispose();

		return bi;
	}

	/**
	 * Copies the first `len` entries of each series so the chart covers only the moves played.
	 */
	private static File saveHistogram(int len, String[] ownerNames, int[] owner, int[] v1, int[] v2, int[] v3, int[] v4) throws IOException
	{
		int[][] vals = new int[][] { Arrays.copyOf(v1, len), Arrays.copyOf(v2, len), Arrays.copyOf(v3, len), Arrays.copyOf(v4, len) };

		BufferedImage bi = simpleHistogram(1200, 300, ownerNames, owner, vals);

		String baseFolder = FileUtils.getAppLocation();
		File base = new File(baseFolder);
		File folder = new File(base, "analysis/temp/");
		if (!folder.exists())
		{
			folder.mkdirs();
		}

		// The millisecond timestamp gives each run its own file; only its name goes into the
		// report's img tag.
		File imgFile = new File(folder, "branch_" + System.currentTimeMillis() + ".png");
		ImageIO.write(bi, "png", imgFile);
		return imgFile;
	}

	/**
	 * The listener is told to expect MAX_GAME_LEN units of work, and progress is reported as the
	 * index of the current move.
	 */
	public static final String test(DomainWrapper dw, WorkerListener listener, double searchTime, double spread) throws Exception
	{
		StringBuilder sb = new StringBuilder();

		listener.startWork(MAX_GAME_LEN);

		sb.append("<HTML><BODY>");
		sb.append("<header><title>Branching Statistics for ").append(dw.domain().name()).append("</title></header>");
		sb.append("<H1>Branching Statistics for ").append(dw.domain().name()).append("</H1>");
		sb.append("<p>Search time: ").append(searchTime).append("s/move</p>");
		sb.append("<p>Spread: ").append(spread).append(" SDs of best move</p>");

		int[] branches = new int[MAX_GAME_LEN];
		int[] smart = new int[MAX_GAME_LEN];
		int[] solved = new int[MAX_GAME_LEN];
		int[] good = new int[MAX_GAME_LEN];
		int[] owner = new int[MAX_GAME_LEN];
		double[] topScore = new double[MAX_GAME_LEN];
		double[] sds = new double[MAX_GAME_LEN];
		String[] ownerName = new String[MAX_GAME_LEN];

		// Every per-move array is indexed by `dom.historyCount()` at the position being analysed.
		Domain dom = dw.newInstance();

		while (!dom.isTerminal() && dom.historyCount() < MAX_GAME_LEN)
		{
			int numActions = dom.numActions();
			boolean[] isSolved = new boolean[numActions];

			double[] scores = new double[numActions];

			double sum = 0, sumsq = 0;
			// Starts below -1, the loss score the report describes, so the first scored move
			// becomes the best.
			double bestResult = -2;
			int best = -1;
			int solvedCount = 0;

			for (int n = 0; n < numActions; n++)
			{
				double score;

				// Each move is tried on a deep copy, which leaves `dom` at the current position
				// for the next move.
				Domain domCopy = dom.deepCopy();
				domCopy.applyNthAction(n);

				if (!domCopy.isTerminal())
				{
					GUCT search = new GUCT();
					search.initForAnalysis(-1, searchTime);
					String action = search.search(null, domCopy, null);
					// The chosen action string is mapped back to an index in the position after
					// move n.
					int bestN = DomainUtils.actionIndex(domCopy, action);

					if (bestN < 0 || bestN >= numActions)
					{
						// When does this happen?!!
						System.out.println("Can't find move " + action + " at move " + dom.historyCount());
						continue;
					}

					SolvingNode node = search.rawRootNode().nthChild(bestN);

					if (node.isKnown())
					{
						// A proven result is read from the perspective of the player to move in
						// `dom`.
						score = node.knownScore(dom.getOwner());
						isSolved[n] = true;
						solvedCount++;
					}
					else
					{
						// The mean is held for `scoreOwner`, so it is negated when that player is
						// not the current mover.
						score = node.scoreOwner() == dom.getOwner() ? node.meanValue() : -node.meanValue();
					}
				}
				else
				{
					// Take the result of this move.
					score = domCopy.mcScore(dom.getOwner());
					// A move that ends the game has an exact result, so it counts as solved.
					isSolved[n] = true;
					solvedCount++;
				}

				sum += score;
				sumsq += score * score;

				scores[n] = score;

				// The strict comparison keeps the earliest of several equally scored moves.
				if (score > bestResult)
				{
					bestResult = Math.max(bestResult, score);
					best = n;
				}
			}

			// Population standard deviation via E[x²]-E[x]²; for the scores 1 and -1, the mean is
			// 0, meansq is 1 and sd is 1.
			double mean = sum / numActions;
			double meansq = sumsq / numActions;
			double sd = Math.sqrt(meansq - mean * mean);

			// For example, best 0.8, sd 0.5 and spread 1 give a threshold of 0.3.
			double low = bestResult - sd * spread;
			int idx = dom.historyCount();

			branches[idx] = numActions;
			owner[idx] = dom.getOwner();
			ownerName[idx] = dom.getOwnerName();

			topScore[idx] = bestResult;
			sds[idx] = sd;

			if (solvedCount < numActions)
			{
				// The -1 marks a position that is not fully solved; it shows as ??? in the table
				// and is left out of the chart line.
				solved[idx] = -1;
			}
			for (int n = 0; n < numActions; n++)
			{
				if (scores[n] >= low)
				{
					smart[idx]++;
				}

				if (scores[n] > 0)
				{
					good[idx]++;
				}

				// Only when every move is solved are the moves tied with the best counted as
				// optimal.
				if (solvedCount == numActions && scores[n] == bestResult)
				{
					solved[idx]++;
				}
			}

			// The game follows the best move, so the next pass analyses the position it reaches.
			dom.applyNthAction(best);
			listener.reportProgress(idx);
		}

		sb.append("<h2>Pretty version</h2>");

		//
		// Save the chart
		//
		File imgFile = saveHistogram(dom.historyCount(), ownerName, owner, branches, smart, good, solved);
		sb.append("<img src=\"").append(imgFile.getName()).append("\">");

		sb.append("<dl>");
		sb.append("<dt>Purple</dt><dd>Branching factor</dd>");
		sb.append("<dt>Red</dt><dd>Moves within ").append(spread).append(" SD of best move</dd>");
		sb.append("<dt>Green</dt><dd>Moves evaluating better than draw</dd>");
		sb.append("<dt>Gold</dt><dd>Solved, optimal moves</dd>");
		sb.append("</dl>");

		sb.append("<H1>Raw data</H1>");

		sb.append("<table>");
		sb.append("<tr>");
		sb.append("<th>Move</th>");
		sb.append("<th>Player</th>");
		sb.append("<th>Action count</th>");
		sb.append("<th>Best actions</th>");
		sb.append("<th>Good actions</th>");
		sb.append("<th>Solved actions</th>");
		sb.append("<th>Score</th>");
		sb.append("<th>SD</th>");
		sb.append("</tr>");

		// One table row is written for each move played.
		for (int n = 0; n < dom.historyCount(); n++)
		{
			sb.append("<tr>").append("<td>").append(n).append("</td>").append("<td>").append(ownerName[n]).append("</td>").append("<td>").append(branches[n]).append("</td>")
					.append("<td>").append(smart[n]).append("</td>").append("<td>").append(good[n]).append("</td>").append("<td>")
					.append(solved[n] > 0 ? solved[n] : "???").append("</td>").append("<td>").append(Definitions.twodp.format(topScore[n])).append("</td>")
					.append("<td>").append(Definitions.twodp.format(sds[n])).append("</td>").append("</tr>");
		}

		sb.append("</table>");

		sb.append("<dl>");
		sb.append("<dt>Best actions</dt><dd>Within spread 1SD of best move</dd>");
		sb.append("<dt>Good actions</dt><dd>Moves evaluating to better than a draw</dd>");
		sb.append("<dt>Solved actions</dt><dd>If tree is solved; number of moves evaluating to the nash equilibrium, ??? otherwise.</dd>");
		sb.append("<dt>Score</dt><dd>Score relative to player, 1=win, -1=loss.</dd>");
		sb.append("<dt>SD</dt><dd>Standard deviation of scores</dd>");
		sb.append("</dl>");

		listener.endWork("");

		sb.append("</BODY></HTML>");

		listener.endWork("");

		return sb.toString();
	}
}

/*
 * Runs a tournament of games between teams and plots each team's running score, with confidence
 * bands, in a Swing panel. The constructors build one Team per search or domain, read settings
 * from a parameter map and create an ArenaResults sized teams by trials. showTests opens a window,
 * then plays numTrials games on a ForkJoinPool; each game logs its stats and its result into the
 * shared ArenaResults, whose update methods are synchronized, then asks for a repaint.
 * paintComponent reads the snapshots held in ArenaResults to draw the background, axes, labels,
 * bands, points and key.
 */
package aiai.analysis.arena;

import aiai.analysis.Play;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.FontUtilities;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;
import aiai.core.utility.FastRandom;
import aiai.core.utility.json.JSONUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import search.Search;
import search.book.openings.OpeningTable;

import springutils.GuiGlobals;

/**
 * View and controller for the arena tournament engine.
 * 
 * <p>Position 0 is the party with the first action.
 */
public class ArenaView extends JPanel
{
	private static final String BEST_OPENING_MOVE = "bestOpeningMove";
	public static final String REFERENCE_AI = "referenceAI";
	public static final String CONFIDENCE_DUMMY_GAMES = "confidenceDummyGames";
	public static final String RANDOM_MOVES_AT_START = "randomMovesAtStart";
	public static final String NUM_THREADS = "numThreads";
	public static final String NUM_TRIALS = "numTrials";
	private static final long serialVersionUID = -1L;
	private static final int INSET = 60;
	private static final int DIAMETER = 4;
	private static final Color bg = Color.WHITE;

	final Team[]			teams;
	final ConfidenceIntervals confidence;
	private final int		numTrials;
	final int				numThreads;
	private final String[]	sLabels;
	private final String[]	dLabels;
	final OpeningTable		openingTables[];
	final int				dummy;
	final int				randomMovesAtStart;
	final boolean			useReferenceAI;
	private final DistinctColourGenerator dsg;
	final ArenaResults 		results;
	final boolean 			strictOpening;
	
	/**
	 * Creates an arena from search names and their configurations.
	 * 
	 * @param params Arena parameters
	 * @param searchName Search names, one per team
	 * @param searchConfig Search configurations, one per team
	 * @param sLabels Search labels
	 * @param dLabels Domain labels
	 * @param dw Domain definitions
	 */
	public ArenaView(final Map<String, Object> params, 
					final String[] searchName, 
					final Map<String, Object>[] searchConfig, 
					final String[] sLabels, 
					final String[] dLabels, 
					final DomainWrapper... dw)
	{
		// The team count is the larger of the two lists, and missing entries reuse index 0; for
		// example, 3 searches and 1 domain give 3 teams that all play on dw[0].
		teams = new Team[Math.max(searchName.length, dw.length)];
		
		for (int idx = 0; idx < teams.length; idx++)
		{
			final int sidx = (idx < searchName.length) ? idx : 0;
			final int didx = (idx < dw.length) ? idx : 0;
			teams[idx] = new Team(searchName[sidx], searchConfig[sidx], dw[didx]);
		}
		
		// Defaults when a key is absent are 95% confidence, 1 trial, 1 thread, 4 random opening
		// moves, 20 dummy games and the reference AI on.
		confidence = ConfidenceIntervals.fromPct(JSONUtilities.findDouble(params, "confidence%", 95.0));
		numTrials	= JSONUtilities.findInt(params, NUM_TRIALS, 1);
		numThreads 	= JSONUtilities.findInt(params, NUM_THREADS, 1);
		randomMovesAtStart = JSONUtilities.findInt(params, RANDOM_MOVES_AT_START, 4);
		dummy 		= JSONUtilities.findInt(params, CONFIDENCE_DUMMY_GAMES, 20);
		useReferenceAI = JSONUtilities.findBoolean(params, REFERENCE_AI, true);

		this.sLabels = sLabels;
		this.dLabels = dLabels;
		this.dsg = new DistinctColourGenerator(teams.length, true);
		// This constructor has no opening tables, so each task passes null tables to Play.play and
		// strict opening stays off.
		openingTables = null;
		strictOpening = false;
		// Each team keeps at most numTrials snapshots; later games still update the totals but add
		// no plotted points.
		results = new ArenaResults(teams.length, numTrials);
	}
	
	public ArenaView(final OpeningTable[] openingTables,
			final Map<String, Object> params, 
			final List<SearchRef> searches, 
			final String[] dLabels, 
			final DomainWrapper... dw)
	{
		final int numSearches = searches.size();
		teams = new Team[Math.max(numSearches, dw.length)];
		
		for (int idx = 0; idx < teams.length; idx++)
		{
			final int sidx = (idx < numSearches) ? idx : 0;
			final int didx = (idx < dw.length) ? idx : 0;
			teams[idx] = new Team(searches.get(sidx).searchName, searches.get(sidx).searchConfig, dw[didx]);
		}
		
		this.openingTables = openingTables;
		// strictOpening is handed to every Play.play call along with the opening tables.
		strictOpening = JSONUtilities.findBoolean(params, BEST_OPENING_MOVE, false);
		confidence = ConfidenceIntervals.fromPct(JSONUtilities.findDouble(params, "confidence%", 95.0));
		numTrials = JSONUtilities.findInt(params, NUM_TRIALS, 1);
		numThreads = JSONUtilities.findInt(params, NUM_THREADS, 1);
		randomMovesAtStart = JSONUtilities.findInt(params, RANDOM_MOVES_AT_START, 4);
		dummy = JSONUtilities.findInt(params, CONFIDENCE_DUMMY_GAMES, 20);
		useReferenceAI 	= JSONUtilities.findBoolean(params, REFERENCE_AI, true);
		results = new ArenaResults(teams.length, numTrials);
		// There is one label per search, not per team; getTeamName wraps the team index with a
		// modulo.
		sLabels = new String[numSearches];
		for (int i = 0; i < sLabels.length; i++)
			sLabels[i] = searches.get(i).description;
		this.dsg = new DistinctColourGenerator(teams.length, true);
		this.dLabels = dLabels;
	}
	/**
	 * Creates an arena without opening tables.
	 * 
	 * @param params Arena parameters
	 * @param searches Search references, one per team
	 * @param dLabels Domain labels
	 * @param dw Domain definitions
	 */
	public ArenaView
	(
		final Map<String, Object> 	params,
		final List<SearchRef>		searches,
		final String[]				dLabels,
		final DomainWrapper... 		dw
	)
	{
		this(null, params, searches, dLabels, dw);
	}

	/**
	 * Returns a new mutable map of defaults, keyed by the same constants the constructors read, so
	 * callers can edit it and pass it back.
	 */
	public static Map<String, Object> parameters()
	{
		Map<String, Object> values = new HashMap<String, Object>();
		
		values.put(NUM_TRIALS, 1000);
		values.put(NUM_THREADS, 1);
		values.put(RANDOM_MOVES_AT_START, 0);
		values.put(CONFIDENCE_DUMMY_GAMES, 20);
		values.put(REFERENCE_AI, true);
		values.put(BEST_OPENING_MOVE, false);
		values.put("confidence%", 95.0);
		
		return values;
	}

	/**
	 * Normalise to drawing area.
	 * Constrain value to [0, 1].
	 * 
	 * @param f Value to normalise
	 * @return Normalised value
	 */
	final int normalise(final double f)
	{
		// Gives a pixel offset below the top inset: 1.0 maps to 0 and 0 to the full plot height.
		// For example, a panel 520 high gives a height of 400, and f = 0.75 gives 100.
		final int height = getHeight() - 2 * INSET;
		if (f < 0)
			return height;
		else if (f > 1.0)
			return 0;
		else
			return (int) ((1.0 - f) * height);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(final Graphics graphics)
	{
		final Graphics2D g = (Graphics2D) graphics;
		final FontMetrics fm = g.getFontMetrics();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Layers are drawn back to front, so the key painted last sits on top of the graph.
		drawBackground(g);
		drawAxes(g);
		labelAxes(g, fm);
		drawGraph(g);
		drawColourKey(g);
	}


	/**
	 * Draw colour key on top of graph
	 * @param g 2D graphics pen
	 */
	void drawColourKey(final Graphics2D g)
	{
		// Each key row is a twenty-fifth of the panel height, and rows are stacked upward from the
		// bottom inset.
		final int SPOT_HT = getHeight() / 25;
		BufferedImage spot, t;
		String text;
		Font f;
		int height = getHeight() - INSET;

		// Walking the teams backwards while moving up puts team 0 in the top row.
		for (int p = teams.length - 1; p >= 0; p--)
		{
			text = getTeamName(p) + " " + getScore(p);
			f = g.getFont();
			// The font is chosen to fit the row height and the panel width.
			f = FontUtilities.findBestFontForLabelList(g, f.getFontName(), f.getStyle(), getWidth(), SPOT_HT, text);
			t = FontUtilities.createTextImage(text, f, Color.BLACK);
			height -= SPOT_HT;
			g.drawImage(t, getWidth() - INSET - t.getWidth(), height, null);
			// The outer disc uses the band colour and the inner half-size disc uses the point
			// colour, matching what drawGraph uses for that team.
			spot = new BufferedImage(SPOT_HT, SPOT_HT, BufferedImage.TYPE_INT_ARGB);
			final Graphics2D spot2D = spot.createGraphics();
			spot2D.setColor(dsg.getSpreadColour(p));
			spot2D.fillOval(0, 0, SPOT_HT, SPOT_HT);
			spot2D.setColor(dsg.getExactColour(p));
			spot2D.fillOval(SPOT_HT / 4, SPOT_HT / 4, SPOT_HT / 2, SPOT_HT / 2);
			g.drawImage(spot, getWidth() - INSET - t.getWidth() - spot.getWidth(), height, null);
		}
		// The overall summary row appears only after at least one game, because summary divides by
		// the game count.
		if (results.fpbCount > 0)
		{
			text = results.summary(confidence);
			f = g.getFont();
			f = FontUtilities.findBestFontForLabelList(g, f.getFontName(), f.getStyle(), getWidth(), SPOT_HT, text);
			t = FontUtilities.createTextImage(text, f, Color.BLACK);
			height -= SPOT_HT;
			g.drawImage(t, getWidth() - INSET - t.getWidth(), height, null);
		}
	}


	private String getTeamName(final int p)
	{
		try {
			StringBuilder sb = new StringBuilder();
			// Labels are chosen by index modulo their list length; without labels, the domain name
			// and the search instance are used.
			sb.append(dLabels != null ? dLabels[p % dLabels.length] : teams[p].dw.domain().name());
			sb.append(" @ ");
			sb.append(sLabels != null ? sLabels[p % sLabels.length] : teams[p].searchInstance().toString());
			return sb.toString();
		} catch (Exception e)
		{
			// Any exception while building the label falls back to the team's own string form.
			return teams[p].toString();
		}
	}


	private String getScore(final int teamId)
	{
		return results.teamSummary(confidence, teamId, dummy);
	}


	void drawGraph(final Graphics2D g)
	{
		final int xscale = getXScale();
		int u1, l1;

		// Confidence bands, drawn in XOR mode
		g.setXORMode(getBackground());
		for (int p = 0; p < teams.length; p++)
			for (int i = 0; i < results.pcounts[p]; i++)
			{
				// Snapshot i holds the team's game count and points, 2 per win and 1 per draw,
				// after its (i+1)th game.
				final Snapshot snap = results.results[p][i];
				if (snap != null)
				{
					// Dummy games count as draws, which pulls early estimates toward 0.5; for
					// example, 10 wins give count 10 and total 20, and with 20 dummies ct is 30
					// and the mean is 40/60 = 0.667.
					final int ct = snap.count + dummy;
					final double mean = (snap.total + dummy) / (2.0 * ct);
					final BayesianStats hs = new BayesianStats(mean, ct);
					l1 = INSET + normalise(hs.lowerBound(confidence));
					u1 = INSET + normalise(hs.upperBound(confidence));
					g.setColor(dsg.getSpreadColour(p));
					// The band spans from the upper bound down to the lower bound and is one
					// xscale wide at slot i.
					g.fillRect(i * xscale + INSET, u1, xscale, Math.abs(u1 - l1));
				}
			}
		// Paint mode is restored so that the points are drawn opaquely over the bands.
		g.setPaintMode();
		for (int p = 0; p < teams.length; p++)
			for (int i = 0; i < results.pcounts[p]; i++)
			{
				final Snapshot snap = results.results[p][i];
				if (snap != null)
				{
					final int ct = snap.count + dummy;
					final double mean = (snap.total + dummy) / (2.0 * ct);
					final BayesianStats hs = new BayesianStats(mean, ct);
					final int w1 = normalise(hs.w1);
					// The point diameter grows with the horizontal scale.
					final int d = DIAMETER * xscale;
					g.setColor(dsg.getExactColour(p));
					g.fillOval(i * xscale - d / 2 + INSET, w1 - d / 2 + INSET, d, d);
				}
			}
	}


	void labelAxes(final Graphics2D g, final FontMetrics fm)
	{
		final int xscale = getXScale();
		String message;
		Rectangle2D rect;

		message = "Number of Trials";
		rect = fm.getStringBounds(message, g);
		g.drawString(message, (int)(getWidth() - rect.getWidth()) / 2, (int)(getHeight() - rect.getHeight()));

		// Eleven tick labels mark steps of a tenth of numTrials; because of integer division,
		// fewer than 10 trials label every tick 0.
		for (int i = 0; i < 11; i++)
		{
			message = i * (numTrials / 10) + "";
			rect = fm.getStringBounds(message, g);
			g.drawString(message, (int)(INSET + i * (numTrials / 10) * xscale - rect.getWidth() / 2.0), (int)(getHeight()
							- INSET + 1 + rect.getHeight()));
		}

		message = "w";
		rect = fm.getStringBounds(message, g);
		g.drawString(message, 0, (int)(INSET + normalise(0.5) + rect.getHeight() / 2.0));

		message = "0.0";
		rect = fm.getStringBounds(message, g);
		g.drawString(message, (int)(INSET - rect.getWidth() - 1.0), (int)(INSET + normalise(0) + rect.getHeight() / 2.0));

		message = "0.5";
		rect = fm.getStringBounds(message, g);
		g.drawString(message, (int)(INSET - rect.getWidth() - 1.0), (int)(INSET + normalise(0.5) + rect.getHeight() / 2.0));

		message = "1.0";
		rect = fm.getStringBounds(message, g);
		g.drawString(message, (int)(INSET - rect.getWidth() - 1.0), (int)(INSET + normalise(1.0) + rect.getHeight() / 2.0));
	}


	/**
	 * @return Scaling factor for drawing in the X direction.
	 */
	int getXScale()
	{
		// Each trial gets at least one pixel; for example, a width of 1060 with 1000 trials gives
		// (1060 - 60) / 1000 = 1.
		return Math.max(1, (getWidth() - INSET) / numTrials);
	}


	void drawAxes(final Graphics2D g)
	{
		g.setColor(Color.BLACK);
		g.drawLine(INSET - 1, INSET / 2, INSET - 1, getHeight() - INSET / 2);
		g.drawLine(INSET / 2, getHeight() - INSET + 1, getWidth() - INSET / 2, getHeight() - INSET + 1);
	}


	void drawBackground(final Graphics2D g)
	{
		g.setColor(bg);
		g.fillRect(0, 0, getWidth(), getHeight());
	}


	/*
	 * (non-Javadoc)
	 * @see java.awt.Component#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize()
	{
		// The preferred width is one pixel per trial plus the insets, and the height is half that
		// plus the insets.
		return new Dimension(numTrials + 2 * INSET, numTrials / 2 + 2 * INSET);
	}

	/**
	 * Performs the tournament between the various teams.
	 *
	 * @return Results window
	 */
	public JFrame showTests()
	{
		// The window title lists the teams joined by " vs " and then the confidence description.
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < teams.length; i++)
		{
			if (i > 0)	sb.append(" vs ");
			sb.append(teams[i]);
		}
		sb.append(" @").append(confidence.description);
		
		final JFrame jf = new JFrame(sb.toString());

		// Closing disposes only this window, not the whole application.
		jf.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		jf.add(BorderLayout.CENTER, this);
		jf.setPreferredSize(getPreferredSize());
		jf.pack();
		jf.setLocationRelativeTo(GuiGlobals.getDefaultDialogParent());
		jf.setVisible(true);

		System.out.println("Starting " + numThreads + " worker threads.");

		List<Task> tasks = new ArrayList<Task>();
		
		/*
		 * One task per trial
		 */
		for (int idx = 0; idx < numTrials; idx++)
		{
			// The task index alone decides which pair of teams meets and who moves first.
			tasks.add(new Task(idx));
		}
		
		/*
		 * Each task plays one game on a pool thread.
		 */
		final Consumer<? super Task> action = new Consumer<Task>() {

			@Override
			public void accept(final Task task) {
				try {
					final int idx = task.idx;
					int first, second;
					if (useReferenceAI && teams.length > 1)
					{
						/*
						 * Each team plays the reference AI (team 0) once per color
						 */
						int matchCount = 2 * (teams.length - 1);
						// With the reference AI and n teams, there are 2(n-1) pairings; even
						// cycles put team 0 first and odd cycles swap the two. For n = 3, cycles 0
						// to 3 give (0,1), (1,0), (0,2) and (2,0).
						int cycle = idx % matchCount;
						first = (cycle & 1) == 0 ? 0 : (1 + cycle/2);
						second = (cycle & 1) == 0 ? (1 + cycle/2) : 0;
					}
					else
					{
						/*
						 * Each team plays each team once per color (giving two games) 
						 */
						int matchCount = teams.length * (teams.length - 1); 
						// The round robin covers all n(n-1) ordered pairs, and second skips over
						// first. For n = 3 and cycle 3, first is 1 and second is 1, which is
						// bumped to 2.
						int cycle = idx % matchCount;
						first = cycle / (teams.length - 1);
						second = cycle % (teams.length - 1);
						if (second >= first)
							second++;
					}
	
					/*
					 * Ensure that both domains use the same random seed
					 */
					final long seed = FastRandom.seed();
					
					// Fresh search and domain instances are made for each game, so concurrent
					// tasks share none of them.
					final Search[] s = new Search[]{ teams[first].searchInstance(), teams[second].searchInstance() };
					final Domain[] d = new Domain[]{ teams[first].domInstance(seed), teams[second].domInstance(seed) };
					final OpeningTable[] o = (openingTables == null) ? null : new OpeningTable[] { openingTables[first], openingTables[second] };
					// The returned stats supply the per-team totals for logStats and the game
					// length for addResult.
					final Play.PlayStats stats = Play.play(o, randomMovesAtStart, null, d, s, strictOpening);
					
					results.logStats(stats, first, second);
					
					// errors is incremented under the results lock, like the calls around it.
					if (stats.domFatalError)
						synchronized (results) { results.errors++; }
					// addResult reads 0 as a draw, 1 as a win for the team playing first, and
					// anything else as a win for the team playing second.
					results.addResult(d[0], d[0].mcScore(1), first, second, stats.gameLength);
					// repaint only queues a redraw on the Swing event thread, so the graph
					// refreshes as each game finishes.
					repaint();
				} catch (Throwable t)
				{
					// A failed game prints its stack trace and records no result, while the other
					// tasks carry on.
					t.printStackTrace();
				}
			}
		};
		
		/*
		 * Run tasks using a fixed pool of threads
		 */
		ForkJoinPool myPool = new ForkJoinPool(numThreads);

		try 
		{
			// get blocks until every game has finished, so showTests returns only after the whole
			// tournament.
			myPool.submit(
					() -> tasks.parallelStream().forEach(action) ).get();

			// Per-state draw counts are printed once all games are done.
			results.drawSummary();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
		
		// A final repaint shows the completed results.
		jf.repaint();
		return jf;
	}
	
	/**
	 * An individual game will be played between 'first' and 'second' teams
	 */
	public final class Task
	{
		/**
		 * The trial number runs from 0 to numTrials - 1.
		 */
		final int idx;
		
		public Task (int idx)
		{
			this.idx = idx;
		}
	}
}

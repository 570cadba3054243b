package aiai.gui.actor;

import aiai.Context;
import aiai.DisplayController;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.WorkerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import search.AlphaBeta;
import search.GUCT;
import search.Search;
import search.SearchUtils;
import springutils.GuiGlobals;

/**
 * Who plays each side of the current game (index = player number, slot 0 unused), and the AI
 * search that is running, if any.
 */
public final class ActorManager
{
	private static final List<ActorInterface> actors = new ArrayList<>();

	/** The listener of the search now running (null when idle). */
	private static volatile WorkerListener running = null;

	private ActorManager()
	{
		throw new UnsupportedOperationException("This class contains static methods only. Do not instantiate");
	}

	/** @return true while an AI is searching for a move, or pausing before it plays the move */
	public static boolean isBusy()
	{
		return running != null;
	}

	/** Asks the running search (if any) to stop and play the best move found so far. */
	public static void interrupt()
	{
		WorkerListener l = running;
		if (l != null)
			l.stop();
	}

	public static void startedSearch(WorkerListener listener)
	{
		running = listener;
		SwingUtilities.invokeLater(() -> DisplayController.setThinking(true));
	}

	public static void finishedSearch(WorkerListener listener)
	{
		if (running == listener)
			running = null;
		SwingUtilities.invokeLater(() -> DisplayController.setThinking(false));
	}

	/**
	 * @return the actor of player p (1-based); a player without one gets the default AI
	 */
	public static synchronized ActorInterface aiForPlayer(int p)
	{
		while (actors.size() <= p)
			actors.add(actors.isEmpty() ? null : defaultActor());
		if (actors.get(p) == null)
			actors.set(p, defaultActor());
		return actors.get(p);
	}

	public static synchronized void setActor(int p, ActorInterface actor)
	{
		aiForPlayer(p);
		actors.set(p, actor);
	}

	/** @return the actors by player number; slot 0 is unused */
	public static synchronized List<ActorInterface> getActors()
	{
		return actors;
	}

	/** @return true if a human plays some side of the current game */
	public static synchronized boolean hasHumanPlayers()
	{
		int n = Context.getDomainWrapper().domain().numAgents();
		for (int p = 1; p <= n; p++)
			if (aiForPlayer(p).isHuman())
				return true;
		return false;
	}

	/** @return true if an AI plays some side of the current game */
	public static synchronized boolean hasAiPlayers()
	{
		int n = Context.getDomainWrapper().domain().numAgents();
		for (int p = 1; p <= n; p++)
			if (!aiForPlayer(p).isHuman())
				return true;
		return false;
	}

	/**
	 * The AI the current game recommends (its "search" class and config), else alpha-beta for a
	 * game with heuristics and GUCT for one without; it thinks for the "thinkTime" setting
	 * (seconds, default 1).
	 */
	public static ActorInterface defaultActor()
	{
		DomainWrapper dw = Context.getDomainWrapper();
		Class<? extends Search> cls = null;
		Map<String, Object> config = new HashMap<>();
		if (dw != null)
		{
			String name = dw.recommendSearch();
			Search recommended = (name == null || name.isEmpty()) ? null : SearchUtils.namedSearch(name);
			if (recommended != null)
			{
				cls = recommended.getClass();
				if (dw.searchConfig() instanceof Map)
					for (Map.Entry<?, ?> e : ((Map<?, ?>) dw.searchConfig()).entrySet())
						config.put(String.valueOf(e.getKey()), e.getValue());
			}
			else
				cls = dw.domain().isHeuristic() ? AlphaBeta.class : GUCT.class;
		}
		else
			cls = GUCT.class;
		config.put("maxSearchSecs", Context.get("thinkTime", 1.0));
		ActorInterface actor = actorFromConfig(config, cls.getName(), false);
		if (actor == null && cls != GUCT.class)
			actor = actorFromConfig(config, GUCT.class.getName(), false);
		return actor;
	}

	/**
	 * @param searchConfig settings of the search (null for its defaults)
	 * @param searchClassName full class name of the search
	 * @param reportErrors show a message when the AI cannot be made
	 * @return the AI, or null if the search cannot be made
	 */
	@SuppressWarnings("unchecked")
	public static ActorInterface actorFromConfig(Map<String, Object> searchConfig, String searchClassName, boolean reportErrors)
	{
		try
		{
			Class<?> cls = Class.forName(searchClassName);
			return new AiActor((Class<? extends Search>) cls.asSubclass(Search.class), searchConfig);
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			e.printStackTrace();
			if (reportErrors)
				JOptionPane.showMessageDialog(GuiGlobals.getDefaultDialogParent(),
						"Cannot create AI " + searchClassName + ": " + e, "AI error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	/**
	 * For a new game: fresh AIs (the game's default) for every side, and a human wherever a human
	 * played before; at the first game player 1 is human.
	 */
	public static synchronized void setAIsForDomain(DomainWrapper dw)
	{
		int n = dw.domain().numAgents();
		boolean first = actors.size() <= 1;
		List<ActorInterface> next = new ArrayList<>();
		next.add(null);
		for (int p = 1; p <= n; p++)
		{
			boolean human = first ? p == 1 : (p < actors.size() && actors.get(p) != null && actors.get(p).isHuman());
			next.add(human ? new Human() : defaultActor());
		}
		// Sides beyond this game keep their actors: the last game's player panels are reset
		// before the extra ones are removed.
		for (int p = next.size(); p < actors.size(); p++)
			next.add(actors.get(p));
		actors.clear();
		actors.addAll(next);
	}

	/**
	 * For a new game, keeping every side's chosen actor: sides the list lacks get the default AI
	 * (player 1 a human at the first game).
	 */
	public static synchronized void ensureEnoughAIsForDomain(DomainWrapper dw)
	{
		int n = dw.domain().numAgents();
		if (actors.isEmpty())
			actors.add(null);
		for (int p = actors.size(); p <= n; p++)
			actors.add(p == 1 ? new Human() : defaultActor());
	}
}

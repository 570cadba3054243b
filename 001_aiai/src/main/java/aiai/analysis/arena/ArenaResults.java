package aiai.analysis.arena;

import aiai.analysis.Play;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects together the teams' results in the arena.
 */
public class ArenaResults
{
	/**
	 * Row per team, one slot per game that team plays, capped at numTrials. pcounts holds how many
	 * slots are filled, so results[t][0..pcounts[t]-1] is non-null.
	 */
	final Snapshot[][]		results;
	/**
	 * ptotals holds scores in half-points: a win adds 2, a draw 1 to each side, and a loss
	 * nothing.
	 */
	final int[]				pcounts, ptotals;
	final int[]				cumDepths, cumIts, cumCount, cumGameLengths;
	final double[]			cumTimes;
	final Snapshot[] 		snapshots;
	int						fpbCount, fpb, draws, errors, cumLength;

	private static final int WIN_IDX = 2;
	private static final int DRAW_IDX = 1;
	private static final int LOSS_IDX = 0;
	
	private int[][] winsByTeamAndPos, drawsByTeamAndPos, lossesByTeamAndPos;
	
	class DrawDetails
	{
		int count;
		int totalLength;
	}
	
	private Map<String, DrawDetails> drawDetails;
	
	/**
	 * Creates an Arena container.
	 * 
	 * @param numTeams Number of comparative sides in match
	 * @param numTrials Number of matches to play
	 */
	public ArenaResults(final int numTeams, final int numTrials)
	{
		results = new Snapshot[numTeams][numTrials];
		snapshots = new Snapshot[numTeams];
		pcounts = new int[numTeams];
		ptotals = new int[numTeams];
		cumDepths = new int[numTeams];
		cumIts = new int[numTeams];
		cumTimes = new double[numTeams];
		cumCount = new int[numTeams];
		// The second index is the seat, 0 for first mover and 1 for second; only columns 0 and 1
		// are ever written.
		winsByTeamAndPos = new int[numTeams][2];
		drawsByTeamAndPos = new int[numTeams][2];
		lossesByTeamAndPos = new int[numTeams][2];
		// Game lengths summed by outcome from the first mover's view, indexed by LOSS_IDX,
		// DRAW_IDX and WIN_IDX.
		cumGameLengths = new int[3];
		drawDetails = new HashMap<String, DrawDetails>();
	}

	/**
	 * Adds a result to the list of results.
	 *
	 * @param dom Domain which has been played out (to the end)
	 * @param result The result from player 0 perspective: 0 draw, 1 win, anything else loss
	 * @param teamPlayingFirst
	 * @param teamPlayingSecond
	 * @param length Number of moves in the game
	 */
	synchronized void addResult(final Domain dom, final int result, final int teamPlayingFirst, final int teamPlayingSecond, final int length)
	{
		// The result is from the first mover's view, so a win credits teamPlayingFirst and any
		// other non-zero value credits teamPlayingSecond.
		switch (result)
		{
			case 0:
			{
				ptotals[teamPlayingFirst]++;
				ptotals[teamPlayingSecond]++;
				drawsByTeamAndPos[teamPlayingFirst][0]++;
				drawsByTeamAndPos[teamPlayingSecond][1]++;
				cumGameLengths[DRAW_IDX] += length;
				
				String finalState = dom.stateDescription();
				
				DrawDetails details = drawDetails.get(finalState);
				
				if (details == null)
					details = new DrawDetails();
				
				details.count++;
				details.totalLength += length;
				
				// The put matters only for a new entry; an existing entry is the same object and
				// was already updated.
				drawDetails.put(finalState, details);
				
				draws++;
				break;
			}
			case 1:
			{
				ptotals[teamPlayingFirst] += 2;
				winsByTeamAndPos[teamPlayingFirst][0]++;
				lossesByTeamAndPos[teamPlayingSecond][1]++;
				cumGameLengths[WIN_IDX] += length;
				
				// fpb counts first-mover wins, while fpbCount counts every game, so first-mover
				// losses are fpbCount - draws - fpb.
				fpb++;
				break;
			}
			default:
			{
				ptotals[teamPlayingSecond] += 2;
				lossesByTeamAndPos[teamPlayingFirst][0]++;
				winsByTeamAndPos[teamPlayingSecond][1]++;
				cumGameLengths[LOSS_IDX] += length;
				break;
			}
		}
		fpbCount++;
		
		// Once a team has filled numTrials slots, ptotals keeps growing but no more snapshots are
		// recorded and snapshots[team] stays at the last one stored.
		if (pcounts[teamPlayingFirst] < results[teamPlayingFirst].length)
		{
			// The count is the team's game number, 1-based. For example, a win, draw and loss give
			// Snapshot(3, 3).
			final Snapshot s = new Snapshot(pcounts[teamPlayingFirst] + 1, ptotals[teamPlayingFirst]);
			results[teamPlayingFirst][pcounts[teamPlayingFirst]] = s;
			snapshots[teamPlayingFirst] = s;
			pcounts[teamPlayingFirst]++;
			
		}
		if (pcounts[teamPlayingSecond] < results[teamPlayingSecond].length)
		{
			final Snapshot s = new Snapshot(pcounts[teamPlayingSecond] + 1, ptotals[teamPlayingSecond]);
			results[teamPlayingSecond][pcounts[teamPlayingSecond]] = s;
			snapshots[teamPlayingSecond] = s;
			pcounts[teamPlayingSecond]++;
		}
	}

	/**
	 * Adds stats for a play up to a teams cumulative performance metrics
	 *
	 * @param stats Result stats for the play.
	 * @param teamPlayingFirst
	 * @param teamPlayingSecond
	 */
	public synchronized void logStats(final Play.PlayStats stats, final int teamPlayingFirst, final int teamPlayingSecond)
	{
		cumDepths[teamPlayingFirst] += stats.getMedianDepth(0);
		cumIts[teamPlayingFirst] += stats.sumIts[0];
		cumTimes[teamPlayingFirst] += stats.sumSecs[0];
		cumDepths[teamPlayingSecond] += stats.getMedianDepth(1);
		cumIts[teamPlayingSecond] += stats.sumIts[1];
		cumTimes[teamPlayingSecond] += stats.sumSecs[1];
		// Moves are split with the first mover taking the odd one. For example, 7 moves give 4 to
		// first and 3 to second. max(0, ...) keeps a negative length from reducing the counts.
		cumCount[teamPlayingSecond] += Math.max(0,(stats.gameLength / 2));
		cumCount[teamPlayingFirst] += Math.max(0,(stats.gameLength - stats.gameLength / 2));
		cumLength += stats.gameLength;
	}

	/**
	 * @return The mean score of the first player, counting a draw as half a win
	 */
	public double mean()
	{
		// For example, 3 wins and 2 draws in 10 games give (6 + 2) / 20 = 0.4. With no games this
		// is 0 / 0.0, which is NaN.
		return (2 * fpb + draws) / (2.0 * fpbCount);
	}
	
	/**
	 * Returns a summary of the first player's results
	 * @param confidence Level of confidence
	 * @return A summary string for the result table
	 */
	public String summary(final ConfidenceIntervals confidence)
	{
		final BayesianStats bs = new BayesianStats(mean(), fpbCount);
		final int fpLosses = fpbCount - draws - fpb;

		final String fpWinLen  = (fpb <= 0) 		? "--" : Definitions.twodp.format((double)cumGameLengths[WIN_IDX] / (double)fpb);
		final String fpDrawLen = (draws <= 0) 		? "--" : Definitions.twodp.format((double)cumGameLengths[DRAW_IDX] / (double)draws);
		final String fpLossLen = (fpLosses <= 0)	? "--" : Definitions.twodp.format((double)cumGameLengths[LOSS_IDX] / (double)fpLosses);

		final String text = "1st player w="  + fpb + ", " +
							"d=" + draws + ", " +
							"l=" + fpLosses + " " +
							"win%: " + Definitions.twodp.format(100.0 * bs.w1) + "+/-" + Definitions.twodp.format(100.0 * bs.range(confidence)) + ", " +
							"game length " + fpWinLen + "/" + fpDrawLen + "/" + fpLossLen +
							(errors > 0 ? ", errors " + Definitions.twodp.format(100.0 * errors / fpbCount) + "%" : "") +
							" after " + fpbCount + " games";
		return text;
	}
	
	public void drawSummary()
	{
		for (Map.Entry<String, DrawDetails> entry : drawDetails.entrySet())
		{
			// Integer division truncates the mean. The count is at least 1, because an entry is
			// only stored after its count is incremented.
			System.out.println(entry.getKey() + ": count=" + entry.getValue().count + ", mean game length=" + (entry.getValue().totalLength / entry.getValue().count));
		}
	}

	/**
	 * @param confidence Level of confidence
	 * @param teamIdx Match side to report
	 * @param dummy Additional dummy games added to the counts
	 * @return String showing one side's performance in text format
	 */
	public String teamSummary(final ConfidenceIntervals confidence, final int teamIdx, final int dummy)
	{
		final Snapshot last = snapshots[teamIdx];
		
		if (last == null)
			return "";
		
		// Each dummy game adds one half-point, acting as a draw that pulls the mean toward 0.5.
		// For example, total 10 over 5 games with dummy 20 gives ct 25 and mean 30 / 50 = 0.6, not
		// 1.0.
		final int ct = last.count + dummy;
		final double mean = (last.total + dummy) / (2.0 * ct);
		final BayesianStats bs = new BayesianStats(mean, ct);

		// The check keeps the per-move divisions below off a zero cumCount.
		if (cumCount[teamIdx] > 0)
		{
			final String summ12 = 
					"1st(" + winsByTeamAndPos[teamIdx][0]+"/"+drawsByTeamAndPos[teamIdx][0]+"/"+lossesByTeamAndPos[teamIdx][0]+") " +
					"2nd("+ winsByTeamAndPos[teamIdx][1]+"/"+drawsByTeamAndPos[teamIdx][1]+"/"+lossesByTeamAndPos[teamIdx][1]+")";

			// Depth is averaged per game over pcounts, while time is averaged per move over
			// cumCount. With no depth reported, iterations per move and per second are shown
			// instead.
			if (cumDepths[teamIdx] > 0)
				return " = " + 
						Definitions.twodp.format(bs.w1) + "+/-" + Definitions.twodp.format(bs.range(confidence)) + 
						" (" + Definitions.twodp.format((double)cumDepths[teamIdx] / pcounts[teamIdx]) + "d " + 
								Definitions.twodp.format(cumTimes[teamIdx] / cumCount[teamIdx]) + "s)" +
						" " + summ12;
			else
				return " = " + 
						Definitions.twodp.format(bs.w1) + "+/-" + Definitions.twodp.format(bs.range(confidence)) + 
						" (" + (cumIts[teamIdx] / cumCount[teamIdx]) + "i " + 
						(int)(cumIts[teamIdx] / cumTimes[teamIdx]) + "i/s)" +
						" " + summ12;
		}
		return " = " + 
				Definitions.twodp.format(bs.w1) + "+/-" + Definitions.twodp.format(bs.range(confidence));
	}		
}

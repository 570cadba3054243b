package game.asmv;

/**
 * Class to implement enum-based tie-break strategy.<br>
 * Each option returns a winner implementing a different strategy in the case<br>
 * that two or more players have the same score in a game to be tie-broken.
 */

public enum TieBreakStrategy
{
	/**
	 * If there is a tie, then the game is a draw.<br>
	 * Not usually very practcal unless there are only two players.
	 */
	ALL_DRAW
	{
		@Override
		public int select(int player, int max, int[] result)
		{
			// Negative results are not player ids. The caller treats any winner at or below 0 as a
			// non-player outcome.
			return -1;
		}
	},
	/**
	 * If two or more players are tied, the player who wins in player order is the winner.
	 */
	MOVE_ORDER
	{
		@Override
		public int select(int player, int max, int[] result)
		{
			return next(1, max, result);
		}
	},
	/**
	 * If two or more players are tied, the player who winds in reverse player order is the winner.
	 */
	REV_MOVE_ORDER
	{
		@Override
		public int select(int player, int max, int[] result)
		{
			// The last index is the last player, because slot 0 is skipped.
			return prev(result.length - 1, max, result);
		}
	},
	/**
	 * If two or more players are tied, the closest player in player order after the current player is the winner.
	 */
	NEXT_EXC
	{
		@Override
		public int select(int player, int max, int[] result)
		{
			// Starts after the current player, wrapping from the last player to 1.
			return next((player + 1 >= result.length) ? 1 : player + 1, max, result);
		}
	},
	/**
	 * If two or more players are tied, the current player (if tied) or the closest player in player order after the current player
	 * is the winner.
	 */
	NEXT_INC
	{
		@Override
		public int select(int player, int max, int[] result)
		{
			return next(player, max, result);
		}
	},
	/**
	 * If two or more players are tied, the closest player in reverse player order before the current player is the winner.
	 */
	PREV_EXC
	{
		@Override
		public int select(int player, int max, int[] result)
		{
			// Starts before the current player, wrapping from 1 to the last player.
			return prev((player - 1 < 1) ? result.length - 1 : player - 1, max, result);
		}
	},
	/**
	 * If two or more players are tied, the current player (if tied) or the closest player in reverse player order before the current player
	 * is the winner.<br>
	 * The default tie-breaking strategy, if nothing else is specified.
	 */
	PREV_INC
	{
		@Override
		public int select(int player, int max, int[] result)
		{
			return prev(player, max, result);
		}
	};
	
	/**
	 * Cycles through the players and returns the first one who scores the maximum.<br>
	 * It is implied that the caller of this will have already determined how many players have the same score.
	 * <p>
	 * Depending on the strategy, the entire set of results may not be examined.
	 * @param player The player to start from (generally this is the player that just moved)
	 * @param max The maximum value (already determined prior to this call)
	 * @param result The results (players and associated scores. The value at [0] should be ignored)
	 * @return The appropriate winner.
	 */		
	public abstract int select(int player, int max, int[] result);

	/**
	 * Return the winner in the scores, starting from {@code 'start'} and wrapping around, then exiting if all players checked. 
	 */
	static int next(int start, int best, int[] scores)
	{
		// start must be in 1..length-1, since slot 0 is never revisited. For scores [0,5,7,7] and
		// start 2, this returns 2. It returns -4 when no score equals best.
		int ptr = start;
		do
		{
			if (scores[ptr] == best) return ptr;
			ptr = (ptr + 1 >= scores.length) ? 1 : ptr + 1;	// wrap
		} while (ptr != start);
		return -4;	// Point of failure message
	}

	/**
	 * Return the winner in the scores, starting from {@code 'start'} and wrapping around, then exiting if all players checked.
	 */
	static int prev(int start, int best, int[] scores)
	{
		// start must be in 1..length-1. For scores [0,7,5,7] and start 2, this checks 2 and then
		// 1, returning 1.
		int ptr = start;
		do
		{
			if (scores[ptr] == best) return ptr;
			// The pre-decrement moves ptr before the test, so it wraps from 1 to the last index.
			ptr = (--ptr < 1) ? scores.length - 1 : ptr;	// wrap
		} while (ptr != start);
		return -4;	// Point of failure message
	}
}

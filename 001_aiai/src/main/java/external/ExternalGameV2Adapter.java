/*
 * Wraps an ExternalGameV2 so it can be used where an ExternalGame is expected, passing most calls
 * straight through. It differs in three places: init parses the JSON text into a map first, hash
 * reports no per-move change, and the move order is requested with the owner and an empty search
 * context. deepCopy wraps the copied game in a new adapter, so copies remain adapters.
 */
package external;

import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

/**
 * Lets ExternalGameManager play an ExternalGameV2 as an ExternalGame.
 */
public class ExternalGameV2Adapter implements ExternalGame {
	private final ExternalGameV2 game;

	public ExternalGameV2Adapter(ExternalGameV2 game) {
		this.game = game;
	}

	@Override
	public void init(String json) {
		try {
			game.init(JSONUtilities.stringToMap(json));
		}
		catch (JSONParserException e) {
			// A parse failure becomes an unchecked IllegalArgumentException, because init(String)
			// declares no checked exception; the parser error is kept as the cause.
			throw new IllegalArgumentException("Bad configuration for " + game.getClass().getName(), e);
		}
	}

	@Override
	public int numMoves() {
		return game.numMoves();
	}

	@Override
	public void applyNthMove(int n) {
		game.applyNthMove(n);
	}

	@Override
	public String actionDescription(int n) {
		return game.actionDescription(n);
	}

	@Override
	public int getOwner() {
		return game.getOwner();
	}

	@Override
	public boolean isTerminal() {
		return game.isTerminal();
	}

	@Override
	public int mcScore(int player) {
		return game.mcScore(player);
	}

	@Override
	public ExternalGame deepCopy() {
		return new ExternalGameV2Adapter(game.deepCopy());
	}

	/**
	 * A V2 hash is always that of the whole position, so it gives no per-move change: -1 makes the
	 * manager play the move on a copy instead.
	 */
	@Override
	public long hash(int moveIndex) {
		return moveIndex < 0 ? game.hash(moveIndex) : -1L;
	}

	@Override
	public boolean isHeuristic() {
		return game.isHeuristic();
	}

	@Override
	public int[] calcHeuristics() {
		return game.calcHeuristics();
	}

	@Override
	public void nullMove() {
		game.nullMove();
	}

	@Override
	public boolean isStable() {
		return game.isStable();
	}

	@Override
	public int[] recommendedMoveOrder() {
		// ExternalGame passes no search context, so the player to move is given as the search
		// player, and max depth, current depth and visits are all given as 0.
		return game.recommendedMoveOrder(game.getOwner(), 0, 0, 0);
	}

	@Override
	public String[] drawables() {
		return game.drawables();
	}

	@Override
	public String stateDescription() {
		return game.stateDescription();
	}
}

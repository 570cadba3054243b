package game;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.Set;
import java.util.TreeSet;

/**
 * Test helper of the games' rules tests.
 */
public final class RulesTesting
{
	private RulesTesting()
	{
	}

	/**
	 * @return the game of the .mgl file, loaded as the program loads it (on a board of the given
	 *         size, or its own for -1), after the moves given by notation
	 */
	public static DomainWrapper play(String mgl, int size, String... moves) throws Exception
	{
		DomainWrapper dw = new DomainWrapper(mgl, size, 1L, null, false);
		for (String m : moves)
			dw.applyAction(m);
		return dw;
	}

	/** @return the moves the game offers now, by notation */
	public static Set<String> moves(Domain d)
	{
		Set<String> s = new TreeSet<>();
		for (ActionInstance ai : d.generateActions())
			s.add(ai.notation(d));
		return s;
	}

	/** @return the moves the game offers now from the cell, by notation ("from-to") */
	public static Set<String> movesFrom(Domain d, String from)
	{
		Set<String> s = new TreeSet<>();
		for (String m : moves(d))
			if (m.startsWith(from + "-"))
				s.add(m);
		return s;
	}
}

package game;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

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

	/** @return the moves the game offers now, by notation */
	public static Set<String> moves(Domain d)
	{
		Set<String> s = new TreeSet<>();
		for (ActionInstance ai : d.generateActions())
			s.add(ai.notation(d));
		return s;
	}
}

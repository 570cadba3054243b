package lorderix.ops.game.rule.test;

import aiai.core.utility.json.JSONUtilities;

import lorderix.ops.general.BaseOp;

/**
 * A test of an action: act(game, action) gives a Boolean. The game offers an action only when all
 * its tests are true.
 */
public abstract class BaseTest extends BaseOp
{
	@Override
	public String describeMe()
	{
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "test"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()),
				JSONUtilities.stringKV("return", "boolean"));
	}
}

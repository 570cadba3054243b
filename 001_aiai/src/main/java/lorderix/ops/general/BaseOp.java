package lorderix.ops.general;

import aiai.core.MglCompliant;
import aiai.core.domain.GenericFactory;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorderix.ops.OpException;

/**
 * An operation of an MGL game (a rule, a test, an action op). Its "params" list holds values and
 * other operations (maps with a "class"), which act resolves through FactorySettings.
 */
public abstract class BaseOp implements MglCompliant
{
	/** the parameters from the MGL definition: values, or the operations they name */
	protected List<Object> mglParams = new ArrayList<Object>();

	@SuppressWarnings("unchecked")
	@Override
	public void init(Object resolver, Object json)
	{
		mglParams = new ArrayList<Object>();
		Object params = JSONUtilities.valueForKey(json, "params");
		if (params == null)
			return;
		for (Object p : (params instanceof List ? (List<Object>) params : List.of(params)))
		{
			if (p instanceof Map && ((Map<String, Object>) p).containsKey("class"))
			{
				try
				{
					mglParams.add(GenericFactory.instance(resolver, p, null));
				}
				catch (FactoryException e)
				{
					throw new OpException(getClass().getCanonicalName() + " can't make its parameter " + p, e);
				}
			}
			else
				mglParams.add(p);
		}
	}

	/**
	 * Runs the operation.
	 *
	 * @param args the game first, then what the kind of operation takes
	 * @return the result
	 */
	public abstract Object act(Object... args);

	@Override
	public String describeMe()
	{
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "op"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()));
	}

	@Override
	public Map<String, Object> mglDefaults()
	{
		Map<String, Object> defaults = new HashMap<String, Object>();
		defaults.put("params", new ArrayList<Object>());
		return defaults;
	}
}

package lorderix.domain;

import java.util.List;

import lorderix.ops.OpException;
import lorderix.ops.general.BaseOp;

/**
 * How the parameters of MGL operations are resolved when the operations run.
 */
public final class FactorySettings
{
	private FactorySettings()
	{
	}

	/**
	 * Resolves a parameter: an operation is run with the caller's arguments and gives its result;
	 * any other value is returned as it is.
	 *
	 * @param args the arguments the calling operation was given
	 * @param idx the parameter's position
	 * @param mglParams the calling operation's parameters
	 */
	public static Object resolveMglParam(Object[] args, int idx, List<Object> mglParams)
	{
		if (idx < 0 || idx >= mglParams.size())
			throw new OpException("No MGL parameter " + idx);
		Object p = mglParams.get(idx);
		if (p instanceof BaseOp)
			return ((BaseOp) p).act(args);
		return p;
	}
}

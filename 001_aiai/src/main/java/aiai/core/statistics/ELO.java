package aiai.core.statistics;

/**
 * <p>
 * Elo rating arithmetic. Under the Elo model a player rated d points above another expects to score
 * the share 1 / (1 + 10^(-d/400)) of the points between them.
 * </p>
 */
public final class ELO
{
	/**
	 * Shares below this are taken as this, so that a clean sweep gives a finite difference (800).
	 */
	private static final double MIN_SHARE = 0.01;

	private ELO()
	{
	}

	/**
	 * @param p1 the share of the points the first player scored
	 * @param p2 the share the second player scored
	 * @return how many rating points the first player is above the second (negative if below):
	 *         400 log10(p1 / p2), rounded
	 */
	public static int eloDiff(double p1, double p2)
	{
		double a = Math.max(MIN_SHARE, p1);
		double b = Math.max(MIN_SHARE, p2);
		return (int) Math.round(400.0 * Math.log10(a / b));
	}
}

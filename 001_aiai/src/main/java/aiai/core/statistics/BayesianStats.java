package aiai.core.statistics;

/**
 * <p>
 * The win rate behind a series of games, estimated the Bayesian way: with a uniform prior, n games
 * scoring the share w of the points give a Beta(w n + 1, (1 - w) n + 1) posterior for the true rate.
 * Its most likely value is w itself, and its standard deviation gives the confidence ranges. Unlike
 * the usual normal approximation, the spread stays above zero when every game was won or lost.
 * </p>
 */
public class BayesianStats
{
	/** The estimated win rate: the posterior's most likely value, which is the observed mean. */
	public double w1;

	/** The posterior's standard deviation. */
	private final double sd;

	/**
	 * @param mean the share of the points scored (wins plus half the draws, over the games), 0-1
	 * @param n the number of games
	 */
	public BayesianStats(double mean, int n)
	{
		this.w1 = mean;
		double a = mean * n + 1;
		double b = (1 - mean) * n + 1;
		double s = a + b;
		this.sd = Math.sqrt(a * b / (s * s * (s + 1)));
	}

	/**
	 * @return the half-width of the confidence range at the given level (the estimate is w1 plus or
	 *         minus this)
	 */
	public double range(ConfidenceIntervals ci)
	{
		return ci.sds * sd;
	}

	/**
	 * @return the low end of the confidence range, no lower than 0
	 */
	public double lowerBound(ConfidenceIntervals ci)
	{
		return Math.max(0.0, w1 - range(ci));
	}

	/**
	 * @return the high end of the confidence range, no higher than 1
	 */
	public double upperBound(ConfidenceIntervals ci)
	{
		return Math.min(1.0, w1 + range(ci));
	}
}

package aiai.core.statistics;

/**
 * Convert from sdeviations to confidence intervals and vice versa.
 */
public enum ConfidenceIntervals
{
	/** No confidence */
	NONE(0.00000,"No confidence",0.0),
	/** 90% */
	Z90(1.64500,"90%",90),
	/** 95% */
	Z95(1.96000,"95%",95),
	/** 99% */
	Z99(2.57580,"99%",99),
	/** 99.9% */
	Z999(3.29050,"99.9%",99.9),
	/** 99.99% */
	Z9999(3.89060,"99.99%",99.99),
	/** 99.999% */
	Z99999(4.41720,"99.999%",99.999),
	/** 99.9999% */
	Z999999(4.89160,"99.9999%",99.9999),
	/** 6 sigma */
	Z6S(6,"6 sigma",99.999999);
	
	/** Standard deviations */
	public final double sds;
	/** Description */
	public final String description;
	/** Confidence percentage */
	public final double percent;
	
	/**
	 * Construct a confifdence interval
	 * @param sds Number of standard deviations, matching a sigma column in a normal distribution table.
	 * @param description Description of the interval, perhaps a gaussian term enumerated in textbooks.
	 * @param pct Confidence percentage, perhaps a term in common use, normally in the form XX%.
	 */
	private ConfidenceIntervals(double sds, final String description, double pct)
	{
		this.sds = sds;
		this.description = description;
		this.percent = pct;
	}
	
	/**
	 * For the supplied number of standard deviations get the interval with the best confidence.
	 * @param sigma The number of standard deviations. 0 if we have no sigma value.
	 * @return The interval with the inheriting standard deviations and the highest associated confidence.
	 */
	public static ConfidenceIntervals bestInterval(final double sigma)
	{
		// Starts from NONE (0 sds), so any sigma below 1.645, including negative values, returns
		// NONE.
		ConfidenceIntervals best = NONE;
		for (final ConfidenceIntervals ci : ConfidenceIntervals.values())
		{
			// Keeps the largest sds not above sigma, whatever the enum order. For example, sigma
			// 2.0 gives Z95, because 1.96 ≤ 2.0 and 2.5758 > 2.0. An exact 1.96 also gives Z95.
			if (ci.sds<=sigma && ci.sds>best.sds) best = ci;
		}
		return best;
	}
	
	/**
	 * Supply a confidence interval by percentage, to get the nearest companion Confidence interval.
	 * @param pct The confidence percentage as a number in the range0..100
	 * @return The Confidence interval.
	 */
	public static ConfidenceIntervals fromPct(final double pct)
	{
		// Rounds down to the highest listed percentage not above pct. For example, 97 gives Z95,
		// never Z99, and anything below 90 gives NONE.
		ConfidenceIntervals best = NONE;
		for (final ConfidenceIntervals ci : ConfidenceIntervals.values())
		{
			if (ci.percent<=pct && ci.percent>best.percent) best = ci;
		}
		return best;
	}
}

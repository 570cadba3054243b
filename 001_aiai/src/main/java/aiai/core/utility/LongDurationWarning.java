package aiai.core.utility;

/**
 * Warns before an operation that will run for a long time.
 */
public final class LongDurationWarning
{
	/** Operations expected to take less than this many seconds get no warning. */
	private static final int WARNING_THRESHOLD_SECONDS = 60;

	private LongDurationWarning()
	{
	}

	/**
	 * @param seconds the expected duration
	 * @return a message telling the user how long the operation will take, or null if it is short.
	 */
	public static String longOperationMessage(int seconds)
	{
		if (seconds < WARNING_THRESHOLD_SECONDS)
			return null;
		return "This operation is expected to take about " + durationText(seconds)
				+ ".\nIt runs in the background and can be stopped at any time.";
	}

	private static String durationText(int seconds)
	{
		int minutes = (seconds + 30) / 60;
		if (minutes < 120)
			return minutes + (minutes == 1 ? " minute" : " minutes");
		int hours = (minutes + 30) / 60;
		return hours + " hours";
	}
}

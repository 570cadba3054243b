package search.ab;

/**
 * Thrown inside a minimax search when the time limit passes or a stop is requested, to unwind the
 * pass in progress.
 */
public class TimeoutException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TimeoutException()
	{
		super("Search timed out");
	}
}

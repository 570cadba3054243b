package aiai.core.utility;

/**
 * Progress and stop channel of every search and background job.
 */
public interface WorkerListener
{
	/**
	 * Work starts.
	 *
	 * @param endPoint the stage value at which the work is complete
	 */
	void startWork(int endPoint);

	/** The work has reached the given stage. */
	void reportProgress(int stage);

	/** A progress message to show. */
	void reportProgress(String feelGoodMessage);

	/**
	 * A progress message with the current principal line.
	 *
	 * @param path the moves of the line
	 * @param count how many moves of path are valid
	 */
	void reportProgress(String feelGoodMessage, int[] path, int count);

	/** @return true once stop() has been called: the work is to end as soon as it can. */
	boolean isStopRequested();

	/** Work ended. */
	void endWork(String feelGoodMessage);

	/** Asks the work to stop. */
	void stop();
}

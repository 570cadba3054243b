package lorderix.ops;

/**
 * An MGL operation that is wrongly defined or cannot work on what it was given.
 */
public class OpException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public OpException(String message)
	{
		super(message);
	}

	public OpException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

package aiai.core.utility;

/**
 * Thrown when an object cannot be created or configured from its MGL configuration.
 */
public class FactoryException extends Exception
{
	private static final long serialVersionUID = 1L;

	public FactoryException(String message)
	{
		super(message);
	}

	public FactoryException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

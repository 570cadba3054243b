package aiai.core.utility.json;

import java.io.IOException;

/**
 * Thrown when text cannot be parsed as JSON. It is an IOException, since the text usually comes from a file.
 */
public class JSONParserException extends IOException
{
	private static final long serialVersionUID = 1L;

	public JSONParserException(String message)
	{
		super(message);
	}

	public JSONParserException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

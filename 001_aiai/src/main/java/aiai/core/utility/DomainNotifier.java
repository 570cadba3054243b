package aiai.core.utility;

/**
 * Callback through which a DomainWrapper tells its owner that the domain changed or was saved.
 */
public interface DomainNotifier
{
	/**
	 * A new domain was loaded or created.
	 *
	 * @param fileName the file it came from (may be null)
	 */
	void domainChange(String fileName);

	/**
	 * The domain was saved.
	 *
	 * @param path absolute path of the saved file
	 */
	void savedFile(String path);
}

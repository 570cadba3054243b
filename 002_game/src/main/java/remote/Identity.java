package remote;

/**
 * The credentials of the logged-in user, kept in memory only. Every remote call carries them.
 */
public final class Identity
{
	private static String username = null;
	private static String password = null;

	private Identity()
	{
	}

	public static void setCredentials(String username, String password)
	{
		Identity.username = username;
		Identity.password = password;
	}

	public static void logout()
	{
		username = null;
		password = null;
	}

	public static boolean isLoggedIn()
	{
		return username != null;
	}

	public static String getUsername()
	{
		return username;
	}

	public static String getPassword()
	{
		return password;
	}
}

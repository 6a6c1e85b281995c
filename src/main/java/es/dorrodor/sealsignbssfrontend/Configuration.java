/*
 * Keeps the service URL and Basic credentials in static fields that the SOAP client reads on every
 * request, so one setting serves the whole process.
 */
package es.dorrodor.sealsignbssfrontend;

public final class Configuration
{
	private Configuration()
	{
	}
	
	private static String wsUrl;
	public static void setConfiguration(String wsUrl)
	{
		if (wsUrl != null)
			Configuration.wsUrl = wsUrl;
	}
	private static String userName;
	private static String password;
	/**
	 * A null argument keeps the earlier value, so a stored value cannot be cleared here.
	 */
	public static void setConfiguration(String wsUrl, String userName, String password)
	{
		if (wsUrl != null)
			Configuration.wsUrl = wsUrl;
		if (userName != null)
			Configuration.userName = userName;
		if (password != null)
			Configuration.password = password;
	}
	public static String getWsUrl()
	{
		return wsUrl;
	}
	public static String getUserName()
	{
		return userName;
	}
	public static String getPassword()
	{
		return password;
	}
}

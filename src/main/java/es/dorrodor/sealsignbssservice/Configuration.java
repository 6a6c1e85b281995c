/*
 * Keeps the service URL and the credentials in static fields shared by every client in the JVM.
 * They must be set before a service call reads them, and each call reads them again at the time it
 * runs.
 */
package es.dorrodor.sealsignbssservice;

/**
 * Provides configuration options
 *
 */
public final class Configuration {

    private static String wsUrl;
    private static String userName;
    private static String password;

    private Configuration() {
    }

    public static void setConfiguration(String webUrl) {
        // Null arguments are skipped, so a field keeps its earlier value; a null argument can
        // never clear the URL or the credentials.
        if (webUrl != null) {
            Configuration.wsUrl = webUrl;
        }
    }

    public static void setConfiguration(String webUrl, String userName, String password) {
        if (webUrl != null) {
            Configuration.wsUrl = webUrl;
        }
        if (userName != null) {
            Configuration.userName = userName;
        }
        if (password != null) {
            Configuration.password = password;
        }

    }

    public static String getWsUrl() {
        return wsUrl;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getPassword() {
        return password;
    }
}

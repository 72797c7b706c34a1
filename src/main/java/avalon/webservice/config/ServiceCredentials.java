/*
 * Holds the service account as mutable static fields, plus a host override. endpoint() keeps a
 * URL's path and swaps only its scheme-and-host part.
 */
package avalon.webservice.config;

/**
 * Account of the app's SOAP web services (the wallpaper store and the passcode mail), and the
 * setting that says where they are. The values of the real account are not part of this project.
 */
public class ServiceCredentials {
    public static String userId = "";
    public static String password = "";
    public static String packageId = "avalon.clockvault.clockvault";

    /**
     * Where the services are, as "scheme://host[:port]", from the system property clockvault.serviceHost
     * or set by the caller. Unset (null), every URL the code names is used as it is; set, its scheme and
     * host are replaced, e.g. by "http://127.0.0.1:8080" for the stand-in in stubs/server/.
     */
    public static String serviceHost = System.getProperty("clockvault.serviceHost");

    /** The URL the code names, moved to {@link #serviceHost} when that is set. */
    public static String endpoint(String url) {
        if (serviceHost == null) {
            return url;
        }
        // Finds the first slash after "://". A URL with no slash after its host becomes the
        // override alone. A URL without "://" is searched from index 2, because -1 + 3 = 2.
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return serviceHost + (path < 0 ? "" : url.substring(path));
    }
}

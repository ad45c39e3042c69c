package aesthetic.wallpaper.Utils;

/**
 * Kept as the type of the screens' cd field; the network check itself is Util.isNetworkAvailable.
 */
public class ConnectionDetector {
}

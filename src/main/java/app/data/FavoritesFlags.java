/*
 * Mutable static fields shared process-wide: a files directory path and an EPG-loaded flag.
 */
package app.data;

public class FavoritesFlags
{
    public static String filesDir;
    public static boolean epgLoaded;
}

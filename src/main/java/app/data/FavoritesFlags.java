package app.data;

/**
 * Static fields shared across the whole process, null and false until something sets them.
 */
public class FavoritesFlags
{
    public static String currentKey;
    public static boolean loaded;
}

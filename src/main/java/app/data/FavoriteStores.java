/*
 * Holds single process-wide instances of the EPG store and both favorites stores as interface
 * constants.
 */
package app.data;

public interface FavoriteStores
{
    EpgStore epgStore = new EpgStoreImpl ();

    ChannelFavorites favoriteChannels = new ChannelFavoritesStore ();

    CategoryFavorites favoriteCategories = new CategoryStore ();
}

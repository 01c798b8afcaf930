/*
 * Declares a channel favorites list with add, clear, lookup, removal by index, a view of all
 * entries, and save and load by path; ChannelFavoritesStore implements it.
 */
package app.data;

import android.content.Context;

import com.valbelor.xtremeplay.prp.Models.Channel;

import java.io.IOException;
import java.util.List;

public interface ChannelFavorites
{

    void add(Channel channel);

    void clear();

    boolean contains(Channel channel);

    int indexOf(Channel channel);

    int indexOfName(String title);

    List<Channel> getAll();

    void removeAt(int index);

    void load(Context context, String path) throws IOException;

    void save(Context context, String path) throws IOException;

    int size();
}

/*
 * Declares what a category favorites list offers: adding, clearing, lookups by category or name,
 * removal by index, size, and saving to or loading from a named path.
 */
package app.data;

import android.content.Context;

import com.valbelor.xtremeplay.prp.Models.Category;

import java.io.IOException;

public interface CategoryFavorites
{

    void add(Category category);

    void clear();

    boolean hasCategoryId(Category category);

    int indexOf(Category category);

    int indexOfName(String name);

    void removeAt(int index);

    boolean hasCategory(Category category);

    void save(Context context, String path) throws IOException;

    int size();

    void load(Context context, String path) throws IOException;


}

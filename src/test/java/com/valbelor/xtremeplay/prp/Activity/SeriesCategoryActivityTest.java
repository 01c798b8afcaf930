/*
 * Checks the series category screen through the listsTwoAndOpens helper of
 * MovieCategoryActivityTest, passing row 0, id 21, the name "Drama" and SeriesActivity as the
 * screen that row is expected to open.
 */
package com.valbelor.xtremeplay.prp.Activity;

import com.valbelor.xtremeplay.prp.ServerBackedTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeriesCategoryActivityTest extends ServerBackedTest {

    @Test
    public void listsTheSeriesCategoriesAndOpensTheSeriesOfOne() throws InterruptedException {
        MovieCategoryActivityTest.listsTwoAndOpens(Robolectric.buildActivity(SeriesCategoryActivity.class).setup().get(),
                0, 21, "Drama", SeriesActivity.class);
    }
}

/*
 * Checks that JsonUtils reads a stream object leniently. A JSON null or an absent key reads as ""
 * for strings. A numeric string reads as its int, while a non-numeric string or an absent key
 * reads as 0.
 */
package com.valbelor.xtremeplay.prp.Utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void absentOrNullFieldsReadAsEmptyOrZero() throws Exception {
        JSONObject stream = new JSONObject(
                "{\"name\":\"News\",\"stream_id\":\"42\",\"stream_icon\":null,\"tv_archive\":\"x\"}");
        assertEquals("News", JsonUtils.getString(stream, "name"));
        assertEquals("", JsonUtils.getString(stream, "stream_icon"));
        assertEquals("", JsonUtils.getString(stream, "epg_channel_id"));
        // Servers send ids as text as often as numbers.
        assertEquals(42, JsonUtils.getInt(stream, "stream_id"));
        // "x" cannot be read as a number, so it gives 0 rather than an exception.
        assertEquals(0, JsonUtils.getInt(stream, "tv_archive"));
        assertEquals(0, JsonUtils.getInt(stream, "tv_archive_duration"));
    }
}

package com.valbelor.xtremeplay.prp.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads the whole body at a url as UTF-8 text. It blocks, so callers run it off the main thread.
 */
public class UrlFetcher {

    public static String fetch(String url) throws IOException {
        try (InputStream input = new URL(url).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            return body.toString("UTF-8");
        }
    }
}

/*
 * Reads and writes the whole past-login JSON as one string in a private app file. write replaces
 * the full contents, so callers must pass the complete list each time.
 */
package com.valbelor.xtremeplay.prp.Utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The past logins, as one JSON text in a file private to the app.
 */
public class PastLoginStorage {

    private static final String FILE = "past_logins.json";

    private final Context context;

    public PastLoginStorage(Context context) {
        // The application context is kept, so this object holds no screen alive.
        this.context = context.getApplicationContext();
    }

    // "" before the first write.
    public String read() {
        // A missing file before the first write throws an IOException, which gives "".
        try (FileInputStream input = context.openFileInput(FILE)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = input.read(buffer)) != -1; ) {
                text.write(buffer, 0, count);
            }
            // Decoded as UTF-8, the same charset write encodes with.
            return text.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    // Replaces what was stored.
    public void write(String json) {
        // MODE_PRIVATE truncates the file, so the old text is replaced, not appended to.
        try (FileOutputStream output = context.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            output.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Failures are only printed, so the caller cannot tell that nothing was saved.
            e.printStackTrace();
        }
    }
}

/*
 * convertStreamToString copies the whole stream into memory through Utils.CopyStream before
 * decoding, so the full input has to fit in memory. StringToStream encodes with the same charset,
 * so text survives the round trip.
 */
package lt.talrevio.tab.helpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a whole stream into a string and back, UTF-8 both ways.
 */
public class StreamToString {
    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Utils.CopyStream(is, os);
        return new String(os.toByteArray(), StandardCharsets.UTF_8);
    }

    public static InputStream StringToStream(String str) {
        return new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));
    }
}

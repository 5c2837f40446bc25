/*
 * Static helpers: a chunked copy from an input stream to an output stream, a pixel-to-dp
 * conversion that only logs its result, and formatting a millisecond epoch time as text.
 */
package lt.talrevio.tab.helpers;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        int count;
        // Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, and a
        // read or write error goes to the caller.
        byte[] bytes = new byte[1024];
        while (true) {
            count = is.read(bytes, 0, 1024);
            if (count == -1) {
                return;
            }
            os.write(bytes, 0, count);
        }
    }

    public static void PxToDip(Context c, int val) {
        float SCALE = c.getResources().getDisplayMetrics().density;
        float valuePix = val;
        // Divides by the screen density and rounds to two decimals. For example, 100 px at density
        // 1.5 gives 66.666..., times 100 rounds to 6667, which is 66.67 dp.
        float valueDp = Math.round((valuePix / SCALE) * 100.0f) / 100.0f;
        Log.e("mano", "PxToDip - " + valuePix + "px = " + valueDp + "dp");
    }

    public static String dateFromTime(long time, String format) {
        Date d = new Date(time);

        // A null format falls back to year-month-day hours:minutes. Formatting uses the default
        // locale and time zone.
        String s = format != null ? format : "yyyy-MM-dd HH:mm";
        SimpleDateFormat outputFormat = new SimpleDateFormat(s);
        return outputFormat.format(d);
    }
}

package lt.talrevio.tab.helpers;

public class FilenameUtils {
    /**
     * The text after the last dot of the last path part, "" when that part has no dot.
     */
    public static String getExtension(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return dot < 0 ? "" : last.substring(dot + 1);
    }
}

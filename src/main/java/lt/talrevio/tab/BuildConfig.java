package lt.talrevio.tab;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

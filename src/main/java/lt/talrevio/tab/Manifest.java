/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package lt.talrevio.tab;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="lt.talrevio.tab.permission.C2D_MESSAGE";
    }
}

/*
 * Only proKey is persisted; the booleans are plain statics that start false whenever the process
 * starts and are never saved.
 */
package wave.unlock.screenunlock.prefs;

/**
 * The preference key of the pro purchase, and flags shared in memory by the screens and
 * SuperService.
 */
public class SettingKeys {

    /**
     * Stored as true by IAPActivity once the purchase is made. Every pro check reads it.
     */
    public static final String proKey = "proVersion";

    /**
     * Set before a preview of the screen-off animation, so AnimActivity finishes without locking.
     * ScreenLocker clears it before a real screen-off animation.
     */
    public static boolean animPreview = false;

    /**
     * What SuperService has shown or added, so it knows what to remove again.
     */
    public static boolean noticeShown = false;
    /**
     * Each of these also starts false on every process start, since none of them is saved with the
     * preferences.
     */
    public static boolean doubleTapActive = false;
    public static boolean statusBarTapActive = false;
    public static boolean nonFullScreenActive = false;
}

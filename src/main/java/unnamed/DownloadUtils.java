/*
 * Declares a static clearDownloadState entry point that takes a download state, manager and index,
 * with a body that performs no work.
 */
package unnamed;

public abstract class DownloadUtils {
    public static void clearDownloadState(com.monetization.ads.exo.offline.c.c_2 state,
            com.monetization.ads.exo.offline.c downloadManager, com.monetization.ads.exo.offline.b downloadIndex) {
    }
}

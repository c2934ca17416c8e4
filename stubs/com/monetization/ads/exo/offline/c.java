// Stands in for the ad SDK's download manager (shrunk name: ExoPlayer's offline DownloadManager) and its nested state; nothing is called on them.
package com.monetization.ads.exo.offline;

public class c {
    public static class c_2 {
    }
}

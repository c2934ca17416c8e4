// Stands in for the ad SDK's download index (shrunk name: ExoPlayer's offline DownloadIndex); nothing is called on it.
package com.monetization.ads.exo.offline;

public class b {
}

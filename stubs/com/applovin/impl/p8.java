// Stands in for the ad SDK's media extractor (shrunk name: ExoPlayer's Extractor); nothing is called on it.
package com.applovin.impl;

public interface p8 {
}

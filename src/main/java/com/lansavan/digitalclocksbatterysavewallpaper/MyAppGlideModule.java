package com.lansavan.digitalclocksbatterysavewallpaper;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Adds no members of its own. Everything it does is inherited from AppGlideModule.
 */
public final class MyAppGlideModule
  extends AppGlideModule {}

package com.lansavan.digitalclocksbatterysavewallpaper;

import unnamed.i4;

/**
 * Adds no members of its own. Everything it does is inherited from i4.
 */
public final class MyAppGlideModule
  extends i4 {}

// Stand-in for the image library's Uri helper, under the name the fragments use: written from its
// callers.
package com.facebook.common.util;

import android.net.Uri;

public final class e {
  private e() {
  }

  /** A Uri for a drawable resource of the app. */
  public static Uri a(int resId) {
    return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
  }
}

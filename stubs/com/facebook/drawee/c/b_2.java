// Stand-in for the image library's controller builder base, under the name the fragments use:
// written from its callers.
package com.facebook.drawee.c;

public abstract class b_2 {
  /** Whether a tap on the view retries a failed download. */
  public boolean d_3 = true;
}

// Stand-in for the image library's entry point, under the name the fragments use: written from its
// callers.
package com.facebook.drawee.a.a;

public final class b_2 {
  private b_2() {
  }

  /** A new controller builder. */
  public static d a() {
    return new d();
  }
}

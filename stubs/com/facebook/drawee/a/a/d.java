// Stand-in for the image library's controller builder, under the name the fragments use: written
// from its callers. A built controller is the builder itself, holding the image Uri.
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.drawee.c.b_2;

public class d extends b_2 {
  public Uri uri;
  private d oldController;

  /** Sets the image request: its Uri. */
  public d a(Uri request) {
    uri = request;
    return this;
  }

  /** Sets the controller the view has now, kept when it shows the same image. */
  public d a(d oldController) {
    this.oldController = oldController;
    return this;
  }

  /** Builds the controller. */
  public d c() {
    return oldController != null && oldController.uri.equals(uri) ? oldController : this;
  }
}

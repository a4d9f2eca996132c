// Stand-in for the card library's card header, under the name the fragments use: written from its callers.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
  /** The title. */
  public String A;
  public final int layoutId;

  public i(Context context, int layoutId) {
    this.layoutId = layoutId;
  }

  public void a(String title) {
    A = title;
  }

  /** Fills the header view inflated from layoutId. */
  public void a(View view) {
  }
}

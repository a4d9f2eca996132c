// Stand-in for the card library's card, under the name the fragments use: written from its callers.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public class b_2 {
  private final Context mContext;

  public b_2(Context context) {
    mContext = context;
  }

  /** The context the card was made with. */
  public Context m() {
    return mContext;
  }

  /** Puts the card's views into the given card view; a plain card has none. */
  public void fill(ViewGroup cardView) {
  }
}

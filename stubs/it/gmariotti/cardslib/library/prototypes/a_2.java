// Stand-in for the card library's card with a list of rows, under the name the fragments use:
// written from its callers.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
  private i header;
  private List<c> rows;
  private boolean shadow = true;

  public a_2(Context context) {
    super(context);
  }

  /** The header. */
  protected abstract i a();

  /** Card setup, run once by A(). */
  protected abstract void b();

  /** The rows. */
  protected abstract List<c> c();

  /** Fills the view of one row. */
  public abstract View a(c row, View view);

  /** The layout of a row. */
  public abstract int d();

  /** Whether the card is drawn raised, with a shadow. */
  public void a(boolean shadow) {
    this.shadow = shadow;
  }

  /** Builds the card from its header, setup and rows. */
  public void A() {
    header = a();
    b();
    rows = c();
  }

  @Override
  public void fill(ViewGroup cardView) {
    LayoutInflater inflater = LayoutInflater.from(cardView.getContext());
    cardView.setElevation(shadow ? 4 : 0);
    if (header != null) {
      View headerView = inflater.inflate(header.layoutId, cardView, false);
      header.a(headerView);
      cardView.addView(headerView);
    }
    for (final c row : rows) {
      View rowView = a(row, inflater.inflate(d(), cardView, false));
      if (row.listener != null) {
        rowView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            row.listener.a(row);
          }
        });
      }
      cardView.addView(rowView);
    }
  }

  /** A row. */
  public abstract static class c {
    d listener;
  }

  /** A plain row of a card. */
  public static class a_3 extends c {
    public a_3(b_2 parent) {
    }

    /** Sets what a tap on the row does. */
    public void a(d listener) {
      this.listener = listener;
    }
  }

  /** Told when a row is tapped. */
  public interface d {
    void a(c row);
  }
}

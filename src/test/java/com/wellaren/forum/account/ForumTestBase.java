/*
 * Base for Robolectric tests that drive the forum screens against a local ForumServer. Before each
 * test it loads the stub data file, takes the app's forum module from the repository and sets that
 * module's url to the server. After each test it stops the server. The static helpers let
 * subclasses wait for background work to finish and read a card's title, rows and row labels.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lucky.draw.winner.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the forum server stand-in on a free port and points the app's forum module at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
  protected ForumServer server;
  protected ApplicationContext app;
  protected ForumModule module;

  @Before
  public void startServer() throws Exception {
    // The relative path resolves against the working directory, so tests must run from the folder
    // that holds stubs; port 0 lets the server pick a free port.
    server = new ForumServer(new File("stubs/forumserver/forum-data.json"), 0);
    app = (ApplicationContext) RuntimeEnvironment.getApplication();
    module = app.forumRepository.getModule(app.appConfig.forumModuleId);
    module.url = server.url();
  }

  @After
  public void stopServer() {
    // JUnit runs this even when the test fails, so the server never outlives its test.
    server.stop();
  }

  /** Runs the main thread until the background work has brought the condition about. */
  protected static void await(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    // A condition that is already true returns at once without idling. Otherwise each pass sleeps
    // 10 ms and then runs the tasks queued on the main looper, until the ten-second deadline fails
    // the test.
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  protected static boolean shown(View view) {
    return view.getVisibility() == View.VISIBLE;
  }

  /** The card's row views; the first child is the header. */
  protected static List<View> rows(CardViewNative card) {
    List<View> rows = new ArrayList<>();
    // Index 0 is skipped as the header, so a card holding only its header yields an empty list.
    for (int i = 1; i < card.getChildCount(); i++) {
      rows.add(card.getChildAt(i));
    }
    return rows;
  }

  protected static List<String> labels(CardViewNative card) {
    List<String> labels = new ArrayList<>();
    for (View row : rows(card)) {
      // Each row must contain a TextView with id row_label; a row without one gives null here, and
      // getText then throws.
      labels.add(((TextView) row.findViewById(R.id.row_label)).getText().toString());
    }
    return labels;
  }

  protected static String title(CardViewNative card) {
    return ((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString();
  }
}

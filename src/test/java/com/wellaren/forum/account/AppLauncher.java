/*
 * Runs the app once under Robolectric against a local ForumServer and prints the titles and row
 * labels of the two account cards. The server listens on the port taken from the configured forum
 * URL, so the repository's requests reach it. It is stopped in finally whether or not the screen
 * loads.
 */
package com.wellaren.forum.account;

import static com.wellaren.forum.account.ForumTestBase.await;
import static com.wellaren.forum.account.ForumTestBase.labels;
import static com.wellaren.forum.account.ForumTestBase.shown;
import static com.wellaren.forum.account.ForumTestBase.title;

import android.net.Uri;

import com.lucky.draw.winner.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app in its host here, Robolectric, with the forum server stand-in at the URL of the
 * app config, and prints the account screen's cards: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
  @Test
  public void start() throws Exception {
    ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    // Uri.getPort gives -1 when the URL names no port.
    int port = Uri.parse(app.appConfig.forumUrl).getPort();
    ForumServer server = new ForumServer(new File("stubs/forumserver/forum-data.json"), port);
    try {
      MainActivity activity = Robolectric.setupActivity(MainActivity.class);
      CardViewNative account = activity.findViewById(R.id.card_account);
      CardViewNative forum = activity.findViewById(R.id.card_forum);
      // Loading runs on background threads, so the cards are read only after both are shown.
      await(() -> shown(account) && shown(forum));
      System.out.println(title(account) + ": " + labels(account));
      System.out.println(title(forum) + ": " + labels(forum));
    } finally {
      server.stop();
    }
  }
}

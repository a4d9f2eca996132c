/*
 * Checks the forum statistics screen under Robolectric. ForumStatisticsActivity is built with the
 * test module's id, signs in when the repository holds credentials, and ends on either the
 * statistics card or the empty view, which start waits for. The tests change the ForumServer's
 * data to check number grouping, which rows remain when counters are absent, a toasted server
 * failure, and the cutting of long values.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.lucky.draw.winner.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.StatisticsItem;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ForumStatisticsFragmentTest extends ForumTestBase {
  private FragmentActivity activity;
  private CardViewNative card;
  private TextView empty;

  private void start() throws InterruptedException {
    Intent intent = new Intent().putExtra("ARG_MODULE_ID", module.id);
    activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
    card = activity.findViewById(R.id.card_statistics_stats);
    empty = activity.findViewById(R.id.empty);
    await(() -> shown(card) || shown(empty));
  }

  private String value(int row) {
    return ((TextView) rows(card).get(row).findViewById(R.id.row_value)).getText().toString();
  }

  @Test
  public void signsInAndShowsTheCountersGroupedInOrder() throws Exception {
    JSONArray members = server.data.getJSONArray("members");
    // Pads the member list to 1234 entries so the Members counter shows with a grouping comma, as
    // "1,234".
    for (int i = members.length(); i < 1234; i++) {
      members.put(new JSONObject().put("userName", "member" + i).put("password", "secret"));
    }
    app.forumRepository.setCredentials("ann", "ann-secret");
    start();
    // A session shows that the held credentials were used to sign in before the counters were
    // fetched.
    assertNotNull(module.session);
    assertEquals("Statistics", title(card));
    assertEquals(Arrays.asList("Threads", "Posts", "Members", "Active members", "Online", "Guests online"), labels(card));
    assertEquals(Arrays.asList("2", "3", "1,234", "2", "1", "0"),
        Arrays.asList(value(0), value(1), value(2), value(3), value(4), value(5)));
    MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
    assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());
  }

  @Test
  public void nothingToShowGivesTheEmptyViewUntilARefreshFindsSome() throws Exception {
    // Removing members and threads leaves nothing to show, so start ends on the empty view; the
    // removed members are kept so they can be put back.
    Object members = server.data.remove("members");
    server.data.remove("threads");
    start();
    assertTrue(shown(empty));
    assertFalse(shown(card));
    server.data.put("members", members);
    // After members are put back, a refresh loads again and only the counters the data still
    // yields appear.
    shadowOf(activity).clickMenuItem(R.id.menu_refresh);
    await(() -> shown(card));
    assertFalse(shown(empty));
    assertEquals(Arrays.asList("Members", "Online", "Guests online"), labels(card));
  }

  @Test
  public void theServersFailureMessageIsToasted() throws Exception {
    // A session the server does not know brings back a failure whose message is toasted, and the
    // empty view stays shown.
    module.session = "ended-elsewhere";
    start();
    assertTrue(shown(empty));
    assertEquals("Your session has expired, please sign in again.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aLongValueIsCutAndItsRowToastsItWhole() throws Exception {
    start();
    ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager()
        .findFragmentById(android.R.id.content);
    StatisticsItem item = new StatisticsItem();
    item.name = "Posts";
    item.value = "1,234,567,890,123,456,789";
    // Builds a card by hand from one item, so the cut-off rule is tested without the server's
    // numbers.
    ForumStatisticsFragment.StatisticsCard statistics = fragment.new StatisticsCard(app);
    statistics.statisticsItems = Arrays.asList(item);
    statistics.A();
    card.a(statistics);
    // The 25-character value is cut to its first 19 characters followed by "...", and clicking the
    // row toasts the whole value.
    assertEquals("1,234,567,890,123,4...", value(0));
    rows(card).get(0).performClick();
    assertEquals(item.value, ShadowToast.getTextOfLatestToast());
  }
}

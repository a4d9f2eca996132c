/*
 * Drives the forum account screen end to end under Robolectric, using the app, module and
 * ForumServer that ForumTestBase provides. The tests check which rows each card shows when signed
 * in and signed out, which screens the rows start and with which extras, the sign-in and sign-out
 * flows, the search and refresh menu items, and the light theme. Each test opens the screen with
 * start, or with startSignedIn to store credentials first so the screen signs in as it loads. Both
 * then wait for both cards, because loading happens off the main thread.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.lucky.draw.winner.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ForumAccountFragmentTest extends ForumTestBase {
  private MainActivity activity;
  private CardViewNative accountCard;
  private CardViewNative forumCard;

  /**
   * setupActivity runs MainActivity through onResume, so the fragment is added; await then holds
   * until both cards have content.
   */
  private void start() throws InterruptedException {
    activity = Robolectric.setupActivity(MainActivity.class);
    accountCard = activity.findViewById(R.id.card_account);
    forumCard = activity.findViewById(R.id.card_forum);
    await(() -> shown(accountCard) && shown(forumCard));
  }

  /**
   * The credentials are stored before start so they are in place when the screen loads.
   */
  private void startSignedIn(String password) throws InterruptedException {
    app.credentialStore.setUsername(module, "ann");
    app.credentialStore.setPassword(module, password);
    start();
  }

  private void click(CardViewNative card, String label) {
    // indexOf gives -1 for an absent label, so get throws and the test fails instead of clicking
    // some other row.
    rows(card).get(labels(card).indexOf(label)).performClick();
  }

  private MenuItem menuItem(int id) {
    return shadowOf(activity).getOptionsMenu().findItem(id);
  }

  @Test
  public void signedOutShowsSignInAndSignUpAndNoSearch() throws Exception {
    start();
    assertEquals("Account", title(accountCard));
    assertEquals(Arrays.asList("Sign in", "Sign up"), labels(accountCard));
    assertEquals(Arrays.asList("Statistics"), labels(forumCard));
    assertFalse(menuItem(R.id.menu_search).isVisible());
  }

  @Test
  public void storedCredentialsSignInWithTheRowsTheBoardAllows() throws Exception {
    // Turning conversations off on the server is why the expected account rows below have no
    // Conversations row.
    server.data.getJSONObject("settings").put("conversations", "0");
    startSignedIn("ann-secret");
    assertEquals("ann", title(accountCard));
    assertEquals(Arrays.asList("Messages", "Profile", "Sign out"), labels(accountCard));
    assertEquals(Arrays.asList("People", "Statistics"), labels(forumCard));
  }

  @Test
  public void refusedStoredCredentialsLeaveTheSignedOutRows() throws Exception {
    // The server refuses this password, so module.user stays null and the signed-out rows remain.
    startSignedIn("wrong");
    assertNull(module.user);
    assertEquals(Arrays.asList("Sign in", "Sign up"), labels(accountCard));
  }

  @Test
  public void rowsStartTheirScreensWithTheModule() throws Exception {
    startSignedIn("ann-secret");
    click(accountCard, "Messages");
    assertStarted(ForumMessageActivity.class, shadowOf(activity).getNextStartedActivity());
    click(accountCard, "Conversations");
    assertStarted(ForumConversationActivity.class, shadowOf(activity).getNextStartedActivity());
    click(forumCard, "People");
    assertStarted(ForumPeopleActivity.class, shadowOf(activity).getNextStartedActivity());
    click(forumCard, "Statistics");
    assertStarted(ForumStatisticsActivity.class, shadowOf(activity).getNextStartedActivity());
    click(accountCard, "Profile");
    Intent profile = shadowOf(activity).getNextStartedActivity();
    assertStarted(ForumProfileActivity.class, profile);
    assertEquals("ann", profile.getStringExtra("ARG_USER_NAME"));
    // The profile extras come from module.user as filled by signIn; "1" is the id the server data
    // gives ann.
    assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
  }

  @Test
  public void signInAndSignUpStartForResultOnTheActivity() throws Exception {
    start();
    click(accountCard, "Sign in");
    IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
    assertStarted(ForumSignInActivity.class, signIn.intent);
    // 3 and 7 are MainActivity.REQUEST_SIGN_IN and REQUEST_SIGN_UP, which onActivityResult checks
    // before reloading.
    assertEquals(3, signIn.requestCode);
    click(accountCard, "Sign up");
    IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
    assertStarted(ForumSignUpActivity.class, signUp.intent);
    assertEquals(7, signUp.requestCode);
  }

  private void assertStarted(Class<?> screen, Intent intent) {
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    // The -1 default makes an absent ARG_MODULE_ID fail unless the configured id were -1.
    assertEquals(app.appConfig.forumModuleId, intent.getLongExtra("ARG_MODULE_ID", -1));
  }

  private ForumSignInActivity signIn(Intent intent, String password) throws InterruptedException {
    // setup runs the sign-in screen through onResume so its views exist before the fields are
    // filled.
    ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
    ((EditText) signIn.findViewById(R.id.user_name)).setText("ann");
    ((EditText) signIn.findViewById(R.id.password)).setText(password);
    // The click starts SignInTask on its own thread, so callers must wait for its outcome.
    signIn.findViewById(R.id.sign_in).performClick();
    return signIn;
  }

  @Test
  public void signInScreenStoresTheCredentialsAndTheAccountReloads() throws Exception {
    start();
    click(accountCard, "Sign in");
    Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
    ForumSignInActivity signIn = signIn(intent, "ann-secret");
    // finish is called only after a successful sign-in, so isFinishing shows the task is done.
    await(signIn::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
    assertEquals("ann", app.credentialStore.getUsername(module));
    // Delivering RESULT_OK for the sign-in request makes MainActivity rebuild the menu and pass
    // RELOAD to the fragment, which loads the account again.
    shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
    await(() -> labels(accountCard).contains("Profile"));
    assertEquals("ann", title(accountCard));
    // refreshNavigationDrawer rebuilt the menu, so search shows now that a user is signed in.
    assertTrue(menuItem(R.id.menu_search).isVisible());
  }

  @Test
  public void signInScreenToastsTheRefusal() throws Exception {
    // Started directly with only the module extra, the refusal path needs no account screen.
    ForumSignInActivity signIn = signIn(new Intent().putExtra("ARG_MODULE_ID", module.id), "wrong");
    await(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
    // A refusal neither finishes the screen nor writes the CredentialStore, because onPostExecute
    // stores credentials only on success.
    assertFalse(signIn.isFinishing());
    assertNull(app.credentialStore.getUsername(module));
  }

  @Test
  public void signOutClearsTheUserAndEndsTheSession() throws Exception {
    startSignedIn("ann-secret");
    // Signing in on load opened exactly one server session.
    assertEquals(1, server.sessions.size());
    click(accountCard, "Sign out");
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    // Sign-out asks for confirmation first, and the positive button goes ahead.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The repository's user name being cleared shows that the sign-out work has run.
    await(() -> app.forumRepository.username == null);
    assertNull(module.user);
    assertNull(app.credentialStore.getUsername(module));
    assertNull(app.credentialStore.getPassword(module));
    // The server dropped the session and module.session was cleared, matching signOut's finally.
    assertTrue(server.sessions.isEmpty());
    assertNull(module.session);
    assertFalse(menuItem(R.id.menu_search).isVisible());
    await(() -> labels(accountCard).equals(Arrays.asList("Sign in", "Sign up")));
    assertEquals("Account", title(accountCard));
  }

  @Test
  public void signOutWorksInAnotherHost() throws Exception {
    app.credentialStore.setUsername(module, "ann");
    app.credentialStore.setPassword(module, "ann-secret");
    // A plain FragmentActivity as host checks that the sign-out path does not depend on
    // MainActivity.
    FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
    MainActivity.show(host, null, new ForumAccountFragment(), module.id);
    // commit only schedules the add, so pending transactions are run before the card is looked up.
    host.getSupportFragmentManager().executePendingTransactions();
    CardViewNative card = host.findViewById(R.id.card_account);
    await(() -> labels(card).contains("Sign out"));
    click(card, "Sign out");
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    await(() -> labels(card).equals(Arrays.asList("Sign in", "Sign up")));
  }

  @Test
  public void searchSubmitOpensTheSearchScreen() throws Exception {
    startSignedIn("ann-secret");
    MenuItem search = menuItem(R.id.menu_search);
    assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
    search.expandActionView();
    ((SearchView) search.getActionView()).setQuery("lucky", true);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertStarted(ForumSearchActivity.class, intent);
    assertEquals("lucky", intent.getStringExtra("ARG_SEARCH_QUERY"));
    assertFalse(search.isActionViewExpanded());
  }

  @Test
  public void refreshLoadsTheAccountAgainWithoutOverlappingLoads() throws Exception {
    start();
    // The credentials are set in the repository and not the store, so the refresh has something to
    // sign in with.
    app.forumRepository.setCredentials("ann", "ann-secret");
    shadowOf(activity).clickMenuItem(R.id.menu_refresh);
    // A second refresh while the first load runs must not start another sign-in, which the single
    // server session below shows.
    shadowOf(activity).clickMenuItem(R.id.menu_refresh);
    await(() -> labels(accountCard).contains("Profile"));
    assertEquals(1, server.sessions.size());
  }

  @Test
  public void lightThemeAndActionBarGetBlackIconsAndDarkTitles() throws Exception {
    app.appConfig.theme.PrimaryBgColor = "LIGHT";
    // By ColorUtils.getContrastColor's formula #FFEB3B has brightness
    // (255*299+235*587+59*114)/1000 = 220, which is not below 128, so its contrast colour is
    // black, matching the black icons expected.
    app.appConfig.theme.ActionBarBgColor = "#FFEB3B";
    startSignedIn("ann-secret");
    Menu menu = shadowOf(activity).getOptionsMenu();
    assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    TextView title = accountCard.getChildAt(0).findViewById(R.id.card_header_title);
    assertEquals(activity.getColor(R.color.theme_light_title), title.getCurrentTextColor());
  }
}

/*
 * Shows a forum module's account screen as two cards: one with a user header and account actions,
 * one with forum-wide actions. On attach, the fragment reads the module id from its arguments,
 * fetches the module from the repository and starts LoadAccountTask, which loads the config and
 * signs in on a background thread when needed, then rebuilds both cards on the UI thread. Row taps
 * start the matching forum activity, and sign-out clears the stored credentials before SignOutTask
 * reloads the screen. The toolbar adds refresh and, when allowed, a search box that submits to the
 * search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.web.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lucky.draw.winner.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
  /**
   * Id of the forum module, read from the ARG_MODULE_ID argument in onActivityCreated and passed
   * on as ARG_MODULE_ID to every activity this screen starts.
   */
  protected long moduleId;
  /**
   * Application object, cast from the activity's application context in onCreate; it carries the
   * theme config, the forum repository and the credential store that the other members read.
   */
  protected ApplicationContext context;
  private CardViewNative forumCard;
  /**
   * Module state shared by the cards and tasks: the load checks its config and user fields to
   * decide what to fetch, the row lists are built from it, and sign-out sets its user to null.
   */
  private ForumModule account;
  private CardViewNative accountCard;
  /**
   * The most recent load; the refresh item checks its status so that a new load starts only when
   * none has run or the last one has finished.
   */
  private LoadAccountTask loadTask;
  /**
   * Kept so onQueryTextSubmit can collapse the search box after starting a search; it is set only
   * when the options menu is created.
   */
  protected MenuItem searchItem = null;
  private SearchView searchView;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // The cast requires the app's application class to be ApplicationContext; otherwise it throws
    // ClassCastException.
    context = (ApplicationContext) getActivity().getApplicationContext();

  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // A theme value of exactly DARK picks the dark layout and any other value falls through to the
    // light one; the same check picks the row layouts and title colors below.
    if (context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
      return inflater.inflate(R.layout.forum_account_dark, null);
    } else {
      return inflater.inflate(R.layout.forum_account_light, null);
    }
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // If the key is missing, Bundle.getLong returns 0 and that id is used for the repository
    // lookup.
    moduleId = getArguments().getLong("ARG_MODULE_ID");
    account = context.forumRepository.getModule(moduleId);

    // The cards are looked up through the activity, so these ids must be in the activity's view
    // tree; both stay hidden until the first load finishes and fills them.
    accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
    accountCard.setVisibility(View.GONE);

    forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
    forumCard.setVisibility(View.GONE);

    // Starts the first load each time the activity is created.
    loadTask = new LoadAccountTask();
    loadTask.execute();
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    super.onCreateOptionsMenu(menu, menuInflater);
    // The menu is inflated first so the refresh and search items exist before findItem looks them
    // up.
    menuInflater.inflate(R.menu.forum_browse_option_menu, menu);

    try {
      MenuItem refreshActionItem = menu.findItem(R.id.menu_refresh);
      searchItem = menu.findItem(R.id.menu_search);
      // Search shows only when the module allows guest search or the user is signed in, and only
      // inside MainActivity; otherwise the item is hidden and no icons are recolored.
      if ((account.allowsGuestSearch() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
        searchItem.setVisible(true);

        searchView = (SearchView) searchItem.getActionView();
        // This inner catch keeps a SearchView setup failure from skipping the icon coloring below.
        try {
          searchView.setIconifiedByDefault(true);
          searchView.setQueryHint(getString(R.string.search_hint));
          // Get the SearchView and set the searchable configuration
          SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
          // Assumes current activity is the searchable activity
          if (searchManager != null) {
            // Links the box to the activity's searchable configuration when the system search
            // service is available; submission still goes through onQueryTextSubmit, registered
            // below.
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
            searchView.setSearchableInfo(searchableInfo);
          }

          searchView.setOnQueryTextListener(this);
          searchView.setOnCloseListener(this);
        } catch (Exception ex) {
          ErrorLogger.log(ex);
        }

        // Icons follow the action bar's contrast color: if ColorUtils answers WHITE, for example
        // for a dark bar, both items get white icons, and any other answer gets the black ones. A
        // color string that parseColor cannot read throws and is logged by the outer catch,
        // leaving the default icons.
        int actionBarColor = Color.parseColor(context.appConfig.theme.ActionBarBgColor);
        int color = ColorUtils.getContrastColor(actionBarColor);
        if (color == Color.WHITE) {
          refreshActionItem.setIcon(R.drawable.ic_refresh_white_24dp);
          searchItem.setIcon(R.drawable.ic_search_white_24dp);
        } else {
          refreshActionItem.setIcon(R.drawable.ic_refresh_black_24dp);
          searchItem.setIcon(R.drawable.ic_search_black_24dp);
        }

      } else {
        searchItem.setVisible(false);
      }
    } catch (Exception ex) {
      ErrorLogger.log(ex);
    }

  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_refresh) {
      // A refresh tap while a load is still running is ignored, so repeated taps do not stack
      // loads.
      if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
        loadTask = new LoadAccountTask();
        loadTask.execute();
      }
    }

    // The item is not consumed here; the superclass result is returned for every item.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
    // RELOAD reloads the account, for example after returning from sign-in. Note that sign-in and
    // sign-up are started on the activity with REQUEST_SIGN_IN and REQUEST_SIGN_UP, so their
    // results reach the activity rather than this switch.
    case MainActivity.RELOAD:
      // Unlike refresh, this path replaces loadTask without checking whether a load is still
      // running.
      loadTask = new LoadAccountTask();
      loadTask.execute();
      break;
    }

  }

  /**
   * Runs loadAccount off the UI thread, showing the progress bar before it and rebuilding both
   * cards after it.
   */
  private final class LoadAccountTask extends BackgroundTask {
    @Override
    protected final void onPreExecute() {
      try {
        // getView() is null once the view is gone; the exception that follows is logged instead of
        // crashing.
        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
      } catch (Exception ex) {
        ErrorLogger.log(ex);
      }
    }

    @Override
    protected final Object doInBackground() {
      // onPostExecute does not read this Boolean, so the cards are rebuilt whether or not loading
      // succeeded.
      return loadAccount();
    }

    @Override
    protected final void onCancelled() {

    }

    /**
     * Fetches the config only when none is loaded and signs in only when no user is set, so
     * reloading a signed-in module whose config is present makes neither call. Any exception is
     * logged and reported as false.
     */
    private Boolean loadAccount() {
      try {
        if (account.config == null) {
          context.forumRepository.loadConfig(moduleId);
        }

        if (account.user == null) {
          // Stored credentials are copied into the repository only when it has none, so
          // credentials already set there take precedence.
          if (!context.forumRepository.hasCredentials()) {
            String username = context.credentialStore.getUsername(account);
            String password = context.credentialStore.getPassword(account);
            context.forumRepository.setCredentials(username, password);
          }
          context.forumRepository.signIn(moduleId);
        }
        return true;
      } catch (Exception ex) {
        ErrorLogger.log(ex);
        return false;
      }
    }

    @Override
    protected final void onPostExecute(Object result) {
      // Skips all UI work if the fragment was detached while the task ran, since getString and the
      // fragment's views are not usable then.
      if (isAdded()) {
        // New cards are built on every load so their rows reflect the current sign-in and config
        // state.
        AccountCard card = new AccountCard(context);
        card.A();
        // The first load attaches the card with setCard; later loads hand the new card to the
        // view's a method instead.
        if (accountCard.getCard() == null) {
          accountCard.setCard(card);
        } else {
          accountCard.a(card);
        }
        
        accountCard.setVisibility(View.VISIBLE);

        ForumInfoCard infoCard = new ForumInfoCard(context);
        infoCard.A();
        if (forumCard.getCard() == null) {
          forumCard.setCard(infoCard);
        } else {
          forumCard.a(infoCard);
        }
        forumCard.setVisibility(View.VISIBLE);

        // Hide Loader
        try {
          // The progress bar fades out, and FadeOutListener hides it once the fade ends.
          if (getView() != null) {
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
            fadeOut.setAnimationListener(new FadeOutListener(progressBar));
            progressBar.startAnimation(fadeOut);
          }
        } catch (Exception ex) {
          ErrorLogger.log(ex);
        }
      }
    }

  }

  /**
   * Card that lists the account actions under a header showing the user's name and avatar.
   */
  public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
    private List<it.gmariotti.cardslib.library.prototypes.a_2.c> cardItems;

    public AccountCard(Context context) {
      super(context);
    }

    @Override
    protected final it.gmariotti.cardslib.library.a.i a() {
      // When the user is signed in with a non-empty user name, the header shows that name and the
      // user's avatar URL; otherwise it shows the generic account label with no avatar URL, so the
      // header loads a default image.
      AccountHeaderCard header = new AccountHeaderCard(m());
      if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
        header.a(account.user.userName);
        header.avatarUrl = account.user.avatarUrl;
      } else {
        header.a(getString(R.string.account));
      }
      return header;
    }

    @Override
    protected final void b() {
      a(false);
    }

    @Override
    protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
      // Rows are added in a fixed order: sign-in and sign-up for guests, then messages,
      // conversations, profile and sign-out for signed-in users. For example, a signed-in user on
      // a module that supports messages but not conversations gets three rows: messages, profile,
      // sign out.
      cardItems = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

      if (!account.isSignedIn()) {
        AccountRow item = new AccountRow(this);
        item.label = getString(R.string.sign_in);
        item.action = "SIGNIN";
        item.iconResId = R.drawable.ic_person_grey600_18dp;
        cardItems.add(item);
      }

      // Sign-up needs a loaded config whose signUpEnabled is exactly the string 1; a missing
      // config or any other value hides it.
      if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
          && account.config.signUpEnabled.equals("1")) {
        AccountRow item = new AccountRow(this);
        item.label = getString(R.string.sign_up);
        item.action = "SIGNUP";
        item.iconResId = R.drawable.ic_person_grey600_18dp;
        cardItems.add(item);
      }

      if (account.isSignedIn() && account.supportsMessages()) {
        AccountRow item = new AccountRow(this);
        item.label = getString(R.string.messages);
        item.action = "MESSAGE";
        item.iconResId = R.drawable.ic_message_grey600_18dp;
        cardItems.add(item);
      }

      if (account.isSignedIn() && account.supportsConversations()) {
        AccountRow item = new AccountRow(this);
        item.label = getString(R.string.conversations);
        item.action = "CONVERSATION";
        item.iconResId = R.drawable.ic_message_grey600_18dp;
        cardItems.add(item);
      }

      if (account.isSignedIn()) {
        AccountRow item = new AccountRow(this);
        item.label = getString(R.string.profile);
        item.action = "PROFILE";
        item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
        cardItems.add(item);
      }

      if (account.isSignedIn()) {
        AccountRow item = new AccountRow(this);
        item.label = getString(R.string.sign_out);
        item.action = "SIGNOUT";
        item.iconResId = R.drawable.ic_person_grey600_18dp;
        cardItems.add(item);
      }

      return cardItems;

    }

    @Override
    public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c mainCardItem, View view) {
      // Fills a row view from the AccountRow fields; c() never sets value, so it stays null and
      // TextView shows it as empty text.
      TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
      TextView rowValue = (TextView) view.findViewById(R.id.row_value);
      ImageView icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
      AccountRow item = (AccountRow) mainCardItem;
      rowLabel.setText(item.label);
      rowValue.setText(item.value);
      icon.setImageResource(item.iconResId);
      // Every icon gets the same translucent tint, alpha 200 of 255, whatever the theme.
      icon.setColorFilter(Color.argb(200, 60, 178, 239));
      return view;
    }

    @Override
    public final int d() {
      // The row layout follows the same DARK check as the fragment layout.
      if (context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
        return R.layout.forum_account_cardwithlist_item_dark;
      } else {
        return R.layout.forum_account_cardwithlist_item_light;
      }
    }

    /**
     * Header that loads an avatar into the drawee view and colors its title by theme.
     */
    public final class AccountHeaderCard extends it.gmariotti.cardslib.library.a.i {
      public String avatarUrl;

      public AccountHeaderCard(Context context) {
        super(context, R.layout.forum_account_cardwithlist_header_main);
      }

      @Override
      public final void a(View view) {
        // Returns early when no view is passed; each sub-view is also null-checked so that a
        // layout lacking the image or the title still binds.
        if (view == null) {
          return;
        }

        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
        if (imageView != null) {
          try {
            // With no avatar URL, a bundled default avatar matching the theme is loaded; otherwise
            // the URL string is parsed and loaded. Any failure while building the request is
            // logged and leaves the image as it was.
            if (TextUtils.isEmpty(avatarUrl)) {
              if (context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                com.facebook.drawee.a.a.d controllerBuilder = com.facebook.drawee.a.a.b_2.a()
                    .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_dark))
                        .a());
                controllerBuilder.d_3 = false;
                imageView.setController(controllerBuilder.a(imageView.getController()).c());
              } else {
                com.facebook.drawee.a.a.d controllerBuilder = com.facebook.drawee.a.a.b_2.a()
                    .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_light))
                        .a());
                controllerBuilder.d_3 = false;
                imageView.setController(controllerBuilder.a(imageView.getController()).c());
              }
            } else {
              com.facebook.drawee.a.a.d controllerBuilder = com.facebook.drawee.a.a.b_2.a()
                  .a(ImageRequestBuilder.a(Uri.parse(avatarUrl))
                      .a());
              controllerBuilder.d_3 = false;
              imageView.setController(controllerBuilder.a(imageView.getController()).c());
            }

          } catch (Exception ex) {
            ErrorLogger.log(ex);
          }
        }

        TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
        if (titleView != null) {
          titleView.setText(A);
          if (context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
            titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
          } else {
            titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
          }
        }
      }
    }

    /**
     * One row of the account card; AccountCard.c() sets its label, icon and action, and the action
     * string decides what a tap does.
     */
    public final class AccountRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
      public String label;
      public String value;
      public int iconResId;
      public String action;

      public AccountRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
        super(parentCard);
        // The tap handler compares the row's action string; an action that matches no branch does
        // nothing.
        a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
          @Override
          public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c cardItem) {
            AccountRow item = (AccountRow) cardItem;
            if (item.action.equals("MESSAGE")) {
              Intent intent = new Intent(context, ForumMessageActivity.class);
              intent.putExtra("ARG_MODULE_ID", moduleId);
              startActivity(intent);
            } else if (item.action.equals("CONVERSATION")) {
              Intent intent = new Intent(context, ForumConversationActivity.class);
              intent.putExtra("ARG_MODULE_ID", moduleId);
              startActivity(intent);
            } else if (item.action.equals("SETTINGS")) {
              Intent intent = new Intent(context, ForumSettingsActivity.class);
              intent.putExtra("ARG_MODULE_ID", moduleId);
              startActivity(intent);
            } else if (item.action.equals("PEOPLE")) {
              Intent intent = new Intent(context, ForumPeopleActivity.class);
              intent.putExtra("ARG_MODULE_ID", moduleId);
              startActivity(intent);
            } else if (item.action.equals("PROFILE")) {
              // Signed-in state is checked again at tap time because account.user is cleared as
              // soon as sign-out is confirmed, before the rows are rebuilt; reading the user
              // fields would then throw.
              if (account.isSignedIn()) {
                Intent intent = new Intent(context, ForumProfileActivity.class);
                intent.putExtra("ARG_MODULE_ID", moduleId);
                intent.putExtra("ARG_USER_NAME", account.user.userName);
                intent.putExtra("ARG_USER_ID", account.user.userId);
                startActivity(intent);
              }
            } else if (item.action.equals("SIGNIN")) {
              Intent intent = new Intent(context, ForumSignInActivity.class);
              intent.putExtra("ARG_MODULE_ID", moduleId);
              getActivity().startActivityForResult(intent, MainActivity.REQUEST_SIGN_IN);
            } else if (item.action.equals("SIGNUP")) {
              Intent intent = new Intent(context, ForumSignUpActivity.class);
              intent.putExtra("ARG_MODULE_ID", moduleId);
              getActivity().startActivityForResult(intent, MainActivity.REQUEST_SIGN_UP);
            } else if (item.action.equals("SIGNOUT")) {
              // Sign-out asks for confirmation first; choosing no only closes the dialog.
              new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
                  .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // The user and the stored credentials are cleared here on the UI thread
                      // before SignOutTask runs, and the navigation drawer is refreshed right away
                      // rather than after the server call.
                      account.user = null;
                      context.credentialStore.setUsername(account, null);
                      context.credentialStore.setPassword(account, null);
                      new SignOutTask().execute();
                      if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).refreshNavigationDrawer();
                      }
                    }
                  }).setNegativeButton(getString(R.string.no), null).show();
            }
          }
        });
      }
    }
  }

  /**
   * Card with forum-wide actions under a header that shows the forum label.
   */
  public final class ForumInfoCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
    private List<it.gmariotti.cardslib.library.prototypes.a_2.c> cardItems;

    public ForumInfoCard(Context context) {
      super(context);
    }

    @Override
    protected final it.gmariotti.cardslib.library.a.i a() {
      ForumInfoHeaderCard header = new ForumInfoHeaderCard(m());
      header.a(getString(R.string.forum));
      return header;
    }

    @Override
    protected final void b() {
      a(false);
    }

    @Override
    protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
      // Statistics is always added after the optional people row, so the card has one or two rows;
      // for example, a guest on a module whose guestMemberList is 0 sees only statistics.
      cardItems = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

      // Member list: needs a loaded config, must not be hidden, and is open to guests or to signed-in users
      if (account.config != null && !account.hidesMemberList()
          && ((account.config.guestMemberList != null && account.config.guestMemberList.equals("1")) || account.isSignedIn())) {
        ForumInfoRow item = new ForumInfoRow(this);
        item.label = getString(R.string.people);
        item.action = "PEOPLE";
        item.iconResId = R.drawable.ic_group_grey600_48dp;
        cardItems.add(item);
      }

      // Statistics
      ForumInfoRow item = new ForumInfoRow(this);
      item.label = getString(R.string.statistics);
      item.action = "STATISTICS";
      item.iconResId = R.drawable.ic_view_list_grey600_18dp;
      cardItems.add(item);

      return cardItems;
    }

    @Override
    public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c mainCardItem, View view) {
      TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
      TextView rowValue = (TextView) view.findViewById(R.id.row_value);
      ImageView icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
      ForumInfoRow item = (ForumInfoRow) mainCardItem;
      rowLabel.setText(item.label);
      rowValue.setText(item.value);
      icon.setImageResource(item.iconResId);
      icon.setColorFilter(Color.argb(200, 60, 178, 239));
      return view;
    }

    @Override
    public final int d() {
      if (context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
        return R.layout.forum_account_cardwithlist_item_dark;
      } else {
        return R.layout.forum_account_cardwithlist_item_light;
      }
    }

    public final class ForumInfoHeaderCard extends it.gmariotti.cardslib.library.a.i {
      public String avatarUrl;

      public ForumInfoHeaderCard(Context context) {
        super(context, R.layout.forum_account_cardwithlist_header_main);
      }

      @Override
      public final void a(View view) {
        // Unlike the account header, an empty avatar URL hides the image view instead of loading a
        // default.
        if (view == null) {
          return;
        }

        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
        if (imageView != null) {
          try {
            if (TextUtils.isEmpty(avatarUrl)) {
              imageView.setVisibility(View.GONE);
            } else {
              com.facebook.drawee.a.a.d controllerBuilder = com.facebook.drawee.a.a.b_2.a()
                  .a(ImageRequestBuilder.a(Uri.parse(avatarUrl))
                      .a());
              controllerBuilder.d_3 = false;
              imageView.setController(controllerBuilder.a(imageView.getController()).c());
            }

          } catch (Exception ex) {
            ErrorLogger.log(ex);
          }
        }

        TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
        if (titleView != null) {
          titleView.setText(A);

          if (context.appConfig.theme.PrimaryBgColor.equals("DARK")) {
            titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
          } else {
            titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
          }
        }
      }
    }

    /**
     * Row type for the forum card; its tap handler acts only on STATISTICS and PEOPLE.
     */
    public final class ForumInfoRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
      public String label;
      public String value;
      public int iconResId;
      public String action;

      public ForumInfoRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
        super(parentCard);
        a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
          @Override
          public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c cardItem) {
            ForumInfoRow item = (ForumInfoRow) cardItem;
            if (item.action.equals("STATISTICS")) {
              Intent intent = new Intent(context, ForumStatisticsActivity.class);
              intent.putExtra("ARG_MODULE_ID", moduleId);
              startActivity(intent);
            } else if (item.action.equals("PEOPLE")) {
              Intent intent = new Intent(context, ForumPeopleActivity.class);
              intent.putExtra("ARG_MODULE_ID", moduleId);
              startActivity(intent);
            }
          }
        });
      }
    }
  }

  /**
   * Signs out on the server and then clears the repository credentials in the background, then
   * reloads the account so the signed-out rows show.
   */
  private final class SignOutTask extends BackgroundTask {
    private boolean result;

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground() {
      // After signOut returns, the repository's username and password are cleared whatever its
      // outcome.
      result = context.forumRepository.signOut(moduleId);
      context.forumRepository.username = null;
      context.forumRepository.password = null;
      return null;
    }

    @Override
    protected final void onPostExecute(Object data) {
      try {
        // The account is reloaded only while the fragment is attached.
        if (!isAdded())
          return;
        // Reloading rebuilds both cards; because account.user is already null, the load takes its
        // sign-in branch again.
        loadTask = new LoadAccountTask();
        loadTask.execute();
      } catch (Exception ex) {
        ErrorLogger.log(ex);
        return;
      }
    }

    @Override
    protected final void onCancelled() {
    }
  }

  @Override
  public final boolean onClose() {
    // Returning false lets the SearchView run its default close handling.
    return false;
  }

  @Override
  public final boolean onQueryTextChange(String newText) {
    // Returning false leaves text changes to the SearchView's default behavior; nothing is
    // searched while typing.
    return false;
  }

  @Override
  public final boolean onQueryTextSubmit(String query) {
    // Opens the search screen for this module with the query, then collapses the box; returning
    // true marks the submit as handled, so the SearchView does not run its own default submit
    // action.
    Intent intent = new Intent(context, ForumSearchActivity.class);
    intent.putExtra("ARG_MODULE_ID", moduleId);
    intent.putExtra("ARG_SEARCH_QUERY", query);
    startActivity(intent);
    searchItem.collapseActionView();
    return true;
  }

  /**
   * Hides the progress bar when its fade-out ends, so it does not reappear after the animation;
   * start and repeat need no handling.
   */
  final class FadeOutListener implements Animation.AnimationListener {
    private ProgressBar progressBar;

    public FadeOutListener(ProgressBar progressBar) {
      this.progressBar = progressBar;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
      progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }
  }

}

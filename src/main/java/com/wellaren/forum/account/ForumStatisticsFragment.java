/*
 * Loads and shows a forum module's statistics as a card. onActivityCreated reads the module id,
 * looks up the module, hides the card and the empty view, then starts a StatisticsTask. The task
 * shows the progress bar and signs in first if the module has no session. It then fetches the
 * statistics, builds one labelled row for each count that is present, and shows either the card or
 * the empty view, with a toast for any server message. Finally it fades the progress bar out. The
 * refresh menu item and a RELOAD activity result start new tasks, and a PrimaryBgColor of "DARK"
 * selects the dark fragment layout, dark row layout and dark header title colour.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.activity.MainActivity;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticsItem;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.data.ForumRepository;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lucky.draw.winner.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Needs a long under ARG_MODULE_ID in its arguments, since onActivityCreated calls getArguments()
 * with no null check.
 */
public final class ForumStatisticsFragment extends Fragment {

    /**
     * Set in onCreate; the task, the card and the row classes all read the theme, repository and
     * resources through it, so onCreate must run before any of them.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the arguments in onActivityCreated; used for the module lookup and by the task for
     * sign-in and the statistics request.
     */
    protected long moduleId;
    /**
     * The most recently started task; the refresh handler checks its status so that a second load
     * does not start while one is still running.
     */
    private StatisticsTask statisticsTask;

    /**
     * Card view found in the activity's hierarchy; it stays hidden until a load yields at least
     * one statistic.
     */
    private CardViewNative statisticsCard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh item does not appear.
        setHasOptionsMenu(true);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the exact string DARK selects the dark layout; any other value, including "dark" in
        // lower case, gets the light one.
        if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent, so a missing id becomes module 0
        // instead of failing here.
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        // Looked up once here; fetchStatistics later reads module.session from this object to
        // decide whether to sign in.
        module = appContext.forumRepository.getModule(moduleId);
        this.statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // Card and empty view both start hidden, so nothing shows before the first result;
        // onPostExecute then makes exactly one of them visible.
        statisticsCard.setVisibility(View.GONE);

        this.emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // The load starts only after module, statisticsCard and emptyView are assigned, because
        // the task reads all three.
        this.statisticsTask = new StatisticsTask();
        statisticsTask.execute();
    }

    /**
     * Shown when a load fails or when it returns no non-null count.
     */
    private TextView emptyView;

    // update toolbar icon color
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            final MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
            // A white contrast colour means the bar is dark, so it gets the white icon. A colour
            // string that cannot be parsed throws, is logged, and leaves the icon as inflated.
            if (ColorUtils.getContrastColor(Color.parseColor(appContext.appConfig.theme.ActionBarBgColor)) == Color.WHITE) {
                refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // A new task starts only when none exists or the last one has status FINISHED; a tap
            // during a running load does nothing.
            if (this.statisticsTask == null || this.statisticsTask.status == BackgroundTask.Status.FINISHED) {
                this.statisticsTask = new StatisticsTask();
                statisticsTask.execute();
            }
        }
        // The refresh item is not reported as handled; the superclass result is returned for every
        // item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RELOAD always starts a fresh load, whatever state the previous task is in.
        if (requestCode == MainActivity.RELOAD) {
            this.statisticsTask = new StatisticsTask();
            statisticsTask.execute();
        }
    }

    /**
     * Repository entry for moduleId, assigned in onActivityCreated; a null session makes the task
     * sign in before fetching.
     */
    private ForumModule module;

    /**
     * doInBackground calls fetchStatistics, and onPostExecute casts its untyped result back to a
     * ServiceResult and renders it.
     */
    private final class StatisticsTask extends BackgroundTask {
        private StatisticsTask() {}

        @Override
        protected final void onPreExecute() {
            // getView() may still be null at this point; the resulting exception is caught and
            // logged so the load still goes ahead.
            try {
                ((ProgressBar)getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
              ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }

        @Override
        protected final void onCancelled() {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void onPostExecute(Object result) {

            // The cast matches what fetchStatistics returns: a ServiceResult, or null after a
            // logged exception.
            ForumRepository.ServiceResult<ForumStatistics> serviceResult = (ForumRepository.ServiceResult<ForumStatistics>) result;
            // A result that arrives after the fragment is detached is dropped, since getString and
            // the views need an attached fragment.
            if (isAdded()) {

                // Success needs all three: a non-null result, the success flag and non-null data.
                // Anything else goes to the error branch.
                if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
                    // The default DecimalFormat groups digits in the current locale, so 1234567
                    // shows as 1,234,567 in an English locale.
                    DecimalFormat df = new DecimalFormat();

                    List<StatisticsItem> items = new ArrayList<>();

                    // Each count gets a row only when present, in fixed order: threads, posts,
                    // members, active members, online, guests. An absent count is skipped, not
                    // shown as zero.
                    if (serviceResult.data.totalThreads != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.name = getString(R.string.total_threads);
                        item.value = df.format(serviceResult.data.totalThreads);
                        items.add(item);
                    }

                    if (serviceResult.data.totalPosts != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.name = getString(R.string.total_posts);
                        item.value = df.format(serviceResult.data.totalPosts);
                        items.add(item);
                    }

                    if (serviceResult.data.totalMembers != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.name = getString(R.string.total_members);
                        item.value = df.format(serviceResult.data.totalMembers);
                        items.add(item);
                    }

                    if (serviceResult.data.activeMembers != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.name = getString(R.string.active_members);
                        item.value = df.format(serviceResult.data.activeMembers);
                        items.add(item);
                    }

                    if (serviceResult.data.totalOnline != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.name = getString(R.string.total_online);
                        item.value = df.format(serviceResult.data.totalOnline);
                        items.add(item);
                    }
                    if (serviceResult.data.guestOnline != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.name = getString(R.string.guest_online);
                        item.value = df.format(serviceResult.data.guestOnline);
                        items.add(item);
                    }
                    // If every count was null, a successful response is still treated as empty and
                    // shows the empty view.
                    if (items.size() > 0) {
                        // A new card is built on every successful load; the field of the same name
                        // is the view that holds it.
                        StatisticsCard statisticsCard = new StatisticsCard(appContext);
                        statisticsCard.statisticsItems = items;
                        statisticsCard.A();
                        // The first load attaches the card with setCard; later loads pass the new
                        // card to a() on the existing view instead.
                        if (ForumStatisticsFragment.this.statisticsCard.getCard() == null) {
                            ForumStatisticsFragment.this.statisticsCard.setCard(statisticsCard);
                        } else {
                            ForumStatisticsFragment.this.statisticsCard.a(statisticsCard);
                        }
                        ForumStatisticsFragment.this.statisticsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);

                    } else {
                        ForumStatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ForumStatisticsFragment.this.statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    //Toast error message

                    if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
                        Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
                    }
                }

                // The bar fades on every completion while the fragment is attached, success or
                // failure. The listener then sets it GONE when the fade ends.
                try {
                    if (getView() != null) {
                        final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        fadeOut.setAnimationListener(new ProgressHideListener(progressBar));
                        progressBar.startAnimation(fadeOut);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        /**
         * Signs in first when the module has no session, then requests statistics for moduleId. An
         * exception from either call is logged and becomes a null result, which onPostExecute
         * treats as failure with no toast.
         */
        private ForumRepository.ServiceResult<ForumStatistics> fetchStatistics() {
            try {
                if (module.session == null) {
                    appContext.forumRepository.signIn(moduleId);
                }

                return appContext.forumRepository.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }
    }

    /**
     * Sets the progress bar to GONE only once the fade-out animation ends, so the bar stays on
     * screen while it fades.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {}

        @Override
        public final void onAnimationStart(Animation animation) {}
    }

    /**
     * Card that lists one row per StatisticsItem; statisticsItems must be set before c() builds
     * the rows.
     */
    public final class StatisticsCard extends a_2 {
        List<StatisticsItem> statisticsItems;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            // Builds the header with the statistics title; the icon shows only if iconUrl is
            // non-empty when the header binds.
            StatisticsHeaderCard header = new StatisticsHeaderCard(m());
            header.a(getString(R.string.statistics));
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        private List<c> cardItems;

        @Override
        protected final List<c> c() {
            // A new list is made on each call, so calling again rebuilds the rows from the current
            // statisticsItems instead of adding to the old ones.
            cardItems = new ArrayList<>();
            for (StatisticsItem item : statisticsItems) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = item.name;
                row.value = item.value;
                // Every row uses the same list icon; only label and value differ.
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                cardItems.add(row);
            }

            return cardItems;
        }

        @Override
        public final View a(c listObject, View view) {
            // Binds one row into a view from d()'s layout, so these ids must exist in both the
            // dark and the light row layout.
            TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
            TextView rowValue = (TextView) view.findViewById(R.id.row_value);
            ImageView rowIcon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
            final StatisticsRow row = (StatisticsRow) listObject;

            rowLabel.setText(row.label);
            // Long values are cut: a 25-character value shows its first 19 characters plus "...",
            // 22 in all, while a value of exactly 20 characters shows whole.
            if (row.value.length() > 20) {
                rowValue.setText(row.value.substring(0, 19) + "...");
            } else {
                rowValue.setText(row.value);
            }
            rowIcon.setImageResource(row.iconRes);
            // The tint is a fixed, partly transparent blue, the same for both themes.
            rowIcon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int d() {
            // Same DARK check as onCreateView, so the rows match the fragment's layout.
            if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        /**
         * Row holding the display strings. A tap shows the full value in a long toast, which
         * reveals values cut to 19 characters in the list.
         */
        public final class StatisticsRow extends a_3 {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);
                this.a(new d() {
                    // set click listener
                    @Override
                    public final void a(c listObject) {
                        StatisticsRow row = (StatisticsRow) listObject;
                        Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        public final class StatisticsHeaderCard extends i {
            public String iconUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                // Each view is null-checked, so a header layout that lacks the icon or the title
                // still binds the other one.
                if (view != null) {
                    SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);

                    if (imageView != null) {
                        // The header icon appears only when iconUrl is non-empty. It is then
                        // parsed as an image URI, and a failure to build the request is only
                        // logged.
                        if (TextUtils.isEmpty(iconUrl)) {
                            imageView.setVisibility(View.GONE);
                        } else {
                            try {
                                com.facebook.drawee.a.a.d controllerBuilder = com.facebook.drawee.a.a.b_2
                                        .a()
                                        .a(ImageRequestBuilder.a(Uri.parse(iconUrl))
                                                .a()
                                        );
                                controllerBuilder.d_3 = false;
                                imageView.setController(controllerBuilder.a(imageView.getController()).c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    //Populate text
                    TextView textView = (TextView) view.findViewById(R.id.card_header_title);

                    if (textView != null) {
                        textView.setText(A);

                        // The title colour follows the same DARK check as the layouts, taken from
                        // the application's resources.
                        if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                            textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows a list of downloadable map entries fetched as a JSON array, with views for all maps
 * filtered by category or name search, favorites kept in a local table, and entries flagged as
 * new. onViewCreated wires the toolbar, spinner, hidden search item, navigation drawer, ad banner
 * and help bubbles, then starts setRequestQueue, whose response fills mDataList through
 * dataToArray. mDataList stays the full feed; the filter methods build new lists and hand them to
 * ArtistAdapter. mDrawerPosition and isSearchSelected are state shared by the scroll, spinner,
 * search and response handlers, which check them before changing the list or the floating button.
 */
package com.norlavik.mapsforminecraft.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.norlavik.mapsforminecraft.R;
import com.norlavik.mapsforminecraft.adapters.ArtistAdapter;
import com.norlavik.mapsforminecraft.eventsbuscallbacks.HeightBanner;
import com.norlavik.mapsforminecraft.eventsbuscallbacks.NeedUpdateItem;
import com.norlavik.mapsforminecraft.models.ParseJsonModel;
import com.norlavik.mapsforminecraft.ormmodels.SqlSkinFavorite;
import com.norlavik.mapsforminecraft.utils.ConstantManager;
import com.norlavik.mapsforminecraft.widget.LeBubbleTextViewHelper;
import com.norlavik.mapsforminecraft.widget.LeBubbleView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own spinner listener and pull-to-refresh listener; both are registered in
 * onViewCreated.
 */
@SuppressWarnings("ALL")
public class ArtistsFragment extends Fragment implements AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Full parsed feed, stored in reverse feed order; filters never change it in place, and it is
     * restored from the saved state bundle on recreation.
     */
    private ArrayList<ParseJsonModel> mDataList = new ArrayList<>();
    /**
     * isSearchSelected is true while the search action view is expanded; ifNewSkin is true when
     * the activity was started with the new-map intent extra, and stays true until a non-empty
     * response switches the drawer to new maps.
     */
    private boolean isSearchSelected, ifNewSkin;
    private RecyclerView mRecycleView;
    private RequestQueue mRequestQueue;
    private ArtistAdapter mArtistAdapter;
    private FloatingActionButton mFab;
    private Toolbar mToolbar;
    private Spinner mSpinner;
    private boolean isSelect;
    /**
     * Counts spinner selections up to two; see onItemSelected.
     */
    private int count;
    /**
     * Category last chosen in the spinner, as the string form of an ARRAY_CATEGORY value; the
     * first value means all categories.
     */
    private String choosenCategory;
    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * Drawer position of the current mode: 1 all maps, 3 favorites, 4 new maps. Only these three
     * are ever stored here, and the value survives recreation through the bundle.
     */
    private int mDrawerPosition = 1;
    private Drawer mDrawer;
    private IDrawerItem mDrawerSkins;
    private IDrawerItem mDrawerFavorite;
    private IDrawerItem mDrawerNew;
    private IDrawerItem mDrawerExit;
    private IDrawerItem mDrawerAbout;
    /**
     * Number of entries in the last parsed feed, shown as the badge of the all-maps drawer item.
     */
    private int mCountAllSkin = 0;
    /**
     * Help bubbles for the search button and the category spinner; each is created only while its
     * preference flag is unset, so either may be null.
     */
    private LeBubbleTextViewHelper helper1, helper2;
    private SharedPreferences getPrefs;
    private int clickCount = 0;

    public ArtistsFragment() {
    }


    /**
     * Returns the list field itself, so callers see later changes and any change they make reaches
     * the fragment.
     */
    public ArrayList<ParseJsonModel> getDataList() {
        return mDataList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_artists, container, false);
    }

    @Override
    public void onStop() {
        // Matches the register in onStart, so the ad height and row update events are delivered
        // only while the fragment is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Lets the host decide whether back was consumed: an open search view is collapsed, which also
     * restores the category list, and true is returned; otherwise false leaves back to the host.
     */
    public boolean backButtonWasPressed() {
        if (searchView != null && !searchView.isIconified()) {
            searchItem.collapseActionView();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A helper is null when its bubble was dismissed in an earlier session, hence the checks.
        if (helper1 != null) {
            helper1.dismissBubblePopupWindow();
        }
        if (helper2 != null) {
            helper2.dismissBubblePopupWindow();
        }
    }

    /** The view's request queue stops with it; a new view starts its own. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRequestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes the two onMessageEvent handlers; paired with the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the fragment take part in options menu callbacks; the search item itself lives in
        // the fragment's own toolbar menu.
        setHasOptionsMenu(true);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds the whole screen in one pass. Order matters: listeners read fields such as
     * searchItem, mDrawer and mArtistAdapter that are set in later steps, and the data load runs
     * last, after the adapter exists.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecycleView = (RecyclerView) view.findViewById(R.id.recycle);
        mFab = (FloatingActionButton) view.findViewById(R.id.fab);
        final NativeExpressAdView nav_aw = (NativeExpressAdView) view.findViewById(R.id.native_ad_view_app_wall);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The ad view loads first and is made visible only in onAdLoaded.
        nav_aw.loadAd(new AdRequest.Builder().build());
        nav_aw.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                nav_aw.setVisibility(View.VISIBLE);
                // The measured height of the newly visible ad is only known after the next layout
                // pass, so it is read in a global layout listener.
                nav_aw.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so the height is posted
                        // once per load; below Jelly Bean only the older removal method exists.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            nav_aw.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            nav_aw.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // The height travels over EventBus to onMessageEvent(HeightBanner), which
                        // reserves that many pixels above the list.
                        EventBus.getDefault().post(new HeightBanner(view.findViewById(R.id.native_ad_view_app_wall).getMeasuredHeight()));
                    }
                });
            }
        });


        // The new-map request is read once and the extra removed from the intent, so a later
        // recreation reading the same intent does not switch to new maps again.
        ifNewSkin = getActivity().getIntent().getBooleanExtra(ConstantManager.INTENT_NEW_SKIN, false);
        if (ifNewSkin) {
            getActivity().getIntent().removeExtra(ConstantManager.INTENT_NEW_SKIN);
        }
        if (savedInstanceState != null) {
            // Restores the mode and badge count written by onSaveInstanceState; the key names must
            // match the ones used there.
            mDrawerPosition = savedInstanceState.getInt("drawaer_favorite");
            mCountAllSkin = savedInstanceState.getInt("all_count_skins");
        }
        // Pull-to-refresh is offered only in all-maps mode; favorites and new maps are built from
        // data already loaded.
        if (mDrawerPosition == 3 || mDrawerPosition == 4) {
            mSwipeRefreshLayout.setEnabled(false);
        } else {
            mSwipeRefreshLayout.setEnabled(true);
        }
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down hides the button; any other scroll event, upward or horizontal,
                // shows it. Nothing happens while searching or outside all-maps mode, where the
                // button stays hidden.
                if (mDrawerPosition != 3 && mDrawerPosition != 4 && !isSearchSelected) {
                    if (dy > 0 && mFab.isShown()) {
                        mFab.hide();
                    } else {
                        mFab.show();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Two seconds after scrolling stops, the FAB returns. The conditions are checked
                // again when the delay ends, because the mode may have changed meanwhile.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mFab.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mFab.isShown() && !isSearchSelected && mDrawerPosition != 3 && mDrawerPosition != 4) {
                                mFab.show();
                            }
                        }
                    }, 2000L);

                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());


        // The button is the only way into search, since the search item is hidden in the toolbar;
        // tapping it also counts as seeing the search bubble, so the flag is stored and that
        // bubble is not shown again.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper1 != null) {
                    SharedPreferences.Editor e = getPrefs.edit();
                    e.putBoolean("helper1", true);
                    e.apply();
                    helper1.dismissBubblePopupWindow();
                }
                MenuItemCompat.expandActionView(searchItem);
                mFab.hide();
            }
        });

        // A fresh queue for each view; onDestroyView stops it.
        mRequestQueue = Volley.newRequestQueue(getContext());
        isSelect = true;
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mSpinner = (Spinner) view.findViewById(R.id.spinner_nav);


        //Set item for Spinner
        String[] names = new String[ConstantManager.ARRAY_CATEGORY.values().length];
        // Labels follow ARRAY_CATEGORY declaration order, so a spinner position indexes straight
        // back into values() in setDataFromCategory.
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(ConstantManager.ARRAY_CATEGORY.values()[i]);
        }

        // Each shown row gets white text, bold over its whole length, placed left of the
        // down-arrow icon.
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, R.id.weekofday, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(R.id.weekofday);
                textView.setTextColor(Color.WHITE);
                ImageView imageView = (ImageView) view.findViewById(R.id.icon_spinner);
                imageView.setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                SpannableString spanString = new SpannableString(textView.getText());
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
                textView.setText(spanString);
                RelativeLayout.LayoutParams lpTextView = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lpTextView.addRule(RelativeLayout.LEFT_OF, imageView.getId());
                textView.setLayoutParams(lpTextView);

                return view;
            }
        };

        //Find the searchview
        mToolbar.inflateMenu(R.menu.menu_main);
        // The menu is inflated into this view's toolbar, so searchItem and searchView are replaced
        // whenever the view is recreated.
        searchItem = mToolbar.getMenu().findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        //Action after enter text in Searchview
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }


            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the query box leaves the current filtered list as it is; the category
                // list returns only when search closes. Matching ignores case because the text is
                // lowercased here and each name is lowercased in setDataFromSearchQuery.
                if (newText.length() > 0) {
                    setDataFromSearchQuery(mDataList, newText.toLowerCase());
                    mRecycleView.scrollToPosition(0);
                }
                return false;
            }
        });


        //Creating Navigationview drawer
        mDrawerSkins = new PrimaryDrawerItem().withIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_wb_sunny_black_24px))
                .withName(R.string.drawer_skins)
                .withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.colorPrimaryDark)).withIconTintingEnabled(true);

        mDrawerFavorite = new PrimaryDrawerItem().withIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_favorite_black_24px))
                .withName(R.string.drawer_favorite)
                .withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.colorPrimaryDark)).withIconTintingEnabled(true);

        mDrawerNew = new PrimaryDrawerItem().withIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_new_releases_black_24dp))
                .withName(R.string.drawer_newskins)
                .withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.colorPrimaryDark)).withIconTintingEnabled(true);

        mDrawerAbout = new PrimaryDrawerItem().withIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_mail_outline_black_24px))
                .withName(R.string.drawer_about).withIconTintingEnabled(true);

        mDrawerExit = new PrimaryDrawerItem().withIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_power_settings_new_black_24px))
                .withName(R.string.drawer_exit).withIconTintingEnabled(true);

        // Create the AccountHeader
        IProfile profile = new ProfileDrawerItem().withName("www.app-host.example")
                .withEmail("twitter: @ExampleDev")
                .withIcon(R.mipmap.ic_launcher);

        // Header with one profile and no profile selection list.
        AccountHeader header = new AccountHeaderBuilder()
                .withActivity(getActivity())
                .withHeaderBackground(R.drawable.background_nav)
                .withSelectionListEnabledForSingleProfile(false)
                .withThreeSmallProfileImages(false).withOnlySmallProfileImagesVisible(true)
                .addProfiles(profile)
                .build();

        //Create the drawer
        mDrawer = new DrawerBuilder()
                .withActivity(getActivity())
                .withToolbar(mToolbar)
                .withAccountHeader(header)
                .addDrawerItems(
                        mDrawerSkins, new DividerDrawerItem(), mDrawerFavorite, mDrawerNew, mDrawerAbout, new DividerDrawerItem(), mDrawerExit)

                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    public void onDrawerSlide(View view, float slideOffset) {
                    }

                    // Badges are recomputed each time the drawer opens, so they reflect the data
                    // at that moment.
                    public void onDrawerOpened(View view) {
                        // Favorites are counted from the database on every open, so changes made
                        // elsewhere show without a reload.
                        mDrawer.updateBadge(mDrawerSkins.getIdentifier(), new StringHolder(String.valueOf(mCountAllSkin)));
                        List<SqlSkinFavorite> queryResults = new Select().from(SqlSkinFavorite.class).execute();
                        mDrawer.updateBadge(mDrawerFavorite.getIdentifier(), new StringHolder(String.valueOf(queryResults.size())));
                        int newCount = 0;
                        // Counts flagged entries in the full list; for example a feed of five
                        // entries where two have newskin true gives a badge of 2.
                        if (mDataList.size() != 0) {
                            for (int i = 0; i < mDataList.size(); i++) {
                                if (mDataList.get(i).newskin)
                                    newCount++;
                            }
                        }
                        mDrawer.updateBadge(mDrawerNew.getIdentifier(), new StringHolder(String.valueOf(newCount)));
                    }

                    public void onDrawerClosed(View view) {
                    }
                })
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Positions follow the order of the added items with the two dividers
                        // counted: all maps 1, favorites 3, new maps 4, about 5, exit 7.
                        switch (position) {
                            case 1:
                                // Back to all maps: the stored category is applied again to the
                                // full list, and the button and refresh return.
                                setItemsAfterCloseSearch(mDataList);
                                mSpinner.setVisibility(View.VISIBLE);
                                mToolbar.setTitle(R.string.maps_title);
                                mFab.show();
                                mDrawer.closeDrawer();
                                mRecycleView.scrollToPosition(0);
                                mSwipeRefreshLayout.setEnabled(true);
                                break;
                            case 3:

                                mSpinner.setVisibility(View.GONE);
                                // An open search is collapsed first; the collapse callback shows
                                // the button and resets the list, so setFavoriteSkins and the hide
                                // below must run after it to leave favorites on screen.
                                if (!searchView.isIconified()) {
                                    searchItem.collapseActionView();
                                }
                                setFavoriteSkins();
                                mToolbar.setTitle(R.string.drawer_favorite);
                                mFab.hide();
                                mDrawer.closeDrawer();
                                mRecycleView.scrollToPosition(0);
                                mSwipeRefreshLayout.setEnabled(false);
                                break;
                            case 4:
                                setNewSkins();
                                mSpinner.setVisibility(View.GONE);
                                mToolbar.setTitle(R.string.maps_title_new);
                                mFab.hide();
                                mDrawer.closeDrawer();
                                mRecycleView.scrollToPosition(0);
                                mSwipeRefreshLayout.setEnabled(false);
                                break;
                            case 5:
                                // The about dialog is committed without a state check so it can
                                // open even after state was saved; the selection is then put back
                                // on the current mode so the about item does not stay highlighted.
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.add(new DialogAbout(), "about");
                                transaction.commitAllowingStateLoss();
                                mDrawer.setSelectionAtPosition(mDrawerPosition, false);
                                mDrawer.closeDrawer();

                                break;


                            case 7:
                                // Exit goes through the activity's back handling, and the previous
                                // mode stays selected.
                                getActivity().onBackPressed();
                                mDrawer.setSelectionAtPosition(mDrawerPosition, false);
                                break;
                        }
                        // Only list modes become the current mode; about and exit leave
                        // mDrawerPosition unchanged.
                        if (position == 1 || position == 3 || position == 4) {
                            mDrawerPosition = position;
                        }
                        return true;
                    }
                })

                .build();


        // Passing false marks the restored mode without firing the click listener; the lists for
        // modes 3 and 4 are built further down instead.
        mDrawer.setSelectionAtPosition(mDrawerPosition, false);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The flag keeps the scroll listener and the delayed idle check from showing the
                // button over the search view.
                isSearchSelected = true;
                mFab.hide();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mFab.show();
                isSearchSelected = false;
                // Closing search rebuilds the stored category's list from the full data.
                setItemsAfterCloseSearch(mDataList);
                return true;
            }
        });
        // Hidden in the toolbar; the item is expanded only from the floating button.
        searchItem.setVisible(false);

        mSpinner.setAdapter(arrayAdapter);
        // From here on, spinner selections run setDataFromCategory, but only in all-maps mode.
        mSpinner.setOnItemSelectedListener(this);
        mToolbar.setTitleTextColor(Color.WHITE);


        if (savedInstanceState != null) {
            // After recreation the full feed comes back from the bundle, so modes 3 and 4 below
            // can be rebuilt without a network call.
            mDataList = savedInstanceState.getParcelableArrayList(ConstantManager.PARCABLE_SAVE);
        }
        // The adapter starts with no items; a filter method or the feed response supplies them.
        mArtistAdapter = new ArtistAdapter(null, this);
        mRecycleView.setAdapter(mArtistAdapter);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));


        mToolbar.setTitle(R.string.maps_title);
        // A restored favorites or new-maps mode rebuilds its list from the restored data and hides
        // the spinner and button.
        if (mDrawerPosition == 3) {
            mSpinner.setVisibility(View.GONE);
            mToolbar.setTitle(R.string.drawer_favorite);
            mFab.hide();
            setFavoriteSkins();
        }
        if (mDrawerPosition == 4) {
            mToolbar.setTitle(R.string.maps_title_new);
            mSpinner.setVisibility(View.GONE);
            mFab.hide();
            setNewSkins();
        }

        // Each bubble shows until it has been dismissed once; that is recorded in default shared
        // preferences under helper1 and helper2.
        final boolean hlp1 = getPrefs.getBoolean("helper1", false);
        final boolean hlp2 = getPrefs.getBoolean("helper2", false);
        if (!hlp1) {
            // Bubble anchored to the search button; tapping it dismisses it and stores the flag.
            helper1 = new LeBubbleTextViewHelper(getActivity().getString(R.string.helper_search), 0.5f, LeBubbleView.ArrowDirection.RIGHT);
            helper1.init(mFab);
            helper1.getBubbleView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper1.dismissBubblePopupWindow();
                    SharedPreferences.Editor e = getPrefs.edit();
                    e.putBoolean("helper1", true);
                    e.apply();
                }
            });
        }

        if (!hlp2) {
            helper2 = new LeBubbleTextViewHelper(getActivity().getString(R.string.helper_category), 0.9f, LeBubbleView.ArrowDirection.TOP);
            helper2.init(mSpinner);
            helper2.getBubbleView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper2.dismissBubblePopupWindow();
                    SharedPreferences.Editor e = getPrefs.edit();
                    e.putBoolean("helper2", true);
                    e.apply();
                }
            });
        }

        // Showing is posted to run after the current setup on the main thread; an exception while
        // showing is only printed, so the screen still opens.
        mFab.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!hlp1) {
                        helper1.show();
                    }
                    if (!hlp2) {
                        helper2.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The feed is fetched on first creation, when a new-map intent arrived, or when the stored
        // reload flag is set; otherwise a recreated view uses the restored list. The flag is
        // cleared after use so it forces one reload only, and the badge count is zeroed until the
        // response sets it.
        final boolean chk = getPrefs.getBoolean(ConstantManager.LOAD_SKINS_AFTER_CANCEL, false);
        if (savedInstanceState == null || ifNewSkin || chk) {
            setRequestQueue(mRequestQueue, mArtistAdapter, true);
            if (chk) {
                mCountAllSkin = 0;
                SharedPreferences.Editor e = getPrefs.edit();
                e.putBoolean(ConstantManager.LOAD_SKINS_AFTER_CANCEL, false);
                e.apply();
            }
        }
    }

    /**
     * Saves the full list rather than the filtered view, plus the mode and badge count read back
     * in onViewCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(ConstantManager.PARCABLE_SAVE, mDataList);
        outState.putInt("drawaer_favorite", mDrawerPosition);
        outState.putInt("all_count_skins", mCountAllSkin);
    }


    /**
     * Fetches the feed and rebuilds mDataList. The progress bar is looked up in the activity and
     * shown only when needProgress is true; pull-to-refresh passes false and relies on the swipe
     * indicator.
     */
    private void setRequestQueue(final RequestQueue requestQueue, final ArtistAdapter rvAdapter, boolean needProgress) {

        final ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        if (needProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(ConstantManager.URLJSON,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array leaves the current list untouched. Otherwise the list is
                        // cleared and refilled from the last element down, so a feed [a, b, c]
                        // becomes [c, b, a]. An entry that fails to parse is skipped and the rest
                        // still load.
                        if (response.length() > 0) {
                            mDataList.clear();
                            mCountAllSkin = response.length();
                            for (int i = response.length() - 1; i > -1; i--) {
                                try {
                                    dataToArray(response, i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // In all-maps mode the chosen category, or an open search's query, is
                            // applied again to the new data.
                            if (mDrawerPosition != 3 && mDrawerPosition != 4) {
                                if (isSearchSelected && searchView.getQuery().length() > 0) {
                                    setDataFromSearchQuery(mDataList, searchView.getQuery().toString().toLowerCase());
                                } else {
                                    setItemsAfterCloseSearch(mDataList);
                                }
                            }
                            rvAdapter.notifyDataSetChanged();
                            // Selecting position 4 with the listener fired runs case 4, which
                            // shows new maps and sets mDrawerPosition to 4; clearing ifNewSkin
                            // keeps later refreshes on the mode then chosen.
                            if (ifNewSkin) {
                                mDrawer.setSelectionAtPosition(4, true);
                                ifNewSkin = false;
                            }
                            mSwipeRefreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the response last kept in the queue's cache is parsed instead, if one
                // exists; with no cache entry the list keeps its current contents.
                if (requestQueue.getCache().get(ConstantManager.URLJSON) != null) {
                    mDataList.clear();
                    setDataFromCache(rvAdapter, new String(requestQueue.getCache().get(ConstantManager.URLJSON).data));
                    Log.e("ArtistsFragment", new String(requestQueue.getCache().get(ConstantManager.URLJSON).data));
                }
                mSwipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
        });

        // Each attempt gets 2500 ms, with up to three retries and backoff multiplier 1.0.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 1.0f));
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Parses a cached feed string into mDataList, again from the last element down, and redraws
     * the adapter's current items. A null string only shows a connection message; a parse error
     * stops the loop, keeping the entries added before it.
     */
    private void setDataFromCache(ArtistAdapter rvAdapter, String string) {
        JSONArray jsonArray;
        if (string != null) {
            try {
                jsonArray = new JSONArray(string);
                mCountAllSkin = jsonArray.length();
                for (int i = jsonArray.length() - 1; i > -1; i--) {
                    dataToArray(jsonArray, i);
                }
                rvAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), R.string.internet_issue, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends one parsed entry to mDataList. Each field is set only when present and not JSON
     * null, so absent fields keep the model's defaults, except newskin, which is set to false
     * explicitly.
     */
    private void dataToArray(JSONArray response, int i) throws JSONException {
        JSONObject jsonObject = response.getJSONObject(i);
        ParseJsonModel dataObject = new ParseJsonModel();
        if (!jsonObject.isNull(ConstantManager.NAME)) {
            dataObject.name = jsonObject.getString(ConstantManager.NAME);
        }
        if (!jsonObject.isNull(ConstantManager.CATEGORY)) {
            dataObject.category = jsonObject.getString(ConstantManager.CATEGORY);
        }
        if (!jsonObject.isNull(ConstantManager.DESC)) {
            dataObject.desc = jsonObject.getString(ConstantManager.DESC);
        }
        if (!jsonObject.isNull(ConstantManager.RATING)) {
            dataObject.rating = jsonObject.getDouble(ConstantManager.RATING);
        }
        if (!jsonObject.isNull(ConstantManager.URL_DOWNLOAD)) {
            dataObject.urlDownload = jsonObject.getString(ConstantManager.URL_DOWNLOAD);
        }
        if (!jsonObject.isNull(ConstantManager.URLS_IMAGES)) {
            // Images come as an array of objects; each object is checked for keys url0, url1 and
            // so on below MAX_ULRS_IMAGES, and every value present is appended in that order,
            // across all objects.
            JSONArray urls = jsonObject.optJSONArray(ConstantManager.URLS_IMAGES);
            for (int x = 0; x < urls.length(); x++) {
                JSONObject jsonObj = urls.getJSONObject(x);
                for (int z = 0; z < ConstantManager.MAX_ULRS_IMAGES; z++) {
                    if (!jsonObj.isNull("url" + String.valueOf(z))) {
                        dataObject.urlsImages.add(jsonObj.getString("url" + String.valueOf(z)));
                    }
                }

            }
        }
        if (!jsonObject.isNull(ConstantManager.ID_SKIN)) {
            dataObject.id = jsonObject.getInt(ConstantManager.ID_SKIN);
        }
        if (!jsonObject.isNull(ConstantManager.NEW_SKIN)) {
            dataObject.newskin = jsonObject.getBoolean(ConstantManager.NEW_SKIN);
        } else {
            dataObject.newskin = false;
        }
        mDataList.add(dataObject);
    }

    /**
     * Filters by spinner position and stores that category for reuse by setItemsAfterCloseSearch.
     * The first category value, or an empty list, shows the full data; otherwise only entries
     * whose category equals the name exactly, in list order.
     */
    private void setDataFromCategory(ArrayList<ParseJsonModel> data, int position) {
        ArrayList<ParseJsonModel> mSortedDataList = new ArrayList<>();
        int f = -1;
        choosenCategory = String.valueOf(ConstantManager.ARRAY_CATEGORY.values()[position]);
        if (!(data.size() == 0) && !choosenCategory.equals(String.valueOf(ConstantManager.ARRAY_CATEGORY.values()[0]))) {

            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).category.equals(choosenCategory)) {
                    f++;
                    // f starts at -1 and equals the list size after each increment, so add(f, ...)
                    // always inserts at the end, the same as a plain append.
                    mSortedDataList.add(f, data.get(i));
                }
            }
            mArtistAdapter.setItems(mSortedDataList);
        } else {
            mArtistAdapter.setItems(data);
        }
        mArtistAdapter.notifyDataSetChanged();
    }

    /**
     * Same filter as setDataFromCategory but using the stored category, which defaults to the
     * first value, meaning all, when none has been chosen yet.
     */
    private void setItemsAfterCloseSearch(ArrayList<ParseJsonModel> data) {
        ArrayList<ParseJsonModel> mSortedDataList = new ArrayList<>();
        int f = -1;
        if (choosenCategory == null) {
            choosenCategory = String.valueOf(ConstantManager.ARRAY_CATEGORY.values()[0]);
        }
        if (!(data.size() == 0) && !choosenCategory.equals(String.valueOf(ConstantManager.ARRAY_CATEGORY.values()[0]))) {

            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).category.equals(choosenCategory)) {
                    f++;
                    mSortedDataList.add(f, data.get(i));
                }
            }
            mArtistAdapter.setItems(mSortedDataList);
        } else {
            mArtistAdapter.setItems(data);
        }
        mArtistAdapter.notifyDataSetChanged();
    }


    /**
     * Substring match on the lowercased name; the caller must pass the query already in lower
     * case. With empty data or a null query the adapter keeps what it showed.
     */
    private void setDataFromSearchQuery(ArrayList<ParseJsonModel> data, String query) {
        ArrayList<ParseJsonModel> mSortedDataList = new ArrayList<>();
        int f = -1;
        if (!(data.size() == 0)) {
            if (query != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).name.toLowerCase().contains(query)) {
                        f++;
                        mSortedDataList.add(f, data.get(i));
                    }

                }
                mArtistAdapter.setItems(mSortedDataList);
                mArtistAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each row of the local favorites table is matched by id against the loaded feed, taking the
     * first entry with that id. Result order follows the table rows, and favorites whose id is
     * absent from the current feed are left out. With no rows at all the adapter is emptied and a
     * message shown.
     */
    private void setFavoriteSkins() {
        List<SqlSkinFavorite> queryResults = new Select().from(SqlSkinFavorite.class).execute();
        if (queryResults.size() != 0) {
            ArrayList<ParseJsonModel> mSortedDataList = new ArrayList<>();
            int f = -1;

            for (int i = 0; i < queryResults.size(); i++) {
                for (int j = 0; j < mDataList.size(); j++) {
                    if (mDataList.get(j).id == queryResults.get(i).skin) {
                        f++;
                        mSortedDataList.add(f, mDataList.get(j));
                        break;
                    }
                }
            }
            mArtistAdapter.setItems(mSortedDataList);
            mArtistAdapter.notifyDataSetChanged();
        } else {
            mArtistAdapter.setItems(null);
            Toast.makeText(getActivity(), "doesn't have favorites maps", Toast.LENGTH_SHORT).show();
            mArtistAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Keeps only entries flagged new, in list order. A message appears when the feed is empty, or
     * when no entry is flagged, in which case f is still -1.
     */
    private void setNewSkins() {
        if (mDataList.size() != 0) {
            ArrayList<ParseJsonModel> mSortedDataList = new ArrayList<>();
            int f = -1;
            for (int j = 0; j < mDataList.size(); j++) {
                if (mDataList.get(j).newskin) {
                    f++;
                    mSortedDataList.add(f, mDataList.get(j));
                }
            }
            mArtistAdapter.setItems(mSortedDataList);
            mArtistAdapter.notifyDataSetChanged();
            if (f == -1) {
                Toast.makeText(getActivity(), "doesn't have new maps", Toast.LENGTH_SHORT).show();
            }
        } else {
            mArtistAdapter.setItems(null);
            Toast.makeText(getActivity(), "doesn't have new maps", Toast.LENGTH_SHORT).show();
            mArtistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignored in favorites and new-maps modes so the spinner cannot overwrite those lists. The
     * first two calls only count; from the third on the list also scrolls to the top, e.g. calls
     * one and two raise count to 2 and call three scrolls.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (mDrawerPosition != 3 && mDrawerPosition != 4) {
            if (count >= 2) {
                mRecycleView.scrollToPosition(0);
            } else {
                count++;
            }
            setDataFromCategory(mDataList, position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }



    /**
     * Fetches a separate JSON array on its own queue and, for each object with the checker field,
     * stores that integer in preferences under the new-skin key, so with several such objects the
     * last one wins. Nothing is sent when the activity is finishing, and failures are ignored.
     */
    private void writeNewSkin() {

        if(!getActivity().isFinishing()) {
            RequestQueue r = Volley.newRequestQueue(getContext());
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://www.app-host.example/sfm/msg.json",
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            if (response.length() > 0) {
                                JSONObject jsonObject;
                                for (int i = 0; i < response.length(); i++) {
                                    try {
                                        jsonObject = response.getJSONObject(i);
                                        if (!jsonObject.isNull(ConstantManager.ID_CHECKER)) {
                                            SharedPreferences.Editor e = getPrefs.edit();
                                            e.putInt(ConstantManager.INTENT_NEW_SKIN, jsonObject.getInt(ConstantManager.ID_CHECKER));
                                            e.apply();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 3, 1.0f));
            r.add(jsonArrayRequest);
        }
    }

    /**
     * Sets the refresh layout's top margin to the ad height in pixels. The cast requires that
     * layout to sit directly in a CoordinatorLayout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HeightBanner event) {

        if (mSwipeRefreshLayout != null) {
            CoordinatorLayout.LayoutParams r = (CoordinatorLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams();
            r.setMargins(0, event.message, 0, 0);
            mSwipeRefreshLayout.setLayoutParams(r);
        }
    }


    /**
     * Rebinds the single row at the index carried by the event; the index refers to the adapter's
     * current, possibly filtered, list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NeedUpdateItem event) {
        if (mRecycleView != null) {
            mRecycleView.getAdapter().notifyItemChanged(event.message);
        }
    }

    /**
     * Reloads after a one-second delay. The swipe indicator is cleared when a non-empty feed
     * arrives or the request fails.
     */
    @Override
    public void onRefresh() {
        // The Handler is created on the main thread during the refresh callback, so the delayed
        // reload is queued back onto that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestQueue(mRequestQueue, mArtistAdapter, false);
            }
        }, 1000L);
    }

}

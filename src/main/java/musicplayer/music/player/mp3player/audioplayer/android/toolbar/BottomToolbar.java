/*
 * A custom LinearLayout bottom bar that switches between three rows: the main toolbar with an
 * expandable options menu, a search bar, and a multi-select bar. One of the setUpToolbar overloads
 * must run before any tap or typing, because every view field and the listener start as null. Taps
 * on menu icons play a zoom animation and only act when it ends, switching rows or calling the
 * BottomToolbarListener. The back icons restore the main row and re-expand the menu. The from
 * string decides which menu items stay hidden whenever the menu expands.
 */
package musicplayer.music.player.mp3player.audioplayer.android.toolbar;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActSetting;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppAnimationUtil;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;


public class BottomToolbar extends LinearLayout implements View.OnClickListener {


    private Context mContext;
    private BottomToolbarListener bottomToolbarListener;
    /**
     * Screen type matched by showIconsByType on every expand; a value outside its six cases leaves
     * all menu items visible, and null makes that String switch throw a NullPointerException.
     */
    private String from;
    private ImageView imgOptions, imgSearch, imgMultiSelect, imgSettings, imgBack, imgBackMultiSelect, imgAddToPlaylist,
            imgPlay, imgDelete, imgSort, imgShuffle;
    private LinearLayout linearToolbar, linearSearchToolbar, linearMultiSelect, linearSort, linearShuffle,
            linearSetting, linearSearch, linearIconMultiSelect, linearExpandMenu;
    private EditText edtSearch;
    private LinearLayout root;

    /**
     * Looks up the children inside the given view v rather than inside this layout. It ends by
     * hiding the menu items and then calling doRotateOptionImage. If the icon is at 0 degrees,
     * that collapses the menu, turning the icon to 45 degrees. If the icon is already rotated, it
     * expands the menu instead.
     */
    public void setUpToolbar(View v, Context context, BottomToolbarListener bottomToolbarListener, String from) {
        mContext = context;
        this.bottomToolbarListener = bottomToolbarListener;
        this.from = from;
        imgOptions = (ImageView) v.findViewById(R.id.img_options);
        imgSearch = (ImageView) v.findViewById(R.id.img_search);
        imgMultiSelect = (ImageView) v.findViewById(R.id.img_multi_select);
        imgSettings = (ImageView) v.findViewById(R.id.img_settings);
        imgBack = (ImageView) v.findViewById(R.id.img_back);
        imgBackMultiSelect = (ImageView) v.findViewById(R.id.img_back_multiselect);
        imgAddToPlaylist = (ImageView) v.findViewById(R.id.img_add_to_playlist);
        imgPlay = (ImageView) v.findViewById(R.id.img_play_selected);
        imgDelete = (ImageView) v.findViewById(R.id.img_delete);
        imgSort = (ImageView) v.findViewById(R.id.img_sort);
        imgShuffle = (ImageView) v.findViewById(R.id.img_shuffle);
        linearToolbar = (LinearLayout) v.findViewById(R.id.linear_toolbar);
        linearSearchToolbar = (LinearLayout) v.findViewById(R.id.linear_search_toolbar);
        linearMultiSelect = (LinearLayout) v.findViewById(R.id.linear_multi_select);
        linearSort = (LinearLayout) v.findViewById(R.id.linear_sort);
        linearShuffle = (LinearLayout) v.findViewById(R.id.linear_shuffle);
        linearSetting = (LinearLayout) v.findViewById(R.id.linear_settings);
        linearIconMultiSelect = (LinearLayout) v.findViewById(R.id.linear_multiselect_icon);
        linearSearch = (LinearLayout) v.findViewById(R.id.linear_search);
        linearExpandMenu = (LinearLayout) v.findViewById(R.id.linearExpandMenu);
        edtSearch = (EditText) v.findViewById(R.id.edt_search);
        root = (LinearLayout) v.findViewById(R.id.bottom_toolbar);
        imgOptions.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        imgMultiSelect.setOnClickListener(this);
        imgSettings.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgBackMultiSelect.setOnClickListener(this);
        imgAddToPlaylist.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        imgSort.setOnClickListener(this);
        imgShuffle.setOnClickListener(this);
        // Each call adds another watcher, so calling setUpToolbar twice makes every keystroke
        // reach onSearchTextChange twice.
        edtSearch.addTextChangedListener(searchTextWatcher);

        hideMenuOptions();
        doRotateOptionImage();
    }

    /**
     * Same setup as the other overload, but it looks up the children inside this layout, so it
     * suits a toolbar whose children are inflated into it.
     */
    public void setUpToolbar(Context context, BottomToolbarListener bottomToolbarListener, String from) {
        mContext = context;
        this.bottomToolbarListener = bottomToolbarListener;
        this.from = from;
        imgOptions = (ImageView) findViewById(R.id.img_options);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgMultiSelect = (ImageView) findViewById(R.id.img_multi_select);
        imgSettings = (ImageView) findViewById(R.id.img_settings);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgBackMultiSelect = (ImageView) findViewById(R.id.img_back_multiselect);
        imgAddToPlaylist = (ImageView) findViewById(R.id.img_add_to_playlist);
        imgPlay = (ImageView) findViewById(R.id.img_play_selected);
        imgDelete = (ImageView) findViewById(R.id.img_delete);
        imgSort = (ImageView) findViewById(R.id.img_sort);
        imgShuffle = (ImageView) findViewById(R.id.img_shuffle);
        linearToolbar = (LinearLayout) findViewById(R.id.linear_toolbar);
        linearSearchToolbar = (LinearLayout) findViewById(R.id.linear_search_toolbar);
        linearMultiSelect = (LinearLayout) findViewById(R.id.linear_multi_select);
        linearSort = (LinearLayout) findViewById(R.id.linear_sort);
        linearShuffle = (LinearLayout) findViewById(R.id.linear_shuffle);
        linearSetting = (LinearLayout) findViewById(R.id.linear_settings);
        linearIconMultiSelect = (LinearLayout) findViewById(R.id.linear_multiselect_icon);
        linearSearch = (LinearLayout) findViewById(R.id.linear_search);
        linearExpandMenu = (LinearLayout) findViewById(R.id.linearExpandMenu);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        root = (LinearLayout) findViewById(R.id.bottom_toolbar);
        imgOptions.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        imgMultiSelect.setOnClickListener(this);
        imgSettings.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgBackMultiSelect.setOnClickListener(this);
        imgAddToPlaylist.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        imgSort.setOnClickListener(this);
        imgShuffle.setOnClickListener(this);
        edtSearch.addTextChangedListener(searchTextWatcher);

        hideMenuOptions();
        doRotateOptionImage();
    }

    /**
     * Runs after showMenuOptions has made all five items visible, and hides some of them for the
     * screen type. For example, "Genre" hides shuffle and sort, leaving search, multi-select and
     * settings. "Songs", "Folder" and "Detail" also clear the root background.
     */
    private void showIconsByType(String type) {

        switch (type) {
            case "Songs":
                root.setBackground(null);
                break;
            case "Album":
                linearShuffle.setVisibility(View.GONE);
                break;
            case "Artist":
                linearShuffle.setVisibility(View.GONE);
                linearIconMultiSelect.setVisibility(View.GONE);
                break;
            case "Genre":
                linearShuffle.setVisibility(View.GONE);
                linearSort.setVisibility(View.GONE);
                break;
            case "Folder":
                linearShuffle.setVisibility(View.GONE);
                linearSort.setVisibility(View.GONE);
                root.setBackground(null);
                break;
            case "Detail":
                linearSetting.setVisibility(View.GONE);
                root.setBackground(null);
                break;
        }
    }

    /**
     * Declared as a field initializer, so it exists before either setUpToolbar registers it. It
     * passes the whole current text on every change, including the empty string produced when the
     * back button clears the box.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            bottomToolbarListener.onSearchTextChange(sequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Search, multi-select, settings, sort and shuffle are deferred to the end of their zoom
     * animation in zoomInAnimation. Options, back, add-to-playlist, play and delete act at once.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_options) {
            // Toggles the menu first, so the listener sees the new expanded or collapsed state.
            doRotateOptionImage();
            bottomToolbarListener.onClickOptions();
            Log.e(BottomToolbar.class.getSimpleName(), "==== click =====");
        } else if (view.getId() == R.id.img_search) {
            zoomInAnimation(imgSearch);
        } else if (view.getId() == R.id.img_multi_select) {
            zoomInAnimation(imgMultiSelect);
        } else if (view.getId() == R.id.img_settings) {
            zoomInAnimation(imgSettings);
        } else if (view.getId() == R.id.img_back) {
            // Clearing the text fires the watcher with an empty string before the keyboard hides.
            // onClickSearch is then called, the same callback used when search opens, so the host
            // must track whether search is open or closed.
            hideSearchToolbar();
            edtSearch.getText().clear();
            CommonUtils.hideKeyboard(mContext);
            bottomToolbarListener.onClickSearch();
            expandMenu();
        } else if (view.getId() == R.id.img_back_multiselect) {
            // Shows the main row again and re-expands the menu, so the options icon ends at 0
            // degrees.
            hideMultiSelectToolbar();
            bottomToolbarListener.onClickBackMultiSelect();
            expandMenu();
        } else if (view.getId() == R.id.img_sort) {
            zoomInAnimation(imgSort);
        } else if (view.getId() == R.id.img_shuffle) {
            zoomInAnimation(imgShuffle);
        } else if (view.getId() == R.id.img_add_to_playlist) {
            // These three icons appear only in the multi-select row, so they skip the zoom
            // animation and call the listener directly.
            bottomToolbarListener.onClickAddToPlaylist();
        } else if (view.getId() == R.id.img_play_selected) {
            bottomToolbarListener.onClickPlayQueue();
        } else if (view.getId() == R.id.img_delete) {
            bottomToolbarListener.onClickDelete();
        }
    }

    public void showSearchToolbar() {
        // Only one row is shown at a time. Hiding the main row keeps it from taking space beside
        // the search bar.
        linearToolbar.setVisibility(View.GONE);
        linearSearchToolbar.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_toolbar);
        linearSearchToolbar.startAnimation(animation);
    }

    public void hideSearchToolbar() {
        // Restores the main row with no animation; only showing a row fades it in.
        linearToolbar.setVisibility(View.VISIBLE);
        linearSearchToolbar.setVisibility(View.GONE);
    }

    public void showMultiSelectToolbar() {
        linearToolbar.setVisibility(View.GONE);
        linearMultiSelect.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_toolbar);
        linearMultiSelect.startAnimation(animation);
    }

    public void hideMultiSelectToolbar() {
        linearToolbar.setVisibility(View.VISIBLE);
        linearMultiSelect.setVisibility(View.GONE);
    }

    // The options icon sits at 0 degrees while the menu is expanded and at 45 while collapsed
    private void doRotateOptionImage() {
        // The rotation is read live. A tap during the 200 ms turn sees an in-between angle, which
        // is not 0, so it expands.
        if (imgOptions.getRotation() == 0) {
            collapseMenu();
        } else {
            expandMenu();
        }
    }

    private void expandMenu() {
        // Rotation 0 marks the expanded state that doRotateOptionImage checks, so any change to
        // these angles must match that check.
        imgOptions.animate().rotation(0).setDuration(200).start();
        showMenuOptions();
        AppAnimationUtil.scaleNBounce(mContext, linearExpandMenu);
    }

    private void collapseMenu() {
        // 45 degrees marks the collapsed state; any non-zero value would make the next toggle
        // expand.
        imgOptions.animate().rotation(45).setDuration(200).start();
        hideMenuOptions();
    }

    private void hideMenuOptions() {
        // The views are set to GONE before the fade-out starts, and one Animation object is shared
        // by all five views.
        linearSearch.setVisibility(View.GONE);
        linearIconMultiSelect.setVisibility(View.GONE);
        linearSort.setVisibility(View.GONE);
        linearShuffle.setVisibility(View.GONE);
        linearSetting.setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_toolbar);
        linearSearch.startAnimation(animation);
        linearIconMultiSelect.startAnimation(animation);
        linearSort.startAnimation(animation);
        linearShuffle.startAnimation(animation);
        linearSetting.startAnimation(animation);
    }

    private void showMenuOptions() {
        // All five items are made visible first so showIconsByType can hide only what this screen
        // type lacks. Reversing the order would undo that filtering.
        linearSearch.setVisibility(View.VISIBLE);
        linearIconMultiSelect.setVisibility(View.VISIBLE);
        linearSort.setVisibility(View.VISIBLE);
        linearShuffle.setVisibility(View.VISIBLE);
        linearSetting.setVisibility(View.VISIBLE);
        showIconsByType(from);

    }


    /**
     * Constructor used when the layout is inflated from XML. It sets up nothing, so a setUpToolbar
     * call is still needed.
     */
    public BottomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        System.out.println("Excute Constructor=====");
    }

    /**
     * The animation listener is attached right after startAnimation, before the next frame draws,
     * so onAnimationEnd still fires. The action is chosen by the animated view's id.
     */
    private void zoomInAnimation(final View view) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.zoom_in);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (view.getId()) {
                    case R.id.img_search:
                        showSearchToolbar();
                        bottomToolbarListener.onClickSearch();
                        break;
                    case R.id.img_multi_select:
                        showMultiSelectToolbar();
                        bottomToolbarListener.onClickMultiSelect();
                        break;
                    case R.id.img_settings:
                        // Opens the settings screen from mContext before notifying the listener,
                        // so the host's onClickSettings runs while the new activity is starting.
                        mContext.startActivity(new Intent(mContext, ActSetting.class));
                        bottomToolbarListener.onClickSettings();
                        break;
                    case R.id.img_shuffle:
                        bottomToolbarListener.onClickShuffle();
                        break;
                    case R.id.img_sort:
                        bottomToolbarListener.onClickSort();
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

}

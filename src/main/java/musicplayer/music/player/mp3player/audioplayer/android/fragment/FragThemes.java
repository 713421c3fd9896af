/*
 * Shows the app's colour themes as a two-column grid and saves the one the user taps. The fragment
 * inflates its layout once, then builds the list and the adapter one time only, on its first
 * onActivityCreated. The adapter's start selection comes from matching the saved theme id against
 * the list. A tap stores the new theme id, clears the saved background list, tells the hosting
 * settings activity to update its background, and sends an app broadcast so other screens can
 * recolour.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActSetting;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.ThemesAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.GridSpacingItemDecoration;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.ThemeModel;
import musicplayer.music.player.mp3player.audioplayer.android.themes.AppThemes;

public class FragThemes extends Fragment {

    private Context mContext;
    private ArrayList<ThemeModel> mThemeModelArrayList = new ArrayList<>();
    /**
     * Set on the first onActivityCreated so the lists, views and adapter are not built again when
     * the fragment's view comes back.
     */
    private boolean mAlreadyLoaded;
    private View rootView;
    private ThemesAdapter mAdapter;
    private TextView txtTitle;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private PreferencesUtility mPreferences;
    private String TAG = FragThemes.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, so the views found in
        // initViews stay the ones on screen.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_themes, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onCreateView, because initViews looks up children of rootView.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            mPreferences = PreferencesUtility.getInstance(getActivity());
            mThemeModelArrayList = AppThemes.getThemesList(mContext);
            initViews();
            setUpRecycleView();
        }

    }

    private void initViews() {
        txtTitle = (TextView) rootView.findViewById(R.id.themes_txt_title);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_themes);
        // The title typeface comes from the application object, so the app instance must exist
        // before this fragment is shown.
        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
    }

    private void setUpRecycleView() {
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mAdapter = new ThemesAdapter(mContext, mThemeModelArrayList, getSelectedThemePosition());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Two columns with 50px spacing, outer edges included; the column count matches the
        // GridLayoutManager span above.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 50, true));
        mAdapter.setOnRecyclerViewItemClickListener(new ThemesAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, ThemeModel themeModel) {
                setTheme(themeModel.getId());
                // An empty list replaces any saved background images.
                mPreferences.setAppBackground(new ArrayList<String>());
                ((ActSetting) mContext).setBackgroundImage(true);
                /****
                 * Sending broadcast to change theme colours
                 */
                CommonUtils.broadCastApp(mContext, "ACTION_THEME_CHANGED");
            }
        });


    }

    /**
     * Returns the list index of the saved theme id, or -1 when no theme matches. For example, if
     * the saved id equals the id of the third list item, the result is 2.
     */
    private int getSelectedThemePosition() {
        int pos = -1;
        String themes = PreferencesUtility.getInstance(mContext).getTheme();
        for (int i = 0; i < mThemeModelArrayList.size(); i++) {
            if (mThemeModelArrayList.get(i).getId().equals(themes)) {
                return i;
            }
        }
        return pos;
    }

    /**
     * Saves ID only when some theme in the list has that id, so an unknown id leaves the stored
     * theme unchanged.
     */
    private void setTheme(String ID) {
        for (int i = 0; i < mThemeModelArrayList.size(); i++) {
            if (mThemeModelArrayList.get(i).getId().equals(ID)) {
                mPreferences.setTheme(ID);
            }
        }
    }

    private String gettingString(int id) {
        return mContext.getResources().getString(id);
    }
}

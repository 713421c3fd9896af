/*
 * Builds a home screen that shows six list fragments in a swipeable ViewPager linked to a
 * TabLayout. onCreateView inflates the layout only once and keeps it in rootView, so a recreated
 * view reuses the same tree; it also stores the newest instance in a static field read through
 * getInstance. onActivityCreated does the setup only the first time: it finds the views, fills the
 * adapter, links the tabs, restyles the tab text and colors the tab bar. The adapter keeps titles
 * and fragments in two parallel lists indexed by page position.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.ZoomOutPageTransformer;

public class FragHome extends Fragment {

    /**
     * Inflated once and then reused, so a second onCreateView returns the same hierarchy instead
     * of building a new one.
     */
    private View rootView;

    /**
     * Guards the setup in onActivityCreated so it runs once per fragment object; the views found
     * then stay valid because rootView is reused.
     */
    private boolean mAlreadyLoaded;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageView imgBackground;

    private ViewPagerAdapter mAdapter;
    private Context mContext;

    private int currentPosition;

    /**
     * Holds whichever instance last created its view; getInstance returns null until some instance
     * has run onCreateView.
     */
    private static FragHome mInstance;

    private String TAG = FragHome.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_home, container, false);
        }
        mInstance = this;
        return rootView;
    }

    public static FragHome getInstance() {
        return mInstance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;

            initViews();
            // Must come after initViews, which assigns mTabLayout; setTabBackgroundColor also
            // relies on mContext being set just above.
            setTabBackgroundColor();

        }
    }

    public void setTabBackgroundColor() {
        mTabLayout.setBackgroundColor(CommonUtils.getOverlayColor(mContext));
    }

    private void initViews() {
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager_playlist);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.tabs_playlist);
        imgBackground = (ImageView) rootView.findViewById(R.id.home_img_background);

        setupViewPager(mViewPager);

        // setupWithViewPager makes one tab per adapter page, titled from getPageTitle, so
        // setupViewPager has to have set the adapter first.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        // Runs after the tabs exist, because changeTabsFont walks the tab views that
        // setupWithViewPager just created.
        changeTabsFont();
        // Index 2 is the songs page, the third added in setupViewPager (genres 0, playlists 1,
        // songs 2), so the screen opens on songs.
        mViewPager.setCurrentItem(2);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
                View tabView = vg.getChildAt(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void changeTabsFont() {

        // The TabLayout's first child is the strip that holds one view per tab; each tab view is
        // then searched for TextView children.
        ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    formatTabText((TextView) tabViewChild);
                }
            }
        }
    }

    private void formatTabText(TextView tabViewChild) {
        tabViewChild.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tabViewChild.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        tabViewChild.setAllCaps(true);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than to the activity.
        mAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // The order of these addFrag calls fixes each page's index and its tab order.
        mAdapter.addFrag(getResources().getString(R.string.tab_genres), new FragGenresList());
        mAdapter.addFrag(getResources().getString(R.string.tab_playlists), new FragPlaylist());
        mAdapter.addFrag(getResources().getString(R.string.tab_songs), new FragSongsList());
        mAdapter.addFrag(getResources().getString(R.string.tab_albums), new FragAlbumsList());
        mAdapter.addFrag(getResources().getString(R.string.tab_artists), new FragArtistList());
        mAdapter.addFrag(getResources().getString(R.string.tab_folders), new FragFolderList());
        viewPager.setAdapter(mAdapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        /**
         * Kept parallel to mFragmentList: addFrag appends to both lists, so index i in each refers
         * to the same page.
         */
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions 0 to getCount() - 1, which is 0 to 5 for the six
            // pages added.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(String title, Fragment fragment) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * mViewPager is assigned in initViews, so this call needs onActivityCreated to have run first.
     */
    public int getViewPagerPosition() {
        return mViewPager.getCurrentItem();
    }
}

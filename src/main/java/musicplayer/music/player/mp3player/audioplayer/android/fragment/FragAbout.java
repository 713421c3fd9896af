/*
 * Shows an about screen with the app name, a title and a version line, all in the app's regular
 * font. The layout is inflated once and kept in rootView, and mAlreadyLoaded makes the view
 * lookup, font setup and version text run only on the first onActivityCreated.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;

public class FragAbout extends Fragment {

    private Context mContext;
    private View rootView;
    private TextView txtAppName, txtAppVersion, txtTitle;
    private boolean mAlreadyLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the text views already set up, since setup will not run
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_about, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews and getAppVersion depend on rootView from onCreateView and on mContext set
        // just before them.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            getAppVersion();
        }
    }

    private void initViews() {
        txtAppName = rootView.findViewById(R.id.about_txt_app_name);
        txtTitle = rootView.findViewById(R.id.about_txt_title);
        txtAppVersion = rootView.findViewById(R.id.about_txt_app_version);

        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtAppName.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtAppVersion.setTypeface(MyAndroidApp.getInstance().getRegularFont());
    }

    private void getAppVersion() {
        String versionName = CommonUtils.getAppVersion(mContext);
        // For example, a versionName of "1.2" is shown as "ver.1.2".
        txtAppVersion.setText(String.format("ver.%s", versionName));
    }
}

/*
 * Shows a two-entry ringtone menu inside the settings activity; tapping an entry asks the host
 * activity to show either the screen for cutting a new ringtone or the list of saved ones. The
 * inflated view is kept in rootView and reused. Lookup and click wiring run only once, after the
 * host activity first exists.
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
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActSetting;

public class FragRingtoneCutter extends Fragment implements View.OnClickListener{

    private View rootView;
    private boolean mAlreadyLoaded;
    private Context mContext;
    private TextView txtCutNewRingtone,txtSavedRingtone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps the click listeners from initViews attached when the
        // fragment's view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ringtone_cutter, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Because rootView persists, this flag stops initViews from running again for the same
        // fragment instance.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
        }
    }

    private void initViews() {
        txtCutNewRingtone = (TextView)rootView.findViewById(R.id.ringtone_cutter_txt_cut_new);
        txtSavedRingtone = (TextView)rootView.findViewById(R.id.ringtone_cutter_txt_saved);
        txtCutNewRingtone.setOnClickListener(this);
        txtSavedRingtone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch casts the host to ActSetting and shows a new fragment tagged with its simple
        // class name. Clicks on any other view do nothing.
        switch (v.getId()){
            case R.id.ringtone_cutter_txt_cut_new:
                ((ActSetting)mContext).switchContent(new FragCutNewRingtone(),FragCutNewRingtone.class.getSimpleName(),true);
                break;
            case R.id.ringtone_cutter_txt_saved:
                ((ActSetting)mContext).switchContent(new FragSavedRingtone(),FragSavedRingtone.class.getSimpleName(),true);
                break;
        }
    }
}

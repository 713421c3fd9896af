/*
 * Lets the user start or cancel a sleep timer by typing a number of minutes. The view is inflated
 * once, and setup runs a single time behind mAlreadyLoaded. Start converts the minutes to
 * milliseconds and Cancel stops the timer, both through the hosting ActSetting, and each confirms
 * with a toast.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActSetting;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;

public class FragSleepTime extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View rootView;
    private TextView txtTitle, txtStart, txtCancel;
    private EditText edtMinutes;
    /**
     * Guards initViews so the click listeners are attached only once, even if onActivityCreated
     * runs again.
     */
    private boolean mAlreadyLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeping rootView lets a recreated view reuse the widgets that are already wired.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_sleep_time, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
        }
    }

    private void initViews() {
        txtTitle = rootView.findViewById(R.id.sleep_time_txt_title);
        edtMinutes = rootView.findViewById(R.id.sleep_time_edt_minutes);
        txtStart = rootView.findViewById(R.id.sleep_time_txt_start);
        txtCancel = rootView.findViewById(R.id.sleep_time_txt_cancel);

        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtStart.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtCancel.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        txtStart.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sleep_time_txt_start:
                String minutesText = edtMinutes.getText().toString().trim();
                // An empty box counts as 0, which is rejected below with a hint toast.
                int minutes = minutesText.isEmpty() ? 0 : Integer.parseInt(minutesText);
                // Only a non-zero count reaches the timer. For example, 15 is sent as 15 * 60 *
                // 1000L = 900000 ms, and the long last factor makes the result a long.
                if (minutes == 0) {
                    Toast.makeText(mContext, R.string.sleep_timer_enter_minutes, Toast.LENGTH_SHORT).show();
                    return;
                }
                ((ActSetting) mContext).startSleepTimerService(minutes * 60 * 1000L);
                Toast.makeText(mContext, mContext.getString(R.string.sleep_timer_started, minutes), Toast.LENGTH_SHORT).show();
                break;

            // Like Start, Cancel casts the context, so the fragment must be hosted by ActSetting.
            case R.id.sleep_time_txt_cancel:
                ((ActSetting) mContext).stopSleepTimerService();
                Toast.makeText(mContext, R.string.sleep_timer_cancelled, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}

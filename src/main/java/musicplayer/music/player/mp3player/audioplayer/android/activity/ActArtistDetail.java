package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragArtistDetail;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.LanguagePreference;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;

public class ActArtistDetail extends BaseActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PreferencesUtility.getInstance(this).getIsAppFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.act_home);
        mContext = this;
        CommonUtils.setLanguage(mContext, LanguagePreference.getLanguage(mContext));
        setBackgroundImage();
        if (savedInstanceState == null) {
            FragArtistDetail fragment = new FragArtistDetail();
            fragment.artistId = String.valueOf(getIntent().getLongExtra("artist_id", 0));
            fragment.artist = getIntent().getStringExtra("artist");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_body, fragment, FragArtistDetail.class.getSimpleName()).commit();
        }
    }

    private void setBackgroundImage() {
        ImageView imgBackground = findViewById(R.id.home_img_background);
        String photoUri = PreferencesUtility.getInstance(mContext).getAppBackground();
        Object image = photoUri.trim().isEmpty() ? PreferencesUtility.getInstance(mContext).getCurrentThemeImage(mContext) : photoUri;
        Glide.with(mContext).load(image).into(imgBackground);
    }
}

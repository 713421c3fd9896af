package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.support.v4.app.Fragment;

import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragArtistDetail;

/**
 * An artist's albums and songs, opened from the player; it is the home screen showing FragArtistDetail first.
 */
public class ActArtistDetail extends ActHome {

    @Override
    protected Fragment getFirstFragment() {
        FragArtistDetail fragment = new FragArtistDetail();
        fragment.artistId = String.valueOf(getIntent().getLongExtra("artist_id", 0));
        fragment.artist = getIntent().getStringExtra("artist");
        return fragment;
    }
}

/*
 * Common AppCompatActivity parent for the app's screens; it adds nothing.
 */
package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}

/*
 * Shows a web page for finding lyrics and returns text the user pastes. onCreate loads the URL
 * from the "search_url" extra into a WebView with JavaScript on. The Done button returns the box's
 * text as the "result" extra with RESULT_OK and closes, so a caller that started this screen for a
 * result receives it.
 */
package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import musicplayer.music.player.mp3player.audioplayer.android.R;

public class ActWebView extends BaseActivity {
    private EditText edtLyrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_view);
        WebView webView = findViewById(R.id.web_view);
        edtLyrics = findViewById(R.id.web_view_edt_lyrics);

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps pages the user follows inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("search_url"));

        // The user copies the lyrics from the page into the box and takes them
        findViewById(R.id.web_view_btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("result", edtLyrics.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}

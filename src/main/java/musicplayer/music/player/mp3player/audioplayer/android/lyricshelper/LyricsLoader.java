/*
 * Fetches song lyrics as plain text from a web service through Retrofit's RestAdapter, built once
 * for a single shared instance. getLyrics sends artist and title as query parameters of GET
 * /lyrics and returns at once. The text, or an error, arrives later through the given Callback.
 * StringConverter turns the response body into a String because the service answers plain text,
 * not JSON.
 */
package musicplayer.music.player.mp3player.audioplayer.android.lyricshelper;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

public class LyricsLoader {
    // The service address is read on each request; runs and tests set "lyrics.url"
    private static final String DEFAULT_URL = "https://makeitpersonal.co";
    private static LyricsLoader sInstance;
    private LyricsRestService lyricsRestService;

    interface LyricsRestService {
        @GET("/lyrics")
        void getLyrics(@Query("artist") String artist, @Query("title") String title, Callback<String> callback);
    }

    public static LyricsLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LyricsLoader();
        }
        return sInstance;
    }

    private LyricsLoader() {
        // The adapter is built once, with the HttpURLConnection-based client and the string
        // converter below. create returns a proxy whose getLyrics calls become HTTP requests
        // against the current endpoint URL.
        lyricsRestService = new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    @Override
                    public String getUrl() {
                        return System.getProperty("lyrics.url", DEFAULT_URL);
                    }

                    @Override
                    public String getName() {
                        return "lyrics";
                    }
                })
                .setClient(new UrlConnectionClient())
                .setConverter(new StringConverter())
                .build()
                .create(LyricsRestService.class);
    }

    public void getLyrics(String artist, String title, Callback<String> callback) {
        // Asynchronous, because the service method returns void and takes a Callback. Retrofit
        // runs the request off the calling thread, then calls success with the body String or
        // failure with a RetrofitError.
        lyricsRestService.getLyrics(artist, title, callback);
    }

    // The service answers plain text, not JSON
    private static class StringConverter implements Converter {

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                InputStream in = body.in();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                // Copies the body in 4 KB chunks until read signals the end of the stream with -1.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                in.close();
                // Decodes with the charset named in the Content-Type, for example text/plain;
                // charset=ISO-8859-1. When none is given it falls back to UTF-8.
                return out.toString(MimeUtil.parseCharset(body.mimeType(), "UTF-8"));
            } catch (IOException e) {
                // Retrofit reports a ConversionException to the callback as a conversion error
                // rather than a network error.
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            // The GET above sends no body. Any object passed here is sent as its String.valueOf
            // text.
            return new TypedString(String.valueOf(object));
        }
    }
}

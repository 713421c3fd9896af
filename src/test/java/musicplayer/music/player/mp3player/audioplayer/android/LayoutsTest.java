package musicplayer.music.player.mp3player.audioplayer.android;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    // layout: id type, ... (types as the code casts them; short names are android.widget.*)
    private static final String[] SCREENS = {
            "act_home: home_img_background ImageView, container_body FrameLayout",
            "act_equalizer: eqFrame FrameLayout",
            "activity_media_player: imgShare ImageView, imgSettings ImageView, img_play ImageView, img_next ImageView,"
                    + " img_previous ImageView, imgBack ImageView, seekbar SeekBar, txt_current_duration TextView,"
                    + " txt_song_duration TextView, txtSongTitle TextView, img_background ImageView,"
                    + " music_img_lyrics ImageView, scroll helper.SnappingHorizontalScrollView, linearDotsAdItem LinearLayout,"
                    + " imgEqualizer ImageView, imgNowPlaying ImageView, imgShuffle ImageView, ic_camera ImageView,"
                    + " ic_favourite ImageView, imgRepeatMode ImageView, imgAddToPlaylist ImageView, txt_artist TextView,"
                    + " txt_album TextView, img_album_art ImageView, lyrics_text TextView, txt_search_lyrics TextView,"
                    + " now_playing_recycler_view RecyclerView, relativePlayerControls View, bottom_sheet View",
            "frag_about: about_txt_app_name TextView, about_txt_title TextView, about_txt_app_version TextView",
            "frag_add_more_songs: add_songs_txt_title TextView, txt_add_songs_to_list TextView, add_songs_img_back ImageView,"
                    + " add_songs_img_search ImageView, add_songs_edt_search EditText, add_songs_recycler_view RecyclerView",
            "frag_album_detail: album_detail_txt_title TextView, album_detail_txt_artist TextView,"
                    + " album_detail_txt_total_tracks TextView, album_detail_txt_total_duration TextView,"
                    + " album_detail_img_album_art ImageView, album_detail_img_change ImageView,"
                    + " album_detail_img_background ImageView, album_detail_recycler_view RecyclerView",
            "frag_artist_detail: artist_detail_txt_title TextView, artist_detail_recycler_view RecyclerView,"
                    + " artist_detail_album_recycler_view helper.SlowdownRecyclerView",
            "frag_play_list: recycler_songs_list RecyclerView, parent_play_list FrameLayout, imgPlaylistBg ImageView",
            "frag_songs_list: parent_song_list LinearLayout, songs_txt_title TextView, songs_txt_artist TextView,"
                    + " songs_img_action_btn ImageView, songs_relative_song_detail RelativeLayout, recycler_songs_list RecyclerView",
            "frag_folder_list: parent_folder_list LinearLayout, txt_directory TextView, txtStorage TextView,"
                    + " breadcrumbs_view TextView, linearBreadcrumb LinearLayout, recycler_folder_list RecyclerView",
            "frag_home: viewpager_playlist ViewPager, tabs_playlist TabLayout, home_img_background ImageView",
            "frag_blocked_folder: fabBtn FloatingActionButton, blocked_txt_title TextView, recycler_blocked RecyclerView",
            "frag_unblocked_folder: unblocked_txt_title TextView, recycler_unblocked RecyclerView, unblocked_img_back View",
            "frag_cut_new_ringtone: cut_ringtone_txt_title TextView, cut_ringtone_img_back ImageView,"
                    + " cut_ringtone_img_search ImageView, cut_ringtone_edt_search EditText, cut_ringtone_recycler_view RecyclerView",
            "frag_ringtone_cutter: ringtone_cutter_txt_cut_new TextView, ringtone_cutter_txt_saved TextView",
            "frag_playlist_detail: playlist_detail_txt_title TextView, playlist_detail_img_back ImageView,"
                    + " playlist_detail_img_search ImageView, playlist_detail_edt_search EditText, layoutShuffleAll LinearLayout,"
                    + " playlist_detail_recycler_view RecyclerView",
            "frag_language: wheel_picker_language WheelPicker, txt_set_language TextView, language_txt_title TextView",
            "frag_themes: themes_txt_title TextView, recycler_themes RecyclerView",
            "frag_settings: settings_txt_title TextView, settings_txt_hide_small_clips TextView,"
                    + " settings_txt_small_clips_desc TextView, settings_txt_duration_threshold TextView,"
                    + " settings_txt_change_bg TextView, settings_txt_change_overlay_color TextView, settings_txt_themes TextView,"
                    + " settings_txt_share_app TextView, settings_txt_about TextView, settings_txt_sleep_time_data TextView,"
                    + " settings_txt_change_language TextView, settings_txt_ringtone_cutter TextView,"
                    + " settings_txt_blocked_folders TextView, settings_txt_sleep_time TextView, settings_txt_scan_media TextView,"
                    + " settings_chk_full_screen CheckBox, settings_chk_pause_phone_call CheckBox, layoutDurationThreshold LinearLayout,"
                    + " rdo_color_black RadioButton, rdo_color_tarmac RadioButton, rdo_color_flat_brown RadioButton,"
                    + " rdo_color_blue RadioButton, rdo_color_red RadioButton, rdo_color_yellow RadioButton,"
                    + " rdo_grp_overlay_color RadioGroup",
            "dialog_sort: dialog_sort_txt_title TextView, dialog_sort_rdo_grp RadioGroup, dialog_sort_chk_ignore_soring CheckBox,"
                    + " dialog_sort_chk_sort_descending CheckBox, dialog_sort_ll_btn_ok View, dialog_sort_ll_btn_cancel View",
            "dialog_add_to_playlist: dialog_add_playlist_txt_title TextView, recycler_add_to_playlist RecyclerView",
            "dialog_create_playlist: dialog_create_playlist_txt_title TextView, dialog_create_playlist_txt_name TextView,"
                    + " dialog_create_playlist_edt_name EditText, dialog_create_playlist_btn_ok ImageView,"
                    + " dialog_create_playlist_btn_cancel ImageView, dialog_create_playlist_ll_btn_ok View,"
                    + " dialog_create_playlist_ll_btn_cancel View",
            "dialog_scan_media: dialog_scanner_txt_title TextView, dialog_scanner_txt_msg TextView, img_gif_loader ImageView,"
                    + " dialog_scanner_ll_done LinearLayout",
            "dialog_edit_tags: dialog_edit_tag_img_album_art ImageView, dialog_edit_tag_edt_title EditText,"
                    + " dialog_edit_tag_edt_artist EditText, dialog_edit_tag_edt_album EditText, dialog_edit_tag_edt_genre EditText,"
                    + " dialog_edit_tag_edt_year EditText, dialog_edit_tag_edt_track_no EditText, dialog_edit_tag_edt_lyrics EditText,"
                    + " dialog_edit_tag_ll_btn_ok View, dialog_edit_tag_ll_btn_cancel View",
            "dialog_alert: dialog_alert_txt_title TextView, dialog_alert_txt_msg TextView, dialog_alert_ll_btn_ok View,"
                    + " dialog_alert_ll_btn_cancel View",
            "dialog_duration_filter: dialog_duration_filter_txt_title TextView, dialog_duration_filter_txt_name TextView,"
                    + " dialog_duration_filter_txt_sec TextView, dialog_duration_filter_edt_name EditText,"
                    + " dialog_duration_filter_ll_btn_ok View, dialog_duration_filter_ll_btn_cancel View",
            "popup_window_toolbar: root_pop_up_window HorizontalScrollView, pop_up_menu_play LinearLayout,"
                    + " pop_up_menu_play_next LinearLayout, pop_up_menu_add_to_playlist LinearLayout,"
                    + " pop_up_menu_create_playlist LinearLayout, pop_up_menu_edit_tags LinearLayout,"
                    + " pop_up_menu_set_as_ringtone LinearLayout, pop_up_menu_delete LinearLayout, pop_up_menu_share LinearLayout,"
                    + " pop_up_menu_ringtone_maker LinearLayout",
            "item_add_more_song_list: add_more_songs_txt_name TextView, add_more_songs_txt_artist TextView,"
                    + " add_more_songs_txt_duration TextView, add_more_songs_checkbox CheckBox, root_add_more_songs RelativeLayout",
            "item_album_list: album_list_txt_title TextView, album_list_img_album ImageView, album_list_img_deselected ImageView,"
                    + " album_list_img_selected ImageView, imgAlbumMenu ImageView, album_list_img_change ImageView,"
                    + " linear_selection LinearLayout, root_album_list LinearLayout",
            "item_album_snap_list: album_snap_txt_title TextView, album_snap_img_album_art ImageView,"
                    + " album_snap_list_img_change ImageView, root_album_snap_list LinearLayout",
            "item_artist_list: artist_list_txt_name TextView, artist_list_txt_songs_count TextView,"
                    + " artist_list_imgMenuOption ImageView, root_artist_list RelativeLayout",
            "item_blocked_folder_list: blocked_list_txt_title TextView, blocked_list_img_unblock ImageView,"
                    + " root_blocked_list RelativeLayout",
            "item_unblocked_folder_list: unblocked_list_txt_title TextView, unblocked_list_img_unblock ImageView,"
                    + " root_unblocked_list RelativeLayout",
            "item_common_play_list: common_play_list_txt_name TextView, imgMenuOption ImageView, root_common_play_list RelativeLayout",
            "item_folder_list: folder_list_txt_title TextView, folder_list_txt_count TextView, folder_list_img_type ImageView,"
                    + " folder_list_img_menu ImageView, root_folder_list RelativeLayout",
            "item_now_playing: now_playing_list_reorder MaterialIconView, now_playing_list_txt_name TextView,"
                    + " now_playing_list_txt_artist TextView, now_playing_list_txt_duration TextView,"
                    + " now_playing_list_img_remove ImageView, root_now_playing_list RelativeLayout",
            "item_play_queue_song_list: play_queue_song_list_txt_name TextView, play_queue_song_list_txt_artist TextView,"
                    + " play_queue_song_list_txt_duration TextView, play_queue_song_list_img_remove ImageView,"
                    + " root_play_queue_song_list RelativeLayout",
            "item_playlist_song_list: playlist_song_list_txt_name TextView, playlist_song_list_txt_artist TextView,"
                    + " playlist_song_list_txt_duration TextView, playlist_song_list_img_menu ImageView,"
                    + " root_playlist_song_list RelativeLayout, playlist_song_list_reorder View",
            "item_song_list: song_list_txt_name TextView, song_list_txt_artist TextView, song_list_txt_duration TextView,"
                    + " song_list_img_menu ImageView, root_song_list RelativeLayout",
            "item_themes: themes_txt_title TextView, themes_img_cover ImageView, themes_img_selected ImageView, root_themes FrameLayout",
    };

    // The screens holding the BottomToolbar, which looks its children up under itself
    private static final String[] WITH_TOOLBAR = {"frag_album_detail", "frag_artist_detail", "frag_play_list",
            "frag_songs_list", "frag_folder_list"};
    private static final String TOOLBAR = "img_options ImageView, img_search ImageView, img_multi_select ImageView,"
            + " img_settings ImageView, img_back ImageView, img_back_multiselect ImageView, img_add_to_playlist ImageView,"
            + " img_play_selected ImageView, img_delete ImageView, img_sort ImageView, img_shuffle ImageView,"
            + " linear_toolbar LinearLayout, linear_search_toolbar LinearLayout, linear_multi_select LinearLayout,"
            + " linear_sort LinearLayout, linear_shuffle LinearLayout, linear_settings LinearLayout,"
            + " linear_multiselect_icon LinearLayout, linear_search LinearLayout, linearExpandMenu LinearLayout,"
            + " edt_search EditText";

    private static final String NOTIFICATION = "notification_img_album_art ImageView, notification_txt_song_title TextView,"
            + " notification_txt_song_artist TextView, notification_img_play ImageView, notification_img_previous ImageView,"
            + " notification_img_next ImageView, notification_img_close ImageView";

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void everyLayoutInflatesWithTheViewsTheCodeLooksUp() throws Exception {
        for (String screen : SCREENS) {
            String name = screen.substring(0, screen.indexOf(':'));
            View root = LayoutInflater.from(context).inflate(res("layout", name), new FrameLayout(context), false);
            assertViews(name, root, screen.substring(screen.indexOf(':') + 1));
        }
        for (String name : WITH_TOOLBAR) {
            View root = LayoutInflater.from(context).inflate(res("layout", name), new FrameLayout(context), false);
            View toolbar = assertViews(name, root, "bottom_toolbar toolbar.BottomToolbar");
            assertViews(name + " bottom_toolbar", toolbar, TOOLBAR);
        }
        View player = LayoutInflater.from(context).inflate(R.layout.activity_media_player, new FrameLayout(context), false);
        assertNotNull(BottomSheetBehavior.from(player.findViewById(R.id.bottom_sheet)));
        for (int layout : new int[]{R.layout.nofication_layout_collapse, R.layout.nofication_layout_expanded}) {
            View notification = new RemoteViews(context.getPackageName(), layout).apply(context, new FrameLayout(context));
            assertViews(context.getResources().getResourceEntryName(layout), notification, NOTIFICATION);
        }
    }

    private View assertViews(String layout, View root, String spec) throws ClassNotFoundException {
        View last = null;
        for (String pair : spec.split(",")) {
            String[] idType = pair.trim().split(" ");
            last = root.findViewById(res("id", idType[0]));
            assertNotNull(layout + ": " + idType[0], last);
            Class<?> type = type(idType[1]);
            assertTrue(layout + ": " + idType[0] + " is " + last.getClass().getName(), type.isInstance(last));
        }
        return last;
    }

    private int res(String kind, String name) {
        int id = context.getResources().getIdentifier(name, kind, context.getPackageName());
        assertTrue(kind + " " + name, id != 0);
        return id;
    }

    private static Class<?> type(String name) throws ClassNotFoundException {
        switch (name) {
            case "View":
                return View.class;
            case "RecyclerView":
                return Class.forName("android.support.v7.widget.RecyclerView");
            case "ViewPager":
                return Class.forName("android.support.v4.view.ViewPager");
            case "TabLayout":
            case "FloatingActionButton":
                return Class.forName("android.support.design.widget." + name);
            case "WheelPicker":
                return Class.forName("com.aigestudio.wheelpicker.WheelPicker");
            case "MaterialIconView":
                return Class.forName("net.steamcrafted.materialiconlib.MaterialIconView");
        }
        if (name.contains(".")) {
            return Class.forName("musicplayer.music.player.mp3player.audioplayer.android." + name);
        }
        return Class.forName("android.widget." + name);
    }
}

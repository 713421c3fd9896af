/*
 * Lets the user pick the app language from a wheel of fixed names, starting at the stored language
 * code. The set button saves the chosen code, applies it as the locale and asks the hosting
 * ActSetting to restart the application. The wheel shows languageNameList, and its selected index
 * is used directly to index languageModelList, so the two lists must stay the same length and in
 * the same order.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActSetting;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.helper.LanguagePreference;
import musicplayer.music.player.mp3player.audioplayer.android.helper.LocaleHelper;

public class FragLanguage extends Fragment {

    /**
     * Keeps setup to one run. Without it, a second onActivityCreated would append all the
     * languages to both lists again.
     */
    private boolean mAlreadyLoaded;
    private WheelPicker wheelPickerLanguage;
    private TextView txtSetLanguage, txtHeaderTitle;
    private Context mContext;
    private View rootView;

    private String TAG = FragLanguage.class.getSimpleName();
    /**
     * Display names given to the wheel; entry i must name the same language as languageModelList
     * entry i.
     */
    private ArrayList<String> languageNameList = new ArrayList<>();
    /**
     * Code and name pairs, looked up by wheel index to find the code to store.
     */
    private List<LanguageModel> languageModelList = new ArrayList<>();
    private List<String> mLanguages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates once and returns the same view later, so the picker wired during setup keeps
        // its data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_language, container, false);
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
            initLanguagePicker();
        }

        if (savedInstanceState != null)
            savedInstanceState.putSerializable("language_list", (Serializable) mLanguages);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            mLanguages = (List<String>) savedInstanceState.getSerializable("language_list");
        }
    }

    private void initViews() {
        wheelPickerLanguage = (WheelPicker) rootView.findViewById(R.id.wheel_picker_language);
        txtSetLanguage = (TextView) rootView.findViewById(R.id.txt_set_language);
        txtHeaderTitle = (TextView) rootView.findViewById(R.id.language_txt_title);

        // Both labels use the regular font held by the application singleton.
        txtHeaderTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtSetLanguage.setTypeface(MyAndroidApp.getInstance().getRegularFont());


        txtSetLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLanguage();
            }
        });
    }

    private void initLanguagePicker() {
        insertItemToList();
        wheelPickerLanguage.setData(languageNameList);
        setCurrentLanguageToPicker();
    }

    /**
     * Fills both lists with 22 entries in matching order, for example index 2 is "English" in the
     * names and "en" in the models. Adding a language means adding it at the same index in both.
     */
    private void insertItemToList() {

        languageNameList.add("Arabic");
        languageNameList.add("Bengali");
        languageNameList.add("English");
        languageNameList.add("Egyptian");
        languageNameList.add("Chinese");
        languageNameList.add("French");
        languageNameList.add("German");
        languageNameList.add("Greek");
        languageNameList.add("Hindi");
        languageNameList.add("Italian");
        languageNameList.add("Japanese");
        languageNameList.add("Kannada");
        languageNameList.add("Malayalam");
        languageNameList.add("Marathi");
        languageNameList.add("Portuguese");
        languageNameList.add("Punjabi");
        languageNameList.add("Romanian");
        languageNameList.add("Russian");
        languageNameList.add("Spanish");
        languageNameList.add("Tamil");
        languageNameList.add("Telugu");
        languageNameList.add("Urdu");

        languageModelList.add(new LanguageModel("ar", "Arabic"));
        languageModelList.add(new LanguageModel("bn", "Bengali"));
        languageModelList.add(new LanguageModel("en", "English"));
        languageModelList.add(new LanguageModel("egy", "Egyptian"));
        languageModelList.add(new LanguageModel("zh", "Chinese"));
        languageModelList.add(new LanguageModel("fr", "French"));
        languageModelList.add(new LanguageModel("de", "German"));
        languageModelList.add(new LanguageModel("el", "Greek"));
        languageModelList.add(new LanguageModel("hi", "Hindi"));
        languageModelList.add(new LanguageModel("it", "Italian"));
        languageModelList.add(new LanguageModel("ja", "Japanese"));
        languageModelList.add(new LanguageModel("kn", "Kannada"));
        languageModelList.add(new LanguageModel("ml", "Malayalam"));
        languageModelList.add(new LanguageModel("mr", "Marathi"));
        languageModelList.add(new LanguageModel("pt", "Portuguese"));
        languageModelList.add(new LanguageModel("pa", "Punjabi"));
        languageModelList.add(new LanguageModel("ro", "Romanian"));
        languageModelList.add(new LanguageModel("ru", "Russian"));
        languageModelList.add(new LanguageModel("es", "Spanish"));
        languageModelList.add(new LanguageModel("ta", "Tamil"));
        languageModelList.add(new LanguageModel("te", "Telugu"));
        languageModelList.add(new LanguageModel("ur", "Urdu"));
    }

    /**
     * Matches the stored code against every model without case sensitivity, so a stored "EN"
     * selects index 2. If nothing matches, the wheel keeps its default position.
     */
    private void setCurrentLanguageToPicker() {
        String currentLangCode = LanguagePreference.getLanguage(mContext);
        Log.e(TAG, "currentLangCode     ==== " + currentLangCode);
        for (int i = 0; i < languageModelList.size(); i++) {
            if (languageModelList.get(i).getCode().equalsIgnoreCase(currentLangCode)) {
                wheelPickerLanguage.setSelectedItemPosition(i, true);
            }
        }
    }

    private String gettingString(int resourceId) {
        return mContext.getResources().getString(resourceId);
    }

    /**
     * The wheel index maps straight to a code, for example index 5 gives "fr". The preference is
     * saved before the locale is applied and the restart starts. The host must be ActSetting, or
     * the cast throws ClassCastException.
     */
    private void setLanguage() {
        int languagePosition = wheelPickerLanguage.getCurrentItemPosition();
        String code = languageModelList.get(languagePosition).getCode();
        Log.e(TAG, "hourPosition     ==== " + languagePosition);
        LanguagePreference.setLanguage(mContext, code);
        LocaleHelper.setLocale(getActivity(), code);
        ((ActSetting) mContext).restartApplication();
    }

    /**
     * Pairs a language code with its display name. Only getCode is read in this fragment.
     */
    private class LanguageModel {
        String code, name;

        public LanguageModel(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}

package app.common2;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zentaria.dallas_core.util.LanguageModel;

import java.util.Locale;

/**
 * The UI language: the language type chosen in the settings (LANGUAGE_TYPE in SYS_SHAREDPREF,
 * a {@link LanguageModel} name or "FollowSystem"), applied to a context's configuration.
 * The int of wrap is the "user_language" setting: 0 uses the chosen language type, n &gt; 0 the
 * n-th {@link LanguageModel}.
 */
public class LocaleWrapper {

    private static final String FOLLOW_SYSTEM = "FollowSystem";

    /** The device's language, as it was when the process started (used under "follow system"). */
    public static final Locale SYSTEM_LOCALE = Locale.getDefault();

    /** The context with its configuration set to the language (the device's language for "follow system"). */
    public static Context wrap(Context context, int language) {
        Locale locale = getLocale(context, language);
        if (locale == null) {
            locale = SYSTEM_LOCALE;
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /** The chosen language; under "follow system" the one matching the device locale (else SimplifiedChinese). */
    public static LanguageModel getLanguage(Context context) {
        String type = getLanguageType(context);
        for (LanguageModel model : LanguageModel.values()) {
            if (model.getModel().equals(type)) {
                return model;
            }
        }
        Locale system = context.getResources().getConfiguration().locale;
        String languageCountry = system.getLanguage() + system.getCountry();
        if (TextUtils.equals(languageCountry, "zhTW")) {
            return LanguageModel.TraditionalChinese;
        } else if (TextUtils.equals(languageCountry, "enUS")) {
            return LanguageModel.English;
        } else if (TextUtils.equals(languageCountry, "viVN")) {
            return LanguageModel.Vietnam;
        }
        return LanguageModel.SimplifiedChinese;
    }

    private static String getLanguageType(Context context) {
        return context.getSharedPreferences("SYS_SHAREDPREF", Context.MODE_PRIVATE).getString("LANGUAGE_TYPE", FOLLOW_SYSTEM);
    }

    /** The locale of the language setting, or null for "follow system". */
    public static Locale getLocale(Context context, int language) {
        LanguageModel model = null;
        if (language > 0 && language <= LanguageModel.values().length) {
            model = LanguageModel.values()[language - 1];
        } else {
            String type = getLanguageType(context);
            for (LanguageModel m : LanguageModel.values()) {
                if (m.getModel().equals(type)) {
                    model = m;
                }
            }
        }
        if (model == null) {
            return null;
        }
        switch (model) {
            case SimplifiedChinese:
                return Locale.SIMPLIFIED_CHINESE;
            case TraditionalChinese:
                return Locale.TRADITIONAL_CHINESE;
            case English:
                return Locale.US;
            case Brazil:
                return new Locale("pt", "BR");
            case India:
                return new Locale("ta", "IN");
            case Vietnam:
                return new Locale("vi", "VN");
            default:
                return null;
        }
    }
}

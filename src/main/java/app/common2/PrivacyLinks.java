package app.common2;

/**
 * The privacy statement page; the language describe (LanguageModel) is appended.
 */
public class PrivacyLinks {

    public static final String PRIVACY_URL = "https://www.company.example/h5page/assets/statichtml/xxt/xxtPersonalPrivacy.html?Language=";
}

/*
 * Runs an account application screen where the user picks a company, enters an employee number and
 * an English name, accepts the agreements and submits. At start a registration config fills
 * companyList, and picking a company copies that company's per-function endpoints (func, id, URL,
 * key) into field groups that later requests read. Leaving the number field, or picking a company,
 * starts the registration check in mode 1 and the English name lookup. Submit asks whether a face
 * check is needed and may run the face chain: photo download, a latch wait, the camera permission
 * and the face activity. It then runs the registration check in mode 2, the open-form check and
 * the form insert. Submit is turned on and off by swapping its listener and background, and an
 * open or new form shows a track link that opens the sign log dialog.
 */
package com.zentaria.ichat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ScreenUtils;
import com.zentaria.dallas_core.activites.PermissionCheckActivity;
import com.zentaria.dallas_core.bean.MenuBean;
import com.zentaria.dallas_mo.bean.GetAgreement;
import com.zentaria.dallas_mo.bean.GetRegistCfg;
import com.zentaria.dallas_mo.bean.GetUserInfoByUidBean;
import com.zentaria.dallas_mo.bean.GridViewItemInfo;
import com.zentaria.dallas_mo.bean.MobileCardGetEmpPhotosBean;
import com.zentaria.dallas_mo.face.AtyCheckFaceLocal;
import com.zentaria.dallas_mo.message.bean.GetSignLogBean;
import com.zentaria.ichat.bean.AccountGetIsFaceRequiredBean;

import app.core.StorageUtils.HeadImageFiles;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.util.ActivityUtil;
import app.common2.AppUtils;
import app.common2.BitmapLoader;
import app.common2.BitmapUtils;
import app.common2.DensityUtils;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import com.valroto.seetatech.silentliving.face.FaceRecognizer;
import app.face.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for back, the company picker, the agree box and submit; onClick
 * dispatches on the view id.
 */
public class OpenAccountActivity extends PermissionCheckActivity implements View.OnClickListener {
    /**
     * Created anew by each face-requirement request and kept in a field so that LatchWaiter and
     * UiPermissionTask can dismiss it from outside that request's handlers.
     */
    private ProgressDialog faceProgressDialog;
    private LinearLayout contentLayout;
    private ImageView languageFlag;
    private TextView companyText;
    private ImageView companyArrow;
    private EditText empNoInput;
    private TextView empNoError;
    private EditText englishNameInput;
    private TextView englishNameError;
    private ImageView agreeCheck;
    private TextView agreementText;
    private TextView submitButton;
    /**
     * Created once in initViews and shown only while the form insert is pending; each of the
     * insert's three handlers dismisses it.
     */
    private ProgressDialog submitProgressDialog;

    /**
     * Set from the FormId field of the open-form check. It is sent as both FormId and FormType on
     * insert and as FormId on the track query, and stays empty until that check succeeds.
     */
    private String formId = "";
    /**
     * Replaced as a whole by loadRegistConfig when the config reply has a non-empty list. The
     * picker's selection flag (isChick) lives on these entries, so this list also holds which
     * company is selected.
     */
    private List<GetRegistCfg.ListBean> companyList = new ArrayList<>();

    /**
     * Endpoint for the open-form check, copied from the selected company's IsForm entry;
     * handleFormResult does nothing while the func, key or URL is empty.
     */
    private String formApiId = "";
    private String formApiFunc = "";
    private String formApiUrl = "";
    private String formApiKey = "";

    /**
     * Endpoint for the sign log query, copied from the FormTrack entry; loadSignLog is skipped
     * while any of func, key or URL is empty.
     */
    private String trackApiId = "";
    private String trackApiFunc = "";
    private String trackApiUrl = "";
    private String trackKey = "";

    /**
     * Endpoint for the form insert, copied from the FormInsert entry; submitAccountForm is skipped
     * while any of func, key or URL is empty.
     */
    private String insertApiId = "";
    private String insertApiFunc = "";
    private String insertApiUrl = "";
    private String insertKey = "";

    /**
     * Endpoint for the English name lookup, copied from the GetUserInfo entry; queryUserInfo is
     * skipped while any of func, key or URL is empty.
     */
    private String userInfoApiId = "";
    private String userInfoApiFunc = "";
    private String userInfoApiUrl = "";
    private String userInfoKey = "";

    /**
     * Set only by UiPermissionTask just before the camera permission request, and read when the
     * permission result arrives to tell the face activity which number to check.
     */
    private String empNo;
    /**
     * Taken from EmpNoAct of each successful registration check, in either mode, and sent as the
     * number for the face requirement on submit; null until one check has succeeded.
     */
    private String empNoAct;
    /**
     * The typed number and English name saved on submit, so that the registration check can resume
     * in mode 2 after the face activity returns.
     */
    private String pendingEmpNo;
    private String pendingEnglishName;
    /**
     * Code of an open or newly inserted form. Track link spans read this field when tapped, so
     * they use its latest value rather than the value it had when the span was built.
     */
    private String formCode = "";

    /**
     * Endpoint for pushing the English name, copied from the UpdateEnglishName entry;
     * updateEnglishName is skipped while any of func, key or URL is empty.
     */
    private String updateNameApiId = "";
    private String updateNameApiFunc = "";
    private String updateNameApiUrl = "";
    private String updateNameKey = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The config load only fills companyList. Until it returns, the company picker finds an
        // empty list and shows an 'error' toast, and no per-company request can run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_account);
        ActivityUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary));
        initViews();
        loadRegistConfig();
    }

    private void initViews() {
        // Created here, before any listener can start a submit, because submitAccountForm shows
        // this dialog without creating it.
        submitProgressDialog = new ProgressDialog(this);

        contentLayout = findViewById(R.id.content_layout);
        languageFlag = findViewById(R.id.language_flag);
        companyText = findViewById(R.id.company_text);
        companyArrow = findViewById(R.id.company_arrow);
        empNoInput = findViewById(R.id.account_input);
        empNoError = findViewById(R.id.error_msg);
        englishNameInput = findViewById(R.id.english_account_input);
        englishNameError = findViewById(R.id.english_account_tips);
        agreeCheck = findViewById(R.id.agree_check);
        agreementText = findViewById(R.id.agreement_text);
        submitButton = findViewById(R.id.submit_button);

        // The agree state lives in the view tag as a Boolean. onClick casts the tag, so it must
        // hold a value before the first tap on the box or on submit.
        agreeCheck.setTag(false);
        companyText.setOnClickListener(this);
        companyArrow.setOnClickListener(this);
        agreeCheck.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        // Picks the flag from the stored language type. FollowSystem joins the system locale's
        // language and country, so zh with CN gives zhCN, and any unmatched pair falls back to the
        // simplified Chinese flag. A stored type outside the four named keeps the layout's own
        // drawable.
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            String language = getResources().getConfiguration().locale.getLanguage() + getResources().getConfiguration().locale.getCountry();
            if (TextUtils.equals(language, "zhCN")) {
                languageFlag.setImageDrawable(getResources().getDrawable(R.drawable.ic_zh));
            } else if (TextUtils.equals(language, "zhTW")) {
                languageFlag.setImageDrawable(getResources().getDrawable(R.drawable.ic_tw));
            } else if (TextUtils.equals(language, "enUS")) {
                languageFlag.setImageDrawable(getResources().getDrawable(R.drawable.ic_en));
            } else {
                languageFlag.setImageDrawable(getResources().getDrawable(R.drawable.ic_zh));
            }
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
            languageFlag.setImageDrawable(getResources().getDrawable(R.drawable.ic_zh));
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) {
            languageFlag.setImageDrawable(getResources().getDrawable(R.drawable.ic_tw));
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
            languageFlag.setImageDrawable(getResources().getDrawable(R.drawable.ic_en));
        }

        // Both link texts must occur inside the full agreement text: indexOf returns -1 when one
        // does not, and setSpan rejects a negative start. Each span covers only the first
        // occurrence of its text.
        String agreeText = getResources().getString(R.string.agree_df_agree_xy_agree_ys_text);
        String str_xy = getResources().getString(R.string.system_setting_agreement);
        String str_ys = getResources().getString(R.string.service_privacy_agree);
        SpannableString spannableString = new SpannableString(agreeText);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The number is an agreement id matched against the server's list in
                // openAgreement. The span over the system_setting_agreement text asks for id 4,
                // and the one over the service_privacy_agree text asks for id 3.
                openAgreement(4);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding updateDrawState without calling super sets only the colour, so the
                // link text is drawn without the default underline.
                ds.setColor(Color.parseColor("#3e7fe7"));
            }
        }, agreeText.indexOf(str_xy), agreeText.indexOf(str_xy) + str_xy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openAgreement(3);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#3e7fe7"));
            }
        }, agreeText.indexOf(str_ys), agreeText.indexOf(str_ys) + str_ys.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the spans are drawn but
        // their onClick never runs.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        //使TextView的背景在点击时透明
        agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        agreementText.setText(spannableString);


        empNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus with a non-empty number starts two independent requests, the
                // registration check in mode 1 and the English name lookup, and their replies may
                // arrive in either order. Gaining focus with no company chosen only shows a
                // warning, because the per-company endpoints are still empty then.
                if (!b) {
                    String empNo = empNoInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(empNo)) {
                        checkRegistered(empNo, null, 1);
                        queryUserInfo(empNo);
                    }
                } else {
                    if (TextUtils.isEmpty(companyText.getText().toString().trim())) {
                        empNoError.setText(getResources().getString(R.string.please_select_company));
                        empNoError.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        englishNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (TextUtils.isEmpty(companyText.getText().toString().trim())) {
                        englishNameError.setText(getResources().getString(R.string.please_select_company));
                        englishNameError.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        empNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the number hides its error and clears the English name, so a name
                // fetched for an earlier number is not submitted with a new one. The next lookup
                // for the new number fills the name again.
                empNoError.setVisibility(View.INVISIBLE);
                englishNameInput.setText("");
            }
        });

        englishNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Editing the name hides its error. Submit with an empty name shows it again, and
                // so does focus while no company is chosen.
                englishNameError.setVisibility(View.INVISIBLE);
            }
        });


        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        // Content height is eleven fifteenths of the screen width in whole pixels: for a width of
        // 1080, 1080 × 11 = 11880 and 11880 / 15 = 792.
        layoutParams.height = (AppUtils.getScreenWidth(this) * 11) / 15;
        contentLayout.setLayoutParams(layoutParams);
    }


    /**
     * Inserts the application form through the selected company's FormInsert endpoint. It is
     * called only from handleFormResult in mode 2, after the check finds no open form. When the
     * endpoint is incomplete, nothing is sent and no dialog shows.
     */
    private void submitAccountForm(String empNo, String englishName) {
        if (!TextUtils.isEmpty(insertApiFunc) && !TextUtils.isEmpty(insertKey) && !TextUtils.isEmpty(insertApiUrl)) {
            submitProgressDialog.show();
            // The number is upper-cased as in every per-company request. FormId and FormType both
            // carry formId from the open-form check, and FormInfo is a pipe-separated string that
            // ends with the English name.
            WeakHashMap<String, Object> params = new WeakHashMap<>();
            params.put("Func", insertApiFunc);
            params.put("FormId", formId);
            params.put("FormType", formId);
            params.put("EmpNo", empNo.toUpperCase());
            params.put("FormInfo", "1||讯小通APP申请账号|" + englishName);
            RequestBuilder builder = NetworkRequest.newBuilder();
            builder.setParams(params);
            builder.setSecret(insertKey);
            builder.setTag(insertApiId);
            builder.setBaseUrl(insertApiUrl);
            builder.setResponseHandler(new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    submitProgressDialog.dismiss();
                    try {
                        // The reply is decrypted with the same key the request was sent with. If
                        // IsOK, IsCallEngine, FormCodeOut or Msg is missing, getString throws
                        // JSONException. The catch below only prints it, so the screen stays as it
                        // was except for the dismissed dialog.
                        JSONObject returnValue = new JSONObject(AesCipher.decryptJsonWithKey(result, insertKey));
                        // Success needs IsOK "1", IsCallEngine "Y" and a non-empty FormCodeOut.
                        // When any of these fails, the server's Msg is shown instead and submit
                        // stays as it was.
                        if ("1".equals(returnValue.getString("IsOK"))) {
                            if ("Y".equals(returnValue.getString("IsCallEngine"))) {
                                if (!TextUtils.isEmpty(returnValue.getString("FormCodeOut"))) {
                                    // With the new form code, the track dialog is requested at
                                    // once and the English name is sent to the UpdateEnglishName
                                    // endpoint; neither request waits for the other.
                                    loadSignLog(empNo, returnValue.getString("FormCodeOut"));
                                    updateEnglishName(empNo, englishName);

                                    String trackText = getResources().getString(R.string.affair_track_account);
                                    String trackLink = getResources().getString(R.string.service_privacy_agree_title);
                                    SpannableString spannableString = new SpannableString(trackText);

                                    spannableString.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            // Reads the number from the field at tap time, not the
                                            // number that was submitted, and reads the formCode
                                            // field, which is set a few lines below before any tap
                                            // can happen.
                                            if (TextUtils.isEmpty(empNoInput.getText().toString().trim())) {
                                                Toast.makeText(OpenAccountActivity.this, getResources().getString(R.string.account_entry_tips), Toast.LENGTH_SHORT).show();
                                            } else {
                                                loadSignLog(empNoInput.getText().toString().trim(), formCode);// 申请跟踪
                                            }
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            ds.setColor(Color.parseColor("#3e7fe7"));
                                        }
                                    }, trackText.indexOf(trackLink), trackText.indexOf(trackLink) + trackLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // The error line is reused to show the track link, so it needs
                                    // LinkMovementMethod for the span to receive taps.
                                    empNoError.setMovementMethod(LinkMovementMethod.getInstance());
                                    //使TextView的背景在点击时透明
                                    empNoError.setHighlightColor(getResources().getColor(android.R.color.transparent));
                                    empNoError.setText(spannableString);
                                    empNoError.setVisibility(View.VISIBLE);

                                    // Once a form exists, submit is disabled by dropping its
                                    // listener and swapping its background. Only a later mode-1
                                    // check that finds no open form turns submit back on.
                                    formCode = returnValue.getString("FormCodeOut");
                                    submitButton.setBackgroundResource(R.drawable.btn_enable_shape);
                                    submitButton.setOnClickListener(null);
                                } else {
                                    ToastUtils.showShort(OpenAccountActivity.this, returnValue.getString("Msg"));
                                }
                            } else {
                                ToastUtils.showShort(OpenAccountActivity.this, returnValue.getString("Msg"));
                            }
                        } else {
                            ToastUtils.showShort(OpenAccountActivity.this, returnValue.getString("Msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Each handler given to this builder dismisses the progress dialog, so the dialog is
            // closed whichever of them the request layer invokes.
            builder.setResultHandler(new CompleteCallback() {
                @Override
                public void onComplete() {
                    submitProgressDialog.dismiss();
                    ToastUtils.showShort(OpenAccountActivity.this, "error");
                }
            });
            builder.setCallback(new ErrorCallback() {
                @Override
                public void onError(int errorCode, String message) {
                    submitProgressDialog.dismiss();
                    ToastUtils.showShort(OpenAccountActivity.this, message);
                }
            });
            // post() sends the request; results come back only through the three handlers set
            // above.
            builder.build().post();
        }
    }

    /**
     * Fetches the company list and each company's per-function endpoints. It uses a fixed Func
     * name with no secret or base URL, and decrypts with decryptResponse rather than with a
     * company key.
     */
    private void loadRegistConfig() {
        WeakHashMap<String, Object> adsParams = new WeakHashMap<>();
        adsParams.put("Func", "账号-Account-GetRegistCfg");

        RequestBuilder adsBuilder = NetworkRequest.newBuilder();
        adsBuilder.setParams(adsParams);
        // The tag comes from a constant, not from companyList, since this call is the one that
        // fills companyList.
        adsBuilder.setTag("YOUR_GET_REGIST_CFG_API_ID");
        adsBuilder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    GetRegistCfg getRegistCfg = JSON.parseObject(AesCipher.decryptResponse(result), GetRegistCfg.class);
                    if (null != getRegistCfg) {
                        // Only IsOK "1" with a non-empty list replaces companyList. Otherwise the
                        // earlier list stays and the server's Msg is shown; a null parse result is
                        // dropped without any message.
                        if ("1".equals(getRegistCfg.getIsOK()) && null != getRegistCfg.getList() && getRegistCfg.getList().size() != 0) {
                            companyList = getRegistCfg.getList();
                        } else {
                            ToastUtils.showShort(OpenAccountActivity.this, getRegistCfg.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        adsBuilder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showShort(OpenAccountActivity.this, message);
            }
        });
        adsBuilder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(OpenAccountActivity.this, "error");
            }
        });
        adsBuilder.build().post();
    }

    // Deletes a file or a whole directory tree
    public boolean deleteFileOrDir(String path) {
        // A missing path returns false. A regular file goes to deleteSingleFile, and anything else
        // is treated as a directory.
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return deleteSingleFile(path);
        }
        return deleteDirectory(path);
    }

    /**
     * Deletes depth first: files and subdirectories go before the directory itself, because
     * File.delete fails on a non-empty directory. The first child that fails stops the walk and
     * returns false, and deletions already made stay made. Children listed after the failing one,
     * and the directory itself, remain.
     */
    public boolean deleteDirectory(String dirPath) {
        String separator = File.separator;
        // A separator is appended only when it is missing, so no doubled separator is built.
        String path = !dirPath.endsWith(separator) ? dirPath + separator : dirPath;
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            boolean success;
            // An empty directory, or a null result from listFiles, counts as success and goes
            // straight to deleting the directory itself.
            if (files != null && files.length > 0) {
                success = true;
                for (File child : files) {
                    if (child.isFile()) {
                        success = deleteSingleFile(child.getAbsolutePath());
                        if (!success) {
                            break;
                        }
                    } else if (child.isDirectory()) {
                        // Recursion returns false for a subdirectory that could not be emptied or
                        // removed, and that stops the walk of this level too.
                        success = deleteDirectory(child.getAbsolutePath());
                        if (!success) {
                            break;
                        }
                    }
                }
            } else {
                success = true;
            }
            if (!success) {
                return false;
            }
            if (dir.delete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the path names an existing regular file and the delete succeeds; a directory
     * path returns false and is left alone.
     */
    public boolean deleteSingleFile(String path) {
        File file = new File(path);
        return file.exists() && file.isFile() && file.delete();
    }

    /**
     * Queries the sign log of a form through the FormTrack endpoint and opens the track dialog
     * when the reply has entries. It runs right after a successful insert and from every track
     * link. It is skipped when the endpoint is incomplete, as it is before any company has been
     * picked.
     */
    private void loadSignLog(String empNo, String formCode) {
        if (!TextUtils.isEmpty(trackApiFunc) && !TextUtils.isEmpty(trackKey) && !TextUtils.isEmpty(trackApiUrl)) {
            WeakHashMap<String, Object> adsParams = new WeakHashMap<>();
            adsParams.put("Func", trackApiFunc);
            adsParams.put("EmpNo", empNo.toUpperCase());
            adsParams.put("FormCode", formCode);
            adsParams.put("FormId", formId);

            RequestBuilder adsBuilder = NetworkRequest.newBuilder();
            adsBuilder.setParams(adsParams);
            adsBuilder.setSecret(trackKey);
            adsBuilder.setTag(trackApiId);
            adsBuilder.setBaseUrl(trackApiUrl);
            adsBuilder.setResponseHandler(new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Decrypted with the track key, the key this request was sent with.
                        GetSignLogBean getSignLogBean = JSON.parseObject(AesCipher.decryptJsonWithKey(result, trackKey), GetSignLogBean.class);
                        if (null != getSignLogBean) {
                            // IsOK "1" with an empty list counts as a failure here, so the dialog
                            // never opens with zero entries and the server's Msg is shown instead.
                            if ("1".equals(getSignLogBean.getIsOK()) && null != getSignLogBean.getList() && getSignLogBean.getList().size() != 0) {
                                showSignLog(getSignLogBean.getList());
                            } else {
                                ToastUtils.showShort(OpenAccountActivity.this, getSignLogBean.getMsg());
                            }
                        } else {
                            ToastUtils.showShort(OpenAccountActivity.this, "data error");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            adsBuilder.setResultHandler(new CompleteCallback() {
                @Override
                public void onComplete() {
                    ToastUtils.showShort(OpenAccountActivity.this, "error");
                }
            });
            adsBuilder.setCallback(new ErrorCallback() {
                @Override
                public void onError(int errorCode, String message) {
                    ToastUtils.showShort(OpenAccountActivity.this, message);
                }
            });
            adsBuilder.build().post();
        }
    }

    @SuppressLint("SetTextI18n")
    private void showSignLog(List<GetSignLogBean.ListBean> list) {
        View view = getLayoutInflater().inflate(R.layout.dialog_sign_track, null);
        Dialog signTrackDialog = new Dialog(OpenAccountActivity.this, R.style.CustomAlertWithInDialog);

        ImageView trackIcon = view.findViewById(R.id.track_icon);
        TextView trackTitle = view.findViewById(R.id.track_title);
        TextView trackTips = view.findViewById(R.id.track_tips);
        ImageView indexIcon_1 = view.findViewById(R.id.index_icon_1);
        ImageView indexIcon_2 = view.findViewById(R.id.index_icon_2);

        View indexLine_1 = view.findViewById(R.id.index_line_1);
        View indexLine_2 = view.findViewById(R.id.index_line_2);

        TextView tv_1 = view.findViewById(R.id.tv_1);
        TextView tv_2 = view.findViewById(R.id.tv_2);
        TextView tv_3 = view.findViewById(R.id.tv_3);
        TextView tv_4 = view.findViewById(R.id.tv_4);
        TextView tv_5 = view.findViewById(R.id.tv_5);
        TextView tv_6 = view.findViewById(R.id.tv_6);

        ImageView closeTrack = view.findViewById(R.id.close_track);

        if (list.size() >= 3) {
            if (!TextUtils.isEmpty(list.get(0).getOptTime())) {
                tv_1.setTextColor(Color.parseColor("#000000"));
                tv_2.setText(list.get(0).getOptTime());
            }
            // Reaching step two marks the first index icon done. It resizes the second icon to an
            // 18 dp square as the current point and colours both connecting lines.
            if (!TextUtils.isEmpty(list.get(list.size() - 2).getOptTime())) {
                tv_3.setTextColor(Color.parseColor("#000000"));
                tv_4.setText(list.get(list.size() - 2).getOptTime());
                indexIcon_1.setImageDrawable(getResources().getDrawable(R.drawable.track_circle_true_index));
                indexIcon_2.setImageDrawable(getResources().getDrawable(R.drawable.track_circle_default_index));
                indexIcon_2.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 18), DensityUtils.dpToPx(this, 18)));

                indexLine_1.setBackgroundColor(Color.parseColor("#3e7fe7"));
                indexLine_2.setBackgroundColor(Color.parseColor("#3e7fe7"));
            }
            // A time on the last entry marks the second icon done as well.
            if (!TextUtils.isEmpty(list.get(list.size() - 1).getOptTime())) {
                tv_5.setTextColor(Color.parseColor("#000000"));
                tv_6.setText(list.get(list.size() - 1).getOptTime());
                indexIcon_2.setImageDrawable(getResources().getDrawable(R.drawable.track_circle_true_index));
            }

            // The title follows the furthest step reached. A time on the last entry gives
            // diff_row_sign_ing; failing that, a time on the second-to-last gives
            // diff_row_sign_wait; failing that, a time on the first gives diff_row_sign_ing. With
            // no times the layout's title stays. For example, times [t, t, ""] give the wait
            // title.
            if (!TextUtils.isEmpty(list.get(list.size() - 1).getOptTime())) {
                trackIcon.setVisibility(View.VISIBLE);
                trackTitle.setText(R.string.diff_row_sign_ing);
                trackTitle.setTextColor(Color.parseColor("#3e7fe7"));
            } else {
                if (!TextUtils.isEmpty(list.get(list.size() - 2).getOptTime())) {
                    trackIcon.setVisibility(View.GONE);
                    trackTitle.setText(R.string.diff_row_sign_wait);
                    trackTitle.setTextColor(Color.parseColor("#000000"));
                } else {
                    if (!TextUtils.isEmpty(list.get(0).getOptTime())) {
                        trackIcon.setVisibility(View.VISIBLE);
                        trackTitle.setText(R.string.diff_row_sign_ing);
                        trackTitle.setTextColor(Color.parseColor("#3e7fe7"));
                    }
                }
            }

        } else if (list.size() == 2) {
            // Two entries fill steps one and two only; step three and the second icon's done state
            // are never set.
            if (!TextUtils.isEmpty(list.get(0).getOptTime())) {
                tv_1.setTextColor(Color.parseColor("#000000"));
                tv_2.setText(list.get(0).getOptTime());
            }
            if (!TextUtils.isEmpty(list.get(1).getOptTime())) {
                tv_3.setTextColor(Color.parseColor("#000000"));
                tv_4.setText(list.get(1).getOptTime());
                indexIcon_1.setImageDrawable(getResources().getDrawable(R.drawable.track_circle_true_index));
                indexIcon_2.setImageDrawable(getResources().getDrawable(R.drawable.track_circle_default_index));
                indexIcon_2.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 18), DensityUtils.dpToPx(this, 18)));

                indexLine_1.setBackgroundColor(Color.parseColor("#3e7fe7"));
                indexLine_2.setBackgroundColor(Color.parseColor("#3e7fe7"));
            }
            // With two entries, a time on the second gives the wait title; otherwise a time on the
            // first gives the ing title.
            if (!TextUtils.isEmpty(list.get(1).getOptTime())) {
                trackIcon.setVisibility(View.GONE);
                trackTitle.setText(R.string.diff_row_sign_wait);
                trackTitle.setTextColor(Color.parseColor("#000000"));
            } else {
                if (!TextUtils.isEmpty(list.get(0).getOptTime())) {
                    trackIcon.setVisibility(View.VISIBLE);
                    trackTitle.setText(R.string.diff_row_sign_ing);
                    trackTitle.setTextColor(Color.parseColor("#3e7fe7"));
                }
            }
        } else if (list.size() == 1) {
            // A single entry fills only step one and never changes the title or the index icons.
            if (!TextUtils.isEmpty(list.get(0).getOptTime())) {
                tv_1.setTextColor(Color.parseColor("#000000"));
                tv_2.setText(list.get(0).getOptTime());
            }
        }

        // The tip depends on the company whose name equals the picked company text. Company id
        // 76368 gets sign_track_tips and any other match gets the fixed text below; with no match
        // the layout's tip stays.
        for (int i = 0; i < companyList.size(); i++) {
            if (TextUtils.equals(companyText.getText().toString().trim(), companyList.get(i).getCompanyName())) {
                if (TextUtils.equals("76368", companyList.get(i).getCompanyId())) {
                    trackTips.setText(R.string.sign_track_tips);
                } else {
                    trackTips.setText("您的申请已提交，请关注签核进度");
                }
            }
        }

        closeTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signTrackDialog.cancel();
            }
        });

        // Dialog width is four fifths of the screen width, with the division done first: for 1080,
        // 1080 / 5 = 216 and 216 × 4 = 864 pixels. The height wraps the content.
        signTrackDialog.setContentView(view, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT));
        signTrackDialog.show();
        // Dims the activity window to half alpha while the dialog shows; the dismiss listener
        // below restores alpha 1. cancel from the close button also leads to dismiss, so both
        // paths restore it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        signTrackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Shows the loaded companies in a bottom dialog. Picking one marks it, copies its function
     * endpoints into the field groups, and runs the checks again for any number already typed.
     * With no companies loaded yet it only shows an 'error' toast.
     */
    private void showCompanyPicker() {
        if (null != companyList && companyList.size() != 0) {
            View view = getLayoutInflater().inflate(R.layout.dialog_system_roles, null);
            ImageView closeSystemRole = view.findViewById(R.id.close_system_role);
            ListView rolesList = view.findViewById(R.id.system_roles_list);

            rolesList.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // The null check keeps the adapter at zero rows even if companyList were
                    // replaced by null.
                    return companyList == null ? 0 : companyList.size();
                }

                @Override
                public Object getItem(int position) {
                    return companyList.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses convertView and its ViewHolder when the list recycles a row. Colour
                    // and check icon are set in both branches of isChick, so a recycled row never
                    // keeps the state of the company it showed before.
                    ViewHolder viewHolder;
                    View view;
                    if (null == convertView) {
                        viewHolder = new ViewHolder();
                        view = View.inflate(OpenAccountActivity.this, R.layout.system_roles_item, null);
                        viewHolder.setNameView((TextView) view.findViewById(R.id.role_name));
                        viewHolder.setCheckView((ImageView) view.findViewById(R.id.close_system_role));
                        view.setTag(viewHolder);
                    } else {
                        view = convertView;
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    viewHolder.getNameView().setText(companyList.get(position).getCompanyName());
                    if (companyList.get(position).isChick()) {
                        viewHolder.getNameView().setTextColor(Color.parseColor("#3e7fe7"));
                        viewHolder.getCheckView().setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.getNameView().setTextColor(Color.parseColor("#333333"));
                        viewHolder.getCheckView().setVisibility(View.INVISIBLE);
                    }
                    return view;
                }

                class ViewHolder {
                    private TextView nameView;
                    private ImageView checkView;

                    public TextView getNameView() {
                        return nameView;
                    }

                    public void setNameView(TextView nameView) {
                        this.nameView = nameView;
                    }

                    public ImageView getCheckView() {
                        return checkView;
                    }

                    public void setCheckView(ImageView checkView) {
                        this.checkView = checkView;
                    }
                }
            });
            // The dialog content is full width with wrapped height; its window is then given the
            // AnimBottom animation and the position set below.
            final Dialog dialog = new Dialog(OpenAccountActivity.this, R.style.DialogStyle);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.x = 0;
            wlp.y = OpenAccountActivity.this.getWindowManager().getDefaultDisplay().getHeight();//设置对话框显示位置在底部
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(wlp);
            // Touches outside do not close the picker; only the close button or a selection closes
            // it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            rolesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only one company is marked at a time, because every flag is cleared before
                    // the tapped one is set.
                    for (int j = 0; j < companyList.size(); j++) {
                        companyList.get(j).setChick(false);
                    }
                    companyList.get(i).setChick(true);
                    companyText.setText(companyList.get(i).getCompanyName());
                    // Company id 76368 gets its own number hint, and every other company gets the
                    // base hint.
                    if (TextUtils.equals("76368", companyList.get(i).getCompanyId())) {
                        empNoInput.setHint(R.string.account_entry_base_ky);
                    } else {
                        empNoInput.setHint(R.string.account_entry_base);
                    }
                    // Walks the marked company's function list and copies the func, id, URL and
                    // key of each known FunctionName into the matching field group. Names not in
                    // that list leave their group untouched, so a group set for an earlier company
                    // keeps that company's values when the new one lacks the function.
                    for (int j = 0; j < companyList.size(); j++) {
                        if (companyList.get(j).isChick()) {
                            for (int k = 0; k < companyList.get(j).getList().size(); k++) {
                                if ("IsForm".equals(companyList.get(j).getList().get(k).getFunctionName())) {
                                    formApiFunc = companyList.get(j).getList().get(k).getApiFunc();
                                    formApiId = companyList.get(j).getList().get(k).getApiId();
                                    formApiUrl = companyList.get(j).getList().get(k).getApiUrl();
                                    formApiKey = companyList.get(j).getList().get(k).getKey();
                                } else if ("FormTrack".equals(companyList.get(j).getList().get(k).getFunctionName())) {
                                    trackApiFunc = companyList.get(j).getList().get(k).getApiFunc();
                                    trackApiId = companyList.get(j).getList().get(k).getApiId();
                                    trackApiUrl = companyList.get(j).getList().get(k).getApiUrl();
                                    trackKey = companyList.get(j).getList().get(k).getKey();
                                } else if ("FormInsert".equals(companyList.get(j).getList().get(k).getFunctionName())) {
                                    insertApiFunc = companyList.get(j).getList().get(k).getApiFunc();
                                    insertApiId = companyList.get(j).getList().get(k).getApiId();
                                    insertApiUrl = companyList.get(j).getList().get(k).getApiUrl();
                                    insertKey = companyList.get(j).getList().get(k).getKey();
                                } else if ("GetUserInfo".equals(companyList.get(j).getList().get(k).getFunctionName())) {
                                    userInfoApiFunc = companyList.get(j).getList().get(k).getApiFunc();
                                    userInfoApiId = companyList.get(j).getList().get(k).getApiId();
                                    userInfoApiUrl = companyList.get(j).getList().get(k).getApiUrl();
                                    userInfoKey = companyList.get(j).getList().get(k).getKey();
                                } else if ("UpdateEnglishName".equals(companyList.get(j).getList().get(k).getFunctionName())) {
                                    updateNameApiFunc = companyList.get(j).getList().get(k).getApiFunc();
                                    updateNameApiId = companyList.get(j).getList().get(k).getApiId();
                                    updateNameApiUrl = companyList.get(j).getList().get(k).getApiUrl();
                                    updateNameKey = companyList.get(j).getList().get(k).getKey();
                                }
                            }
                            // Stops after the marked company, since only one can be marked.
                            break;
                        }
                    }
                    // Both errors are hidden because the earlier warning was about the missing
                    // company. The checks below set the number's error again when needed.
                    empNoError.setVisibility(View.INVISIBLE);
                    englishNameError.setVisibility(View.INVISIBLE);

                    String empNo = empNoInput.getText().toString().trim();
                    // Runs the registration check and the name lookup again with the new company's
                    // endpoints when a number is already typed, so the submit state matches the
                    // new company.
                    if (!TextUtils.isEmpty(empNo)) {
                        checkRegistered(empNo, null, 1);
                        queryUserInfo(empNo);
                    }

                    dialog.dismiss();
                }
            });

            closeSystemRole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        } else {
            ToastUtils.showShort(OpenAccountActivity.this, "error");
        }
    }

    /**
     * Looks up the employee through the GetUserInfo endpoint and fills the English name field from
     * the first entry when that entry has a name. It is skipped when the endpoint is incomplete.
     * The lookup runs after typing has ended, so the name it fills is not cleared by the number's
     * text watcher.
     */
    private void queryUserInfo(String empNo) {
        if (!TextUtils.isEmpty(userInfoApiFunc) && !TextUtils.isEmpty(userInfoKey) && !TextUtils.isEmpty(userInfoApiUrl)) {
            WeakHashMap<String, Object> adsParams = new WeakHashMap<>();
            adsParams.put("Func", userInfoApiFunc);
            adsParams.put("EmpNo", empNo.toUpperCase());

            RequestBuilder adsBuilder = NetworkRequest.newBuilder();
            adsBuilder.setParams(adsParams);
            adsBuilder.setSecret(userInfoKey);
            adsBuilder.setTag(userInfoApiId);
            adsBuilder.setBaseUrl(userInfoApiUrl);
            adsBuilder.setResponseHandler(new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        GetUserInfoByUidBean getUserInfoByUidBean = JSON.parseObject(AesCipher.decryptJsonWithKey(result, userInfoKey), GetUserInfoByUidBean.class);
                        if (null != getUserInfoByUidBean) {
                            if ("1".equals(getUserInfoByUidBean.getIsOK())) {
                                if (null != getUserInfoByUidBean.getList() && getUserInfoByUidBean.getList().size() != 0) {
                                    // An empty name in the first entry leaves the field unchanged.
                                    // An empty list, or an IsOK other than "1", shows the server's
                                    // return_msg.
                                    if (!TextUtils.isEmpty(getUserInfoByUidBean.getList().get(0).getEnglishName())) {
                                        englishNameInput.setText(getUserInfoByUidBean.getList().get(0).getEnglishName());
                                    }
                                } else {
                                    ToastUtils.showShort(OpenAccountActivity.this, getUserInfoByUidBean.getReturn_msg());
                                }
                            } else {
                                ToastUtils.showShort(OpenAccountActivity.this, getUserInfoByUidBean.getReturn_msg());
                            }
                        } else {
                            ToastUtils.showShort(OpenAccountActivity.this, "error");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            adsBuilder.setCallback(new ErrorCallback() {
                @Override
                public void onError(int errorCode, String message) {
                    ToastUtils.showShort(OpenAccountActivity.this, message);
                }
            });
            adsBuilder.setResultHandler(new CompleteCallback() {
                @Override
                public void onComplete() {
                    ToastUtils.showShort(OpenAccountActivity.this, "error");
                }
            });
            adsBuilder.build().post();
        }
    }

    /**
     * mode selects the caller. 1 comes from editing the number or picking a company. 2 comes from the
     * submit path, and only there can the result lead to a submit. englishName is null in mode 1.
     */
    private void checkRegistered(String empNo, String englishName, int mode) {
        // Asks whether the number already has an account. It uses a fixed Func name and no secret
        // or base URL, unlike the per-company requests, and decrypts with decryptResponse.
        WeakHashMap<String, Object> adsParams = new WeakHashMap<>();
        adsParams.put("Func", "账号-Account-getIsRegisterXxt");
        adsParams.put("EmpNo", empNo.toUpperCase());
        // Type follows the app language: English gives E, TraditionalChinese F, SimplifiedChinese
        // J, and anything else falls back to E.
        if (TextUtils.equals(AppUtils.getAppLanguage(this), "English")) {
            adsParams.put("Type", "E");
        } else if (TextUtils.equals(AppUtils.getAppLanguage(this), "TraditionalChinese")) {
            adsParams.put("Type", "F");
        } else if (TextUtils.equals(AppUtils.getAppLanguage(this), "SimplifiedChinese")) {
            adsParams.put("Type", "J");
        } else {
            adsParams.put("Type", "E");
        }

        RequestBuilder adsBuilder = NetworkRequest.newBuilder();
        adsBuilder.setParams(adsParams);
        adsBuilder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Only JSONException is caught. A missing key stops the handler after any
                    // field already set; for example, empNoAct is stored before IsRegister is
                    // read.
                    JSONObject ads = new JSONObject(AesCipher.decryptResponse(result));
                    if ("1".equals(ads.getString("IsOK"))) {
                        // Replaced on every successful reply from either mode; submit later sends
                        // this value to the face requirement check.
                        empNoAct = ads.getString("EmpNoAct");
                        // Both modes handle this reply the same way. A registered number shows the
                        // server's Msg under the field and disables submit; an unregistered one
                        // goes on to the open-form check, where the mode decides the next step.
                        if (mode == 1) {//input
                            if ("1".equals(ads.getString("IsRegister"))) {
                                empNoError.setText(ads.getString("Msg"));
                                empNoError.setVisibility(View.VISIBLE);
                                submitButton.setBackgroundResource(R.drawable.btn_enable_shape);
                                submitButton.setOnClickListener(null);
                            } else {
                                handleFormResult(empNo, mode, englishName);
                            }
                        } else if (mode == 2) {
                            if ("1".equals(ads.getString("IsRegister"))) {
                                empNoError.setText(ads.getString("Msg"));
                                empNoError.setVisibility(View.VISIBLE);
                                submitButton.setBackgroundResource(R.drawable.btn_enable_shape);
                                submitButton.setOnClickListener(null);
                            } else {
                                handleFormResult(empNo, mode, englishName);
                            }

                        }
                    } else {
                        ToastUtils.showShort(OpenAccountActivity.this, ads.getString("Msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        adsBuilder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showShort(OpenAccountActivity.this, message);
            }
        });
        adsBuilder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(OpenAccountActivity.this, "error");
            }
        });
        adsBuilder.build().post();
    }


    /**
     * Checks whether the number already has an open application form through the IsForm endpoint.
     * An open form shows the track link and disables submit in both modes. With no open form, mode
     * 1 enables submit and mode 2 goes straight to submitAccountForm. When the endpoint is
     * incomplete nothing is sent, and submit keeps its last state.
     */
    private void handleFormResult(String empNo, int mode, String englishName) {
        if (!TextUtils.isEmpty(formApiFunc) && !TextUtils.isEmpty(formApiKey) && !TextUtils.isEmpty(formApiUrl)) {
            WeakHashMap<String, Object> adsParams = new WeakHashMap<>();
            adsParams.put("Func", formApiFunc);
            adsParams.put("EmpNo", empNo.toUpperCase());

            RequestBuilder adsBuilder = NetworkRequest.newBuilder();
            adsBuilder.setParams(adsParams);
            adsBuilder.setSecret(formApiKey);
            adsBuilder.setTag(formApiId);
            adsBuilder.setBaseUrl(formApiUrl);
            adsBuilder.setResponseHandler(new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Decrypted with the IsForm key. A missing key in the reply throws, and
                        // the catch only prints it.
                        JSONObject returnValue = new JSONObject(AesCipher.decryptJsonWithKey(result, formApiKey));
                        if ("1".equals(returnValue.getString("IsOK"))) {

                            if (mode == 1) {//input

                                // A non-empty FormCode means a form is already open for this
                                // number.
                                if (!TextUtils.isEmpty(returnValue.getString("FormCode"))) {
                                    String trackText = getResources().getString(R.string.affair_track_account);
                                    String trackLink = getResources().getString(R.string.service_privacy_agree_title);
                                    SpannableString spannableString = new SpannableString(trackText);

                                    spannableString.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            if (TextUtils.isEmpty(empNoInput.getText().toString().trim())) {
                                                Toast.makeText(OpenAccountActivity.this, getResources().getString(R.string.account_entry_tips), Toast.LENGTH_SHORT).show();
                                            } else {
                                                loadSignLog(empNoInput.getText().toString().trim(), formCode);// 申请跟踪
                                            }
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            ds.setColor(Color.parseColor("#3e7fe7"));
                                        }
                                    }, trackText.indexOf(trackLink), trackText.indexOf(trackLink) + trackLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    empNoError.setMovementMethod(LinkMovementMethod.getInstance());
                                    //使TextView的背景在点击时透明
                                    empNoError.setHighlightColor(getResources().getColor(android.R.color.transparent));
                                    empNoError.setText(spannableString);
                                    empNoError.setVisibility(View.VISIBLE);

                                    // formCode and formId come from this reply; the span built
                                    // above reads formCode only when tapped.
                                    formCode = returnValue.getString("FormCode");
                                    formId = returnValue.getString("FormId");
                                    submitButton.setBackgroundResource(R.drawable.btn_enable_shape);
                                    submitButton.setOnClickListener(null);
                                } else {
                                    // Turns submit back on after an earlier check disabled it: the
                                    // button gets its active background and this activity again as
                                    // its listener.
                                    submitButton.setBackgroundResource(R.drawable.btn_bg);
                                    submitButton.setOnClickListener(OpenAccountActivity.this);
                                    formId = returnValue.getString("FormId");
                                }

                            } else if (mode == 2) {

                                // In mode 2 an open form stops the submit exactly as in mode 1;
                                // only the branch with no open form differs.
                                if (!TextUtils.isEmpty(returnValue.getString("FormCode"))) {
                                    String trackText = getResources().getString(R.string.affair_track_account);
                                    String trackLink = getResources().getString(R.string.service_privacy_agree_title);
                                    SpannableString spannableString = new SpannableString(trackText);

                                    spannableString.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            if (TextUtils.isEmpty(empNoInput.getText().toString().trim())) {
                                                Toast.makeText(OpenAccountActivity.this, getResources().getString(R.string.account_entry_tips), Toast.LENGTH_SHORT).show();
                                            } else {
                                                loadSignLog(empNoInput.getText().toString().trim(), formCode);// 申请跟踪
                                            }
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            ds.setColor(Color.parseColor("#3e7fe7"));
                                        }
                                    }, trackText.indexOf(trackLink), trackText.indexOf(trackLink) + trackLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    empNoError.setMovementMethod(LinkMovementMethod.getInstance());
                                    //使TextView的背景在点击时透明
                                    empNoError.setHighlightColor(getResources().getColor(android.R.color.transparent));
                                    empNoError.setText(spannableString);
                                    empNoError.setVisibility(View.VISIBLE);

                                    formCode = returnValue.getString("FormCode");
                                    formId = returnValue.getString("FormId");
                                    submitButton.setBackgroundResource(R.drawable.btn_enable_shape);
                                    submitButton.setOnClickListener(null);
                                } else {
                                    // formId must be set before the insert, which sends it as both
                                    // FormId and FormType.
                                    formId = returnValue.getString("FormId");
                                    submitAccountForm(empNo, englishName);
                                }
                            }
                        } else {
                            // IsOK other than "1" shows the server's Msg and leaves submit and the
                            // error line unchanged.
                            ToastUtils.showShort(OpenAccountActivity.this, returnValue.getString("Msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            adsBuilder.setCallback(new ErrorCallback() {
                @Override
                public void onError(int errorCode, String message) {
                    ToastUtils.showShort(OpenAccountActivity.this, message);
                }
            });
            adsBuilder.setResultHandler(new CompleteCallback() {
                @Override
                public void onComplete() {
                    ToastUtils.showShort(OpenAccountActivity.this, "error");
                }
            });
            adsBuilder.build().post();
        }
    }

    /**
     * Sends the English name for the number to the UpdateEnglishName endpoint; it is called after
     * a successful insert. All three handlers are empty, so the result never reaches the screen.
     * It is skipped when the endpoint is incomplete.
     */
    private void updateEnglishName(String empNo, String englishName) {
        if (!TextUtils.isEmpty(updateNameApiFunc) && !TextUtils.isEmpty(updateNameKey) && !TextUtils.isEmpty(updateNameApiUrl)) {
            WeakHashMap<String, Object> adsParams = new WeakHashMap<>();
            adsParams.put("Func", updateNameApiFunc);
            adsParams.put("EmpNo", empNo.toUpperCase());
            adsParams.put("EnglishName", englishName);

            RequestBuilder adsBuilder = NetworkRequest.newBuilder();
            adsBuilder.setParams(adsParams);
            adsBuilder.setSecret(updateNameKey);
            adsBuilder.setTag(updateNameApiId);
            adsBuilder.setBaseUrl(updateNameApiUrl);
            adsBuilder.setResponseHandler(new StringCallback() {
                @Override
                public void onSuccess(String result) {
                }
            });
            adsBuilder.setResultHandler(new CompleteCallback() {
                @Override
                public void onComplete() {
                }
            });
            adsBuilder.setCallback(new ErrorCallback() {
                @Override
                public void onError(int errorCode, String message) {
                }
            });
            adsBuilder.build().post();
        }
    }

    /**
     * Fetches the login agreement list and opens, in WebViewActivity, the entry whose id equals
     * the argument, with the language appended as a query parameter. For example, id 4 with
     * English gives the entry's url followed by ?Language=English. When no id matches, nothing
     * opens and nothing is shown.
     */
    private void openAgreement(int id) {

        WeakHashMap<String, Object> adsParams = new WeakHashMap<>();
        adsParams.put("Func", "账号-Agreement-GetAgreement");
        adsParams.put("Type", "Login");

        RequestBuilder adsBuilder = NetworkRequest.newBuilder();
        adsBuilder.setParams(adsParams);
        adsBuilder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String result) {
                GetAgreement getAgreement = JSON.parseObject(AesCipher.decryptResponse(result), GetAgreement.class);
                if (null != getAgreement) {
                    if ("1".equals(getAgreement.getIsOK()) && null != getAgreement.getList()) {
                        for (int i = 0; i < getAgreement.getList().size(); i++) {
                            if (id == getAgreement.getList().get(i).getId()) {
                                Intent intent = new Intent(OpenAccountActivity.this, WebViewActivity.class);
                                // A GridViewItemInfo carries the URL under the MenuBean type and
                                // goes to the new activity as the itemInfo extra.
                                MenuBean itemInfo = new GridViewItemInfo();
                                itemInfo.setWebUrl(getAgreement.getList().get(i).getUrl() + "?Language=" + getLanguageParam());
                                intent.putExtra("itemInfo", itemInfo);
                                startActivity(intent);
                                // Returns at the first match, so a duplicate id in the list opens
                                // only one page.
                                return;
                            }
                        }
                    } else {
                        ToastUtils.showShort(OpenAccountActivity.this, getAgreement.getMsg());
                    }
                } else {
                    ToastUtils.showShort(OpenAccountActivity.this, "error");
                }
            }
        });
        adsBuilder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showShort(OpenAccountActivity.this, message);
            }
        });
        adsBuilder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(OpenAccountActivity.this, "error");
            }
        });
        adsBuilder.build().post();
    }

    /**
     * Maps the stored language type to the name used in the agreement URL. FollowSystem uses the
     * system locale as initViews does: zhCN, zhTW and enUS are mapped, and any other pair falls
     * back to Simplified. Brazil and India map to Portuguese and Tamil, and any other stored type
     * returns an empty string, which leaves Language= without a value.
     */
    private String getLanguageParam() {
        String msg = "";
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            String language = getResources().getConfiguration().locale.getLanguage() + getResources().getConfiguration().locale.getCountry();
            if (TextUtils.equals(language, "zhCN")) {
                msg = "Simplified";
            } else if (TextUtils.equals(language, "zhTW")) {
                msg = "Traditional";
            } else if (TextUtils.equals(language, "enUS")) {
                msg = "English";
            } else {
                msg = "Simplified";
            }
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
            msg = "Simplified";
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "TraditionalChinese")) {
            msg = "Traditional";
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
            msg = "English";
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "Brazil")) {
            msg = "Portuguese";
        } else if (TextUtils.equals(AppPrefs.getLanguageType(), "India")) {
            msg = "Tamil";
        }
        return msg;
    }


    /**
     * Asks whether this number must pass a face check before the account is opened. When no face
     * check is needed, the flow goes straight to checkRegistered in mode 2. The progress dialog
     * shown here stays up through the face path until LatchWaiter or UiPermissionTask dismisses
     * it; every other outcome dismisses it in these handlers.
     */
    private void requestFaceRequired(String empNo, String englishName) {

        faceProgressDialog = new ProgressDialog(this);
        faceProgressDialog.show();
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        // The number is sent as given, without upper-casing, unlike the per-company requests.
        params.put("EmpNo", empNo);
        params.put("Func", "账号-Account-getIsFaceRequired");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("YOUR_GET_IS_FACE_REQUIRED_API_ID");
        builder.setResponseHandler(result -> {
            try {
                AccountGetIsFaceRequiredBean accountGetIsFaceRequiredBean = JSON.parseObject(AesCipher.decryptResponse(result), AccountGetIsFaceRequiredBean.class);
                if (null != accountGetIsFaceRequiredBean) {
                    if ("1".equals(accountGetIsFaceRequiredBean.getIsOK())) {
                        // An empty list counts as a failed request rather than as "no face check
                        // needed".
                        if (null != accountGetIsFaceRequiredBean.getList() && accountGetIsFaceRequiredBean.getList().size() != 0) {
                            if ("1".equals(accountGetIsFaceRequiredBean.getList().get(0).getIsFaceRequired())) { // 需要扫脸
                                // The dialog is left showing on this path, because LatchWaiter or
                                // UiPermissionTask dismisses it later.
                                startFaceRegister(empNo);
                            } else {//不需要扫脸
                                faceProgressDialog.dismiss();
                                checkRegistered(empNo, englishName, 2);
                            }
                        } else {
                            faceProgressDialog.dismiss();
                            ToastUtils.showShort(OpenAccountActivity.this, getResources().getString(R.string.request_failed));
                        }
                    } else {
                        faceProgressDialog.dismiss();
                        if (!TextUtils.isEmpty(accountGetIsFaceRequiredBean.getMsg())) {
                            ToastUtils.showShort(OpenAccountActivity.this, accountGetIsFaceRequiredBean.getMsg());
                        } else {
                            ToastUtils.showShort(OpenAccountActivity.this, getResources().getString(R.string.request_failed));
                        }
                    }
                } else {
                    faceProgressDialog.dismiss();
                    ToastUtils.showShort(OpenAccountActivity.this, getResources().getString(R.string.request_failed));
                }
            } catch (Exception e) {
                // Any exception from decrypting or parsing is logged and reported as
                // request_failed, with the dialog dismissed.
                faceProgressDialog.dismiss();
                DebugLog.logErrorDefault(e.getMessage());
                ToastUtils.showShort(OpenAccountActivity.this, getResources().getString(R.string.request_failed));
            }
        });
        // An empty error message falls back to the request_failed text.
        builder.setCallback((errorCode, message) -> {
            faceProgressDialog.dismiss();
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showShort(OpenAccountActivity.this, message);
            } else {
                ToastUtils.showShort(OpenAccountActivity.this, getResources().getString(R.string.request_failed));
            }
        });
        builder.setResultHandler(() -> {
            // The completion handler also dismisses the dialog and shows request_failed.
            faceProgressDialog.dismiss();
            ToastUtils.showShort(OpenAccountActivity.this, getResources().getString(R.string.request_failed));
        });
        builder.build().post();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back: {
                onBackPressed();
                break;
            }
            case R.id.company_text:
            case R.id.company_arrow:
                showCompanyPicker();
                break;
            case R.id.agree_check:
                // Flips the Boolean tag and the matching icon; submit reads the same tag.
                if ((Boolean) agreeCheck.getTag()) {
                    agreeCheck.setTag(false);
                    agreeCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck));
                } else {
                    agreeCheck.setTag(true);
                    agreeCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                }
                break;
            case R.id.submit_button: {

                // Checks run in order: company, number, English name, agreement, and the first
                // failing one reports and stops. The number is trimmed but the English name is
                // not, so a name of only spaces passes the empty check.
                String empNo = empNoInput.getText().toString().trim();
                String englishName = englishNameInput.getText().toString();

                if (TextUtils.isEmpty(companyText.getText().toString().trim())) {
                    Toast.makeText(OpenAccountActivity.this, getResources().getString(R.string.please_select_company), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(empNo)) {
                    Toast.makeText(OpenAccountActivity.this, getResources().getString(R.string.account_entry_tips), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(englishName)) {
                    englishNameError.setVisibility(View.VISIBLE);
                } else if (!(Boolean) agreeCheck.getTag()) {
                    ToastUtils.showShort(OpenAccountActivity.this, getResources().getString(R.string.agree_df_agree_xy_agree_ys_text));
                } else {
                    // The typed values are saved for the resume after the face activity. The face
                    // requirement itself is asked for empNoAct, the number returned by the last
                    // successful registration check.
                    pendingEmpNo = empNo;
                    pendingEnglishName = englishName;
                    requestFaceRequired(empNoAct, englishName);
                }
                break;
            }
        }
    }

    /**
     * Prepares local face verification. It clears old head images, starts a waiter thread on a
     * latch of 10, downloads the employee's photos and saves each as a local head image, then
     * copies the model files and initialises FaceRecognizer. The waiter asks for the camera
     * permission once the latch reaches zero; any failure interrupts it instead.
     */
    private void startFaceRegister(String empNo) {
        // Old images and stored photo URLs are cleared first, so none from an earlier number
        // remain if this download fails.
        deleteFileOrDir(HeadImageFiles.getHeadImageDir());
        AppPrefs.setHeadLivingOne("");
        AppPrefs.setHeadLivingTwo("");
        AppPrefs.setHeadLivingThree("");

        // The response handler first counts down once for each missing photo below 10, then once
        // per saved photo, so a full set always totals 10. For example, 3 photos give 7 countdowns
        // and then 3 more, and the latch is at 0. With more than 10 photos the first loop does
        // nothing, and the latch opens after the tenth save.
        CountDownLatch countDownLatch = new CountDownLatch(10);

        // The waiter starts before the request so that it is already blocked on the latch when
        // countdowns begin.
        Thread latchThread = new Thread(new LatchWaiter(this, countDownLatch, empNo));
        latchThread.start();

        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("EmpNo", empNo);
        params.put("DataSource", "xxt");
        params.put("Func", "一账通-MobileCard-GetEmpPhotos");
        RequestBuilder faceBuilder = NetworkRequest.newBuilder();
        faceBuilder.setParams(params);
        faceBuilder.setTag("YOUR_GET_EMP_PHOTOS_API_ID");
        faceBuilder.setResponseHandler((result) -> {
            try {
                MobileCardGetEmpPhotosBean mobileCardGetEmpPhotosBean = JSON.parseObject(AesCipher.decryptResponse(result), MobileCardGetEmpPhotosBean.class);
                if (null != mobileCardGetEmpPhotosBean) {
                    if ("1".equals(mobileCardGetEmpPhotosBean.getIsOK())) {
                        try {
                            // The match threshold comes from the reply. A missing or unparsable
                            // value falls back to 0.7, since Float.parseFloat throws on null and
                            // on non-numeric text.
                            FaceRecognizer.threshold = Float.parseFloat(mobileCardGetEmpPhotosBean.getThreshold());
                        } catch (Exception e) {
                            FaceRecognizer.threshold = 0.7f;
                        }
                        // An empty photo list aborts instead of opening the latch.
                        if (null != mobileCardGetEmpPhotosBean.getList() && mobileCardGetEmpPhotosBean.getList().size() != 0) {

                            for (int i = 0; i < 10 - mobileCardGetEmpPhotosBean.getList().size(); i++) {
                                Log.d("3423", "countDwon000:" + countDownLatch.getCount());
                                countDownLatch.countDown();
                            }
                            HeadImageFiles.ensureHeadImageDir();
                            for (int j = 0; j < mobileCardGetEmpPhotosBean.getList().size(); j++) {
                                // Files are named MobileCard_empPhoto_ plus the photo index,
                                // inside the head image directory ensured just above.
                                String headUri = HeadImageFiles.getHeadImageFile("MobileCard_empPhoto_" + j);
                                String url = mobileCardGetEmpPhotosBean.getList().get(j).getEmpPhoto();

                                // Only the first three photo URLs are kept in preferences; later
                                // photos are saved only as files.
                                if (j == 0) {
                                    AppPrefs.setHeadLivingOne(url);
                                }
                                if (1 == j) {
                                    AppPrefs.setHeadLivingTwo(url);
                                }
                                if (2 == j) {
                                    AppPrefs.setHeadLivingThree(url);
                                }
                                Bitmap bitmap = new BitmapLoader().loadBitmap(url);
                                if (null != bitmap) {
                                    BitmapUtils.saveBitmapToFile(bitmap, headUri);
                                    // The count drops only when a bitmap was loaded. A photo that
                                    // fails to load stops the waiter instead.
                                    countDownLatch.countDown();
                                    Log.d("3423", "countDwon");
                                } else {
                                    // A photo that does not load ends the loop. Photos already
                                    // saved stay on disk, and the latch cannot reach zero, so the
                                    // waiter ends through this interrupt.
                                    abortFaceRegister(latchThread);
                                    return;
                                }

                            }
                        } else {
                            abortFaceRegister(latchThread);
                        }
                    } else {
                        abortFaceRegister(latchThread);
                    }

                } else {
                    abortFaceRegister(latchThread);
                }
            } catch (Exception e) {
                DebugLog.logErrorDefault(e.getMessage());
                abortFaceRegister(latchThread);
            }

        });
        faceBuilder.setCallback((errorCode, message) -> {
            // Error and completion handlers take the same failure path as a bad reply.
            abortFaceRegister(latchThread);
        });
        faceBuilder.setResultHandler(() -> {
            abortFaceRegister(latchThread);
        });
        faceBuilder.build().post();

        // These run as soon as the request is posted and do not use its reply.
        FileUtils2.copyModelFiles(this);
        FaceRecognizer.initialize();
    }

    /**
     * Shared failure path for the face chain. Interrupting a waiter that has already passed await
     * does not change it; only a waiter still blocked on the latch ends here.
     */
    private void abortFaceRegister(Thread waiter) {
        // Interrupting the waiter makes it dismiss the progress dialog.
        waiter.interrupt();
        ToastUtils.showShort(OpenAccountActivity.this, getResources().getString(R.string.request_failed));
    }

    /**
     * Continues the face chain when the camera permission request made by UiPermissionTask with
     * code 767 returns. A grantResults[0] of 0 is PackageManager.PERMISSION_GRANTED; the face
     * activity then starts in register mode for the number held in empNo, with request code 517. A
     * denial shows 'error' and ends the chain.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 767) {
            if (grantResults.length > 0 && grantResults[0] == 0) { // 确认权限
                Intent intent = new Intent(this, AtyCheckFaceLocal.class);
                intent.putExtra("mEmpNo", empNo);
                intent.putExtra("logType", "register");
                startActivityForResult(intent, 517);
            } else { // 拒绝权限
                Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only result code 518 from the face activity (request 517) resumes submit. It runs the
     * registration check in mode 2 with the number and English name saved on submit; any other
     * result ends the chain without a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 517) {
            if (resultCode == 518) {
                checkRegistered(pendingEmpNo, pendingEnglishName, 2);
            }
        }
    }

    // Waits until all face photos are handled, then asks for the camera permission
    class LatchWaiter implements Runnable {
        /**
         * Holds the activity so that the waiter thread can reach its progress dialog and its empNo
         * field for as long as it waits.
         */
        private final OpenAccountActivity activity;
        private final CountDownLatch latch;
        private final String empNo;

        LatchWaiter(OpenAccountActivity activity, CountDownLatch latch, String empNo) {
            this.activity = activity;
            this.latch = latch;
            this.empNo = empNo;
        }

        @Override
        public void run() {
            // await blocks this background thread until the latch reaches zero. The permission
            // request then has to run on the UI thread, hence runOnUiThread.
            if (latch != null) {
                try {
                    latch.await();
                    activity.runOnUiThread(new UiPermissionTask(this));
                } catch (InterruptedException e) {
                    // An interrupt from abortFaceRegister lands here and dismisses the dialog
                    // shown by requestFaceRequired; this call runs on the waiter thread.
                    activity.faceProgressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the UI thread after the latch opens. It dismisses the progress dialog, copies the
     * waiter's number into the activity's empNo field and asks for the camera permission. empNo
     * must be set before the request, because onRequestPermissionsResult reads it to start the
     * face activity.
     */
    static class UiPermissionTask implements Runnable {
        private final LatchWaiter waiter;

        UiPermissionTask(LatchWaiter waiter) {
            this.waiter = waiter;
        }

        @Override
        public void run() {
            // 结束进度条显示
            waiter.activity.faceProgressDialog.dismiss();
            // 申请摄像头权限
            waiter.activity.empNo = waiter.empNo;
            // Code 767 is the one onRequestPermissionsResult checks; a result with any other code
            // is not handled by this activity.
            ActivityCompat.requestPermissions(waiter.activity, new String[]{Manifest.permission.CAMERA},
                    767);
        }
    }
}

/*
 * Holds endpoint constants and URL templates for the app's backend services. The instance fields
 * are built when a UrlUtil is created, so COMMON_PARAM encrypts whatever employee number
 * DallasPreference holds at that moment. The templates carry %s placeholders to be filled with
 * String.format.
 */
package com.zentaria.dallas_core.util;

import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.storage.DallasPreference;

public class UrlUtil {


    public static final String LICENSE_URL = "http://files.service.example:8006/lpr";
    private static final String strAPPID = "YOUR_APP_ID";
    private static final String strSys = "2";
    private static final String strUserID = "YOUR_SERVICE_USER";
    private static final String strP = "YOUR_SERVICE_KEY";
    private static final String im = "IM";

    public static final String DDPUSH_URL = "203.0.113.10";
    public static final int DDPUSH_SERVER_PORT = 9966;

    public static final String roleId="30567";

    /**
     * 公共post访问URL
     */
    public static final String CommonURLPost = "http://api.gateway.example/api/gateway/v2/request";


    public String UploadImg = "http://files.service.example:8007/api/upload_pic";

    public  String CUSTOM_SERVICE_UPLOAD_IMAGE = CommonURLPost+"/AppFrame/APPAccountAPI/UploadImg.ashx";

    /**
     * This must stay above feedBack and SUSPEND_MORE_S, because instance fields initialise in
     * textual order and a later position would put the text null into those templates.
     */
    public  String COMMON_PARAM = "s1=" + strSys + "&s2=" + strUserID + "&s3=" + strP + "&Parms=" + AES256Cipher.AES_Encode_Default_Key(DallasPreference.getEmpNo());

    /**
     * Takes seven format arguments, which fill s4 through s10 in order.
     */
    public  String feedBack = CommonURLPost + "/" + im + "?" + COMMON_PARAM + "&s4=%s&" + "s5=%s&s6=%s&s7=%s&s8=%s&s9=%s&s10=%s";

    /**
     * Takes four format arguments, for s5, s7, s8 and s9; s4 and s6 are fixed.
     */
    public  String SUSPEND_MORE_S = CommonURLPost + "/AppFrame/AppFrameV2.svc/GRML2?" + COMMON_PARAM
            + "&s4=" + strAPPID + "&s5=%s&s6=Android&s7=%s&s8=%s&s9=%s";

    /**
     * Takes the role first, then the user number.
     */
    public  String userImg = "http://portal.service.example/webpage/common/getuserphotoEncrypt.ashx?role=%s&userno=%s";

    public  String userImgNew = "http://portal.service.example/webpage/common/GetFactoryPhotoEncrypt.ashx?UserNo=%s";
}

/*
 * Collects the URL, parameters, body, files, images and callbacks for one request through chained
 * setters, then build() hands them to a RestClient. Encryption is on unless isEncryption(false) is
 * called. In that case build() ignores any raw body and uses the one made by encryptionParams().
 * That body puts the parameters into a JSON object, AES-encodes it into field "s", and adds "o",
 * "u" and an optional image field "d". Because that path empties the parameter map, a second
 * build() on the same encrypted builder encodes an empty parameter object.
 */
package com.zentaria.dallas_core.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.IRequest;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.img.ImageUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RestClient建造者模式，将创建变为灵活的组合调用
 */

public final class RestClientBuilder {

    /**
     * PARAMS belongs to this builder (requests are also built on background threads, so a map
     * shared by every builder mixed the parameters of two requests built at once).
     */
    private final WeakHashMap<String,Object> PARAMS = new WeakHashMap<>();    //服务器参数
    private String mUrl = null;
    /**
     * Codes for the separator field: DEFAULT joins several images with "|" and SEMICOLON with ";".
     * Any other value adds no images from the path list.
     */
    public static int DEFAULT = 101;
    public static int SEMICOLON = 102;

    private IRequest mIRequest = null;  //网络请求
    private ISuccess mISuccess = null;  //网络请求成功
    private ISuccessByte mISuccessByte = null;
    private IFailure mIFailure = null;  //网络请求失败
    private IError mIError = null;  //网络请求错误
    private RequestBody mBody = null;   //进行POST的BODY

    private Context mContext = null;    //上下文

    private File mFile = null;  //本地文件
    private String mDownloadDir = null;  //下载文件
    private String mExtension = null;
    private String mName = null;
    /**
     * Local image file paths, each decoded with BitmapFactory and encoded by ImageUtil into field
     * "d". This happens on the encrypted path only.
     */
    private List<String> bitmap = null;
    private String token = null;

    /**
     * Defaults to true, so build() sends the encrypted JSON body and ignores any body set by raw()
     * until isEncryption(false) is called.
     */
    private boolean isEncryption = true;
    private Bitmap bitmapRaw = null;
    private String imgBase64 = null;
    /**
     * Chooses the joiner for the bitmap path list; only the two-argument bitmap() changes it.
     */
    private int separator = DEFAULT;

    //apiID
    private String mapiId = null;

    //AESKey
    private String mAeskey = null;

    /**
     * Package-private, so builders can only be created from inside this package.
     */
    RestClientBuilder() {
    }

    public final RestClientBuilder bitmap(List<String> bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public final RestClientBuilder bitmap(List<String> bitmap,int separator) {
        this.bitmap = bitmap;
        this.separator = separator;
        return this;
    }

    public final RestClientBuilder bitmapRaw(Bitmap bitmap) {
        this.bitmapRaw = bitmap;
        return this;
    }

    public final RestClientBuilder img(String imgBase64) {
        this.imgBase64 = imgBase64;
        return this;
    }

    public final RestClientBuilder url(String url) {
        this.mUrl = url;
        return this;
    }

    /**
     * Copies every entry in; a key that is already present is overwritten by the new value.
     */
    public final RestClientBuilder params(WeakHashMap<String, Object> params) {
        PARAMS.putAll(params);
        return this;
    }

    /**
     * Packs all entries into one form-style string stored under "inputString". In each value, "="
     * becomes %3D and "&" becomes %26 so the pairs stay separable. Pairs are joined with "&" and
     * the trailing "&" is cut. Example: {a:"x=1", b:"y"} gives "a=x%3D1&b=y", with pair order
     * following the map's iteration. An empty map makes substring(0, -1) throw
     * StringIndexOutOfBoundsException, and a null value throws NullPointerException.
     */
    public final RestClientBuilder paramsIWX(WeakHashMap<String, String> params) {
        StringBuffer sb = new StringBuffer("");
        for (Map.Entry<String,String> param : params.entrySet()) {
            String value = param.getValue().replaceAll("=","%3D").replaceAll("&","%26");
            sb.append(param.getKey()).append("=").append(value).append("&");
        }
        PARAMS.put("inputString",sb.toString().substring(0,sb.length()-1));
        return this;
    }

    public final RestClientBuilder params(String key, Object value) {
        PARAMS.put(key, value);
        return this;
    }

    public final RestClientBuilder file(File file) {
        this.mFile = file;
        return this;
    }

    public final RestClientBuilder file(String file) {
        this.mFile = new File(file);
        return this;
    }

    public final RestClientBuilder name(String name) {
        this.mName = name;
        return this;
    }

    public final RestClientBuilder dir(String dir) {
        this.mDownloadDir = dir;
        return this;
    }

    /**
     * With a key set, both the parameter cipher text "s" and the "o" field are produced with it
     * instead of the default key.
     */
    public final RestClientBuilder aesKey(String aeskey){
        this.mAeskey = aeskey;
        return this;
    }

    public final RestClientBuilder extension(String extension) {
        this.mExtension = extension;
        return this;
    }

    /**
     * The body set here is sent only when encryption is off; with encryption on, build() passes
     * encryptionParams() instead.
     */
    public final RestClientBuilder raw(String raw) {
        this.mBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), raw);
        return this;
    }

    /**
     * Same as raw(String) but with a caller-given media type string, parsed by OkHttp's
     * MediaType.parse.
     */
    public final RestClientBuilder raw(String type, String raw) {
        this.mBody = RequestBody.create(MediaType.parse(type), raw);
        return this;
    }

    public final RestClientBuilder apiid(String apiid) {
        this.mapiId = apiid;
        return this;
    }

    public final RestClientBuilder isEncryption(boolean isEncryption) {
        this.isEncryption = isEncryption;
        return this;
    }

    public final RestClientBuilder onRequest(IRequest iRequest) {
        this.mIRequest = iRequest;
        return this;
    }

    public final RestClientBuilder success(ISuccess iSuccess) {
        this.mISuccess = iSuccess;
        return this;
    }

    public final RestClientBuilder successByte(ISuccessByte iSuccessByte) {
        this.mISuccessByte = iSuccessByte;
        return this;
    }

    public final RestClientBuilder failure(IFailure iFailure) {
        this.mIFailure = iFailure;
        return this;
    }

    public final RestClientBuilder error(IError iError) {
        this.mIError = iError;
        return this;
    }

    /**
     * params 加密处理
     */
    private RequestBody encryptionParams(){
        // Collects the parameters into one JSON object; an entry that JSON rejects is only
        // logged and left out.
        JSONObject jObject = new JSONObject();
        JSONObject jsonRequest = new JSONObject();
        for (Map.Entry<String,Object> map : PARAMS.entrySet()) {
            try {
                jObject.put(map.getKey(),map.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Encodes the whole parameter object as JSON text, using the default-key method when
        // aesKey() was never called.
        String param = null;
        if (mAeskey == null)
            param = AES256Cipher.AES_Encode_Default_Key(jObject.toString());
        else
            param = AES256Cipher.AES_Encode(jObject.toString(),mAeskey);

        try {
            jsonRequest.put("s",param);
            // Follows the same key choice as "s" above.
            jsonRequest.put("o", mAeskey == null ? AppUtil.getOByAES() : AppUtil.getOByAES(mAeskey));
            jsonRequest.put("u","");
            // Every image source writes "d", so the last one present wins: the bitmap path list
            // beats bitmapRaw, which beats imgBase64.
            if (imgBase64 != null){
                jsonRequest.put("d",imgBase64);
            }
            if (bitmapRaw != null){
                jsonRequest.put("d",ImageUtil.enCodeBase64BitmapByJPEG(bitmapRaw));
            }
            // Example with DEFAULT and paths [p1, p2]: "d" becomes enc(p1) + "|" + enc(p2), and
            // the last element gets no trailing separator. A null or empty list leaves "d" as set
            // above.
            if (separator == DEFAULT){
                if (bitmap != null && bitmap.size() > 0){
                    String bitmapJson = "";
                    for (int i=0; i<bitmap.size(); i++){
                        if (i == bitmap.size()-1){
                            bitmapJson += ImageUtil.enCodeBase64BitmapByJPEG(BitmapFactory.decodeFile(bitmap.get(i)));
                        }else {
                            bitmapJson += ImageUtil.enCodeBase64BitmapByJPEG(BitmapFactory.decodeFile(bitmap.get(i))) + "|";
                        }
                    }
                    jsonRequest.put("d",bitmapJson);
                }
            }else if (separator == SEMICOLON){
                if (bitmap != null && bitmap.size() > 0){
                    String bitmapJson = "";
                    for (int i=0; i<bitmap.size(); i++){
                        if (i == bitmap.size()-1){
                            bitmapJson += ImageUtil.enCodeBase64BitmapByJPEG(BitmapFactory.decodeFile(bitmap.get(i)));
                        }else {
                            bitmapJson += ImageUtil.enCodeBase64BitmapByJPEG(BitmapFactory.decodeFile(bitmap.get(i))) + ";";
                        }
                    }
                    jsonRequest.put("d",bitmapJson);
                }
            }
        } catch (JSONException e) {
            // A JSON failure is only logged; the body is still built from whichever fields were
            // put before it.
            e.printStackTrace();
        }
        // build() passes the same map object to RestClient, so on the encrypted path it reaches
        // the client already empty.
        PARAMS.clear();
        return RequestBody.create(MediaType.parse("application/json;"+"charset=UTF-8"), jsonRequest.toString());
    }

    /**
     * 获取gateway地址，未设置时使用默认地址
     * @return String BASE_URL网址
     */
    private String getmUrl(){
        // Any non-null value from url() is used exactly as given; otherwise the fixed gateway
        // address below is returned.
        if (mUrl != null)
            return mUrl;

            return "http://gateway.example/api/gateway/v2/request";
    }

    /**
     * 建造者模式设计
     * @return RestClient
     */
    public final RestClient build() {
        // The two branches pass the same arguments except the body. It is either the encrypted
        // JSON from encryptionParams() or the raw() body, which stays null if raw() was never
        // called.
        if (isEncryption){
            return new RestClient(getmUrl(),PARAMS,mDownloadDir
                    ,mExtension,mName,mIRequest,mISuccess,mISuccessByte,mIFailure,mIError,encryptionParams(),mFile, mContext,mapiId);
        }else {
            return new RestClient(getmUrl(),PARAMS,mDownloadDir
                    ,mExtension,mName,mIRequest,mISuccess,mISuccessByte,mIFailure,mIError,mBody,mFile, mContext,mapiId);
        }
    }

}

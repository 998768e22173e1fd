/*
 * Enumerates the request kinds a caller can pick; the constants carry no fields or behavior.
 */
package com.zentaria.dallas_core.net;

public enum HttpMethod {
    GET,
    POST,
    POST_ZZJDC,
    POST_RAW,
    POST_MODULE,
    POST_MODULE_FORM,
    PUT,
    PUT_RAW,
    DELETE,
    UPLOAD,
    GETBYTE,
    GETBYTETEST,
    POST_MODULE_ZXT,
    POST_MODULE_LINPHONE_MSG,
    POST_MODULE_BEAUTIFY,
    POST_MODULE_SUMMARY,

}

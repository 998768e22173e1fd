package com.zentaria.dallas_mo.message.qrcode;

import com.zentaria.dallas_mo.main.GeneralScanFrg;

/**
 * 扫一扫 of the messaging screens (Me tab, add contacts): the app's general scanner — app codes
 * ("dls:") are checked with the server, web links open in the web view, other text is shown.
 */
public class MsgScanFragment extends GeneralScanFrg {
}

package app.ui;

import com.zentaria.dallas_mo.main.OwnBusinessCardFrg;

/**
 * "My card" with the user's QR code (the app.ui name of dallas_mo.main.OwnBusinessCardFrg).
 */
public class BusinessCardFragment extends OwnBusinessCardFrg {
}

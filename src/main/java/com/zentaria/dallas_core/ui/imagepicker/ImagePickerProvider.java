/*
 * Subclasses FileProvider unchanged, so the picker can register a distinct provider class.
 */
package com.zentaria.dallas_core.ui.imagepicker;

import androidx.core.content.FileProvider;

public class ImagePickerProvider extends FileProvider {
}

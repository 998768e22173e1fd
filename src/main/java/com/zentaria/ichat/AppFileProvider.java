/*
 * Declares an empty FileProvider subclass that adds no behavior of its own.
 */
package com.zentaria.ichat;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {
}

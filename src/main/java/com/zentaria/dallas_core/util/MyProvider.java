/*
 * Subclasses FileProvider without changes, inheriting all of its content-URI file sharing.
 */
package com.zentaria.dallas_core.util;

import androidx.core.content.FileProvider;

public class MyProvider extends FileProvider {
}

/*
 * Subclasses FileProvider without changes, giving the app its own provider class.
 */
package com.briratra.view.utils;

import androidx.core.content.FileProvider;

public class MofixFileProvider extends FileProvider {
}

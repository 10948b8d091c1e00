/*
 * Subclasses the support FileProvider unchanged, so all behavior comes from FileProvider.
 */
package eltelor.android.view.provider;

import android.support.v4.content.FileProvider;

public class MyProvider extends FileProvider
{
}

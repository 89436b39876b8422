/*
 * Callback that returns true once it has handled an activity result.
 */
package de.telvitix.base.android.utils.common;

import android.content.Intent;

public interface IActivityResultHandler {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}

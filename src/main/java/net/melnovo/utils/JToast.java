/*
 * Shows a short toast with the given text in the given context.
 */
package net.melnovo.utils;

import android.content.Context;
import android.widget.Toast;

public class JToast {

	/** A short toast. */
	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}

/* Stand-in for the Fabric crash-reporting SDK, which no registry here serves: it reports nothing. */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Ignores the context and kits and starts nothing, unlike Fabric.with.
 */
public class Fabric {

	public static Fabric with(Context context, Object... kits) {
		return new Fabric();
	}
}

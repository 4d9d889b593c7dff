// Stand-in for the support multidex library: on this host every class is on one class path, so
// install does nothing.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	/**
	 * The real library loads secondary dex files here on older Android versions.
	 */
	public static void install(Context context) {
	}
}

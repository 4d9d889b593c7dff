/*
 * Loads one bundled font from the app assets once and keeps the Typeface in a static synchronized
 * table keyed by the asset path. On a load failure it returns null and caches nothing, so the next
 * call tries again.
 */
package com.garlalin.tool;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCustom
{
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
	private static String assetPath = "fonts/fzltxhjw.ttf";

	public static Typeface setFont(final Context c)
	{
		if (!cache.containsKey(assetPath))
		{
			Typeface tf =null;

			try
			{
				tf = Typeface.createFromAsset(c.getAssets(), assetPath);

				cache.put(assetPath, tf);
			} catch (final Exception e)
			{
				// tf is still null here, since put only runs after createFromAsset returns.
				return tf;
			}
		}

		return cache.get(assetPath);
	}

}

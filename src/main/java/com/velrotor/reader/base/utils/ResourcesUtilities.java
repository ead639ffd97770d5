package com.velrotor.reader.base.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ResourcesUtilities {

	public static final String TAG = ResourcesUtilities.class.getSimpleName();

	private ResourcesUtilities() {
		// Do nothing
	}

	/**
	 * Drops the alpha byte of an ARGB int: 0xFF336699 formats as "ff336699" and returns "#336699".
	 * Always eight digits, so a small or zero alpha drops just the alpha byte.
	 */
	public static String toHexColor(final int color) {
		final String rgb = String.format("%08x", color);
		if (rgb.length() == 6) {
			return "#" + rgb;
		} else {
			return "#" + rgb.substring(2);
		}
	}

	/**
	 * True only when the asset could be opened; the stream is closed straight away.
	 */
	public static boolean resourceExists(final String resource) {
		final InputStream inputStream = openAssetStream(resource);
		Utils.closeQuietly(inputStream);
		return inputStream != null;
	}

	public static int cachedActionBarSize = 0;

	/**
	 * @return The height of an Actionbar in pixels
	 */
	public static int getActionBarSize() {
		// 0 means not yet computed, so a theme that resolves the size to 0 is queried again on
		// every call.
		if (cachedActionBarSize == 0) {
			final TypedArray styledAttributes = ContextHolder.getInstance().context.getTheme().obtainStyledAttributes(
					new int[]{
							android.R.attr.actionBarSize
					});
			cachedActionBarSize = (int) styledAttributes.getDimension(0, 0);
			// A TypedArray must be recycled after use.
			styledAttributes.recycle();
		}
		return cachedActionBarSize;
	}

	/**
	 * Opens an asset whose path follows the asset prefix of the given resource url.
	 *
	 * @param resource The asset to open
	 * @return A stream of the asset, or null if it could not be opened
	 */
	public static InputStream openAssetStream(final String resource) {
		InputStream inputStream = null;
		try {
			final String prefix = ContextHolder.getInstance().appResources.getString(R.string.d);
			// If url starts with the prefix then remove the prefix and url parameters
			if (resource != null && resource.startsWith(prefix)) {
				// Example: the prefix followed by "img/a.png?v=2" opens "img/a.png". Without a '?'
				// the whole rest is used. A null or non-prefixed resource, or a missing asset,
				// gives null.
				final int queryStartPosition = resource.indexOf("?");
				inputStream = ContextHolder.getInstance().appResources.getAssets().open(
						resource.substring(prefix.length(), queryStartPosition > 0 ? queryStartPosition : resource.length()));
			}
		} catch (final FileNotFoundException e) {
			// NOOP
		} catch (final IOException e) {
			L.error(TAG, e.getMessage(), e);
		}
		return inputStream;
	}

	public static String getStringOrDefault(int resId) {
		final Resources res = ContextHolder.getInstance().context.getResources();
		try {
			return res.getString(resId);
		} catch (Resources.NotFoundException e) {
			return res.getString(R.string.J);
		}
	}

	public static String getAppString(int resId) {
		AppResources appResources = ContextHolder.getInstance().getAppResources();
		return appResources.getStringOrDefault(resId, appResources.getString(R.string.K));
	}
}

/*
 * Keeps the device model and Android release string read from Build.
 */
package com.prisadex.advertising;

import android.os.Build;

final class Platform {
	static final String ANDROID_DEVICE = Build.MODEL;
	static final String ANDROID_VERSION = Build.VERSION.RELEASE;

	private Platform() {
	}
}

/*
 * Extends Robolectric's Android setup by one step: after the default configuration is built, the
 * org.apache.http package is kept out of sandbox acquisition.
 */
package com.lk.oversea;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/** Lets the sandbox take httpclient's org.apache.http classes instead of android-all's old ones. */
public class HttpClientConfigurer extends AndroidConfigurer {

	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		// This runs after super, so it adds to the default rules; the trailing dot keeps the
		// prefix to that package and its subpackages.
		builder.doNotAcquirePackage("org.apache.http.");
	}
}

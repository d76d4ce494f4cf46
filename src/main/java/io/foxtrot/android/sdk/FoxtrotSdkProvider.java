/*
 * Lets callers get the FoxtrotSDK from whatever component implements it.
 */
package io.foxtrot.android.sdk;

import javax.inject.Singleton;

@Singleton
public interface FoxtrotSdkProvider {
	FoxtrotSDK getSdk();
}

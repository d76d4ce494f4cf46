/*
 * One-method test of whether a given ClientConfig matches.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.ClientConfig;

public interface RequestMatcher {
    boolean matches(ClientConfig clientConfig);
}

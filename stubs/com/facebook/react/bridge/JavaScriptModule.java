// Stand-in for React Native's JavaScriptModule: an interface whose calls go to the JavaScript
// side under the interface's simple name (see ReactContext.getJSModule).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}

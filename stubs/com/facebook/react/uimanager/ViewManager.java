// Stand-in for React Native's ViewManager: the type of the view managers that a package hands to
// the host. The app registers none, so nothing here draws.
package com.facebook.react.uimanager;

/**
 * Not generic and without members, unlike React Native's ViewManager.
 */
public abstract class ViewManager {
}

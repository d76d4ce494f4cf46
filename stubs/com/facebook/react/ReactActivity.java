// Stand-in for React Native's ReactActivity: on create it starts the React instance of the
// app's ReactNativeHost with the component that getMainComponentName names.
package com.facebook.react;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import javax.annotation.Nullable;

public class ReactActivity extends AppCompatActivity {

    /** The component registered on the JavaScript side (AppRegistry); null starts none. */
    @Nullable
    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String componentName = getMainComponentName();
        if (componentName != null) {
            // Shows no view here; React Native mounts the component in a ReactRootView set as
            // content.
            getReactNativeHost().getReactInstanceManager().startReactApplication(componentName);
        }
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }
}

// Stand-in for React Native's ReactContext (React Native's runtime does not run on a JVM): the
// Android context of the React instance, holding its native modules and forwarding calls of
// JavaScript modules to whoever plays the JavaScript side (setJavaScriptSide).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ReactContext extends ContextWrapper {
    private static final String TAG = "ReactContext";

    /** Receives the calls that Java makes on JavaScript modules. */
    public interface JavaScriptSide {
        void callFunction(String module, String method, Object[] arguments);
    }

    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private volatile JavaScriptSide javaScriptSide;

    public ReactContext(Context base) {
        super(base);
    }

    /** Registers the modules the packages made, by name; a later module of the same name wins. */
    public synchronized void initializeWithModules(Collection<NativeModule> modules) {
        for (NativeModule module : modules) {
            // A duplicate name quietly replaces the earlier module here, while React Native throws
            // unless the new module may override the existing one.
            nativeModules.put(module.getName(), module);
        }
    }

    @Nullable
    public synchronized NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }

    public void setJavaScriptSide(@Nullable JavaScriptSide javaScriptSide) {
        this.javaScriptSide = javaScriptSide;
    }

    /**
     * A proxy of the JavaScript module: each call goes to the JavaScript side as
     * (interface simple name, method name, arguments). With no JavaScript side attached the call
     * is dropped, as nothing listens.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        Object proxy = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (self, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    JavaScriptSide side = javaScriptSide;
                    if (side == null) {
                        Log.w(TAG, "No JavaScript side: dropped " + jsInterface.getSimpleName() + "." + method.getName());
                    } else {
                        side.callFunction(jsInterface.getSimpleName(), method.getName(), args == null ? new Object[0] : args);
                    }
                    return null;
                });
        return jsInterface.cast(proxy);
    }
}

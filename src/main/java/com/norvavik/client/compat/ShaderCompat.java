package com.norvavik.client.compat;

import java.lang.reflect.Method;

/**
 * Asks Iris, when it is installed, whether a shader pack is in use. Reflection keeps Iris an
 * optional dependency.
 */
public final class ShaderCompat {
    private ShaderCompat() {}

    /** IrisApi.getInstance() and its isShaderPackInUse, resolved once; both null without Iris. */
    private static Object irisApi;
    private static Method isShaderPackInUse;

    static {
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            irisApi = api.getMethod("getInstance").invoke(null);
            isShaderPackInUse = api.getMethod("isShaderPackInUse");
        } catch (ReflectiveOperationException | LinkageError e) {
            irisApi = null;
        }
    }

    public static boolean isShaderPackInUse() {
        if (irisApi == null || isShaderPackInUse == null) {
            return false;
        }
        try {
            return (boolean) isShaderPackInUse.invoke(irisApi);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}

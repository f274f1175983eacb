package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Test-side stand-in for the device's EGL, which has no native side under Robolectric: it reports
 * one config and succeeds at every call, so AndroidGraphics can set up its surface.
 */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (method.getName().equals("eglChooseConfig")) {
                    if (args[2] != null) ((EGLConfig[]) args[2])[0] = new EGLConfig() {
                    };
                    ((int[]) args[4])[0] = 1;
                }
                if (method.getName().equals("eglGetConfigAttrib")) ((int[]) args[3])[0] = 8;
                if (type == boolean.class) return true;
                if (type == int.class) return 0;
                if (type == EGLDisplay.class) return new EGLDisplay() {
                };
                if (type == EGLContext.class) return new EGLContext() {
                    @Override
                    public GL getGL() {
                        return null;
                    }
                };
                if (type == EGLSurface.class) return new EGLSurface() {
                };
                return null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}

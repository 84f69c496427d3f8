/*
 * Sets the transparency of a drawable inside RemoteViews by calling the RemoteViews
 * setDrawableParameters method through reflection. The method is looked up once, under a class
 * lock, and cached. If the lookup or a call fails, the error is logged and the view is left
 * unchanged.
 */
package org.belbevio.WifiManager;

import android.graphics.PorterDuff;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.reflect.Method;

public class RemoteViewsAlpha {
	
    private static String TAG = "AlphaHack";

    private static boolean initialized = false;
    private static Method setDrawableParametersMethod = null;

    public static void setAlpha(RemoteViews views, int id, int alpha) {
        // Values above 240 count as fully opaque, and opaque needs no call, so 250 for example
        // does nothing.
        if (alpha > 240)
            alpha = 255;
        
        if (alpha < 255) {
            synchronized (TetherWidgetProvider.class) {
                if (!initialized) {
                    // The flag is set before the lookup, so a failed lookup is not retried and the
                    // method field stays null.
                    initialized = true;
                    try {
                        setDrawableParametersMethod = RemoteViews.class
                            .getDeclaredMethod("setDrawableParameters",
                                new Class[] { Integer.TYPE, Boolean.TYPE, Integer.TYPE, Integer.TYPE, PorterDuff.Mode.class, Integer.TYPE }
                        );
                        Log.i(TAG, "RemoteViews alpha");
                    }
                    catch(Exception ex) {
                        Log.e(TAG, "getDeclaredMethod", ex);
                    }
                }
            }
            if (setDrawableParametersMethod != null) {
                try {
                    setDrawableParametersMethod.invoke(views,
                            new Object[] { id, true, alpha, -1, null, -1 }
                    );
                }
                catch (Exception ex) {
                    Log.e(TAG, "Method.invoke", ex);
                }
            }
        }
    }

}

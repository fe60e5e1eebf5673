/*
 * Hook for code that runs with the Android Application once it is created.
 */
package com.ixderia.thirdparty.application;

import android.app.Application;

public interface IApplication {
    public void onCreate(Application app);
}

/*
 * Contract for a splash step that moves on to the main screen, with a constant SPLASHTIME of 1000.
 */
package com.rallerel.mg.sdk.itf;

public interface IMGSplashET {
    int SPLASHTIME=1000;
    void splashToMain();
}

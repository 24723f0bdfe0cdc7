package com.rallerel.mg.sdk.itf;

public interface IMGSplashET {
    /**
     * Interface fields are implicitly public static final, shared by every implementer.
     */
    int SPLASHTIME=1000;
    void splashToMain();
}

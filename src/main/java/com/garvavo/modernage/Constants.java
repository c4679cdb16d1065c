package com.garvavo.modernage;

public class Constants {

    /** Launch time of the app in milliseconds, set by SplashActivity when it starts. */
    public static long firstStartGame = System.currentTimeMillis();
}

package com.garvavo.modernage.helperClass;

/**
 * What the 3D battle screen needs to know of the battle it opens: the invasion, whether the
 * player attacks, and how many detachments each side starts with.
 */
public class DataSaveFor3DBattle {

    private static int invasionId;
    private static boolean isPlayerAttack;
    private static int count;

    public static int getInvasionId() {
        return invasionId;
    }

    public static void setInvasionId(int invasionId) {
        DataSaveFor3DBattle.invasionId = invasionId;
    }

    public static boolean isPlayerAttack() {
        return isPlayerAttack;
    }

    public static void setIsPlayerAttack(boolean isPlayerAttack) {
        DataSaveFor3DBattle.isPlayerAttack = isPlayerAttack;
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int count) {
        DataSaveFor3DBattle.count = count;
    }
}

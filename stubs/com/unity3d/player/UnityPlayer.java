// Stand-in for Unity's player, which no registry serves and which is not rebuilt here: it holds
// only what this library uses, the current activity and UnitySendMessage, and prints each message
// it is sent instead of delivering it to a GameObject.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(\"" + arg + "\")");
    }
}

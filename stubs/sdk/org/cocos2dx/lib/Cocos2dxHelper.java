/*
 * Stand-in for Cocos2d-x's helper: prints the engine's background notice.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void onEnterBackground() {
        System.out.println("[engine] enter background");
    }
}

/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.eldario;

public final class Manifest {
    public final static class permission {
        // C2Dメッセージ受信用のパーミッション
        public static final String C2D_MESSAGE = "com.eldario.permission.C2D_MESSAGE";
    }
}

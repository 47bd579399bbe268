/*
 * Holds one icon resource id in a blank static final field that the static block assigns, so it is
 * set when the class is first used rather than copied into callers.
 */
package com.cytavan.lib.screenrecorder;

public final class RecorderRes {
    public static final int recorderIconRes;

    static {
        recorderIconRes = 2131165374;
    }
}

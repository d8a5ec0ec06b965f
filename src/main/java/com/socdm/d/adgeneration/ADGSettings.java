/*
 * Holds one process-wide child-directed state that starts as UNSPECIFIED. setChildDirected moves
 * it to ENABLED or DISABLED, and nothing here moves it back, so isSetChildDirected stays true once
 * it is set.
 */
package com.socdm.d.adgeneration;

/**
 * Settings for every ad: whether ads are to be treated as directed to children.
 */
public class ADGSettings {
    public enum ChildDirectedState {
        ENABLED,
        DISABLED,
        UNSPECIFIED
    }

    private static ChildDirectedState childDirectedState = ChildDirectedState.UNSPECIFIED;

    public static void setChildDirected(boolean enabled) {
        childDirectedState = enabled ? ChildDirectedState.ENABLED : ChildDirectedState.DISABLED;
    }

    public static boolean isSetChildDirected() {
        return childDirectedState != ChildDirectedState.UNSPECIFIED;
    }

    public static ChildDirectedState getChildDirectedState() {
        return childDirectedState;
    }

    /**
     * Returns false for both DISABLED and UNSPECIFIED; callers that must tell these apart use
     * getChildDirectedState.
     */
    public static boolean isChildDirectedEnabled() {
        return childDirectedState == ChildDirectedState.ENABLED;
    }
}

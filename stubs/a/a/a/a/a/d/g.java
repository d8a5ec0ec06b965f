// Stand-in for the measurement SDK: why a view covering the ad is a friendly obstruction.
package a.a.a.a.a.d;

public enum g {
    VIDEO_CONTROLS,
    CLOSE_AD,
    OTHER
}

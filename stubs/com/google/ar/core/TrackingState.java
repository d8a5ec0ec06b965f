// Stand-in for Google ARCore (an AR device service that is not rebuilt here): whether the device's
// pose is known.
package com.google.ar.core;

/**
 * ARCore's enum also has STOPPED, which this stub lacks.
 */
public enum TrackingState {
    TRACKING,
    PAUSED
}

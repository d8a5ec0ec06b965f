// Stand-in for Google Sceneform (a 3D renderer that is not rebuilt here): lets an animator turn a
// node between rotations.
package com.google.ar.sceneform.math;

import android.animation.TypeEvaluator;

/** Spherical interpolation along the shorter arc between two rotations. */
public class QuaternionEvaluator implements TypeEvaluator<Quaternion> {

    @Override
    public Quaternion evaluate(float fraction, Quaternion start, Quaternion end) {
        float sign = 1f;
        double dot = start.x * end.x + start.y * end.y + start.z * end.z + start.w * end.w;
        if (dot < 0) {
            sign = -1f;
            dot = -dot;
        }
        double a = 1 - fraction;
        double b = fraction;
        if (dot < 0.9995) {
            double theta = Math.acos(dot);
            a = Math.sin(a * theta) / Math.sin(theta);
            b = Math.sin(b * theta) / Math.sin(theta);
        }
        b *= sign;
        return new Quaternion(
                (float) (a * start.x + b * end.x),
                (float) (a * start.y + b * end.y),
                (float) (a * start.z + b * end.z),
                (float) (a * start.w + b * end.w));
    }
}

// Stand-in for Google Sceneform (a 3D renderer that is not rebuilt here): a rotation quaternion.
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w;

    /** Normalized on construction, as in Sceneform. */
    public Quaternion(float x, float y, float z, float w) {
        float length = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        this.x = x / length;
        this.y = y / length;
        this.z = z / length;
        this.w = w / length;
    }

    /** Rotation of the given degrees about the axis, which need not be of unit length. */
    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        float length = (float) Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        double half = Math.toRadians(degrees) / 2;
        float sin = (float) Math.sin(half) / length;
        return new Quaternion(axis.x * sin, axis.y * sin, axis.z * sin, (float) Math.cos(half));
    }

    /** The Hamilton product a * b: b's rotation is applied first, then a's. */
    public static Quaternion multiply(Quaternion a, Quaternion b) {
        return new Quaternion(
                a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
                a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x,
                a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w,
                a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z);
    }

    /** Rotates v by q, that is q * v * conjugate(q). */
    public static Vector3 rotateVector(Quaternion q, Vector3 v) {
        // t = 2 * (q.xyz x v); v' = v + w * t + q.xyz x t
        float tx = 2 * (q.y * v.z - q.z * v.y);
        float ty = 2 * (q.z * v.x - q.x * v.z);
        float tz = 2 * (q.x * v.y - q.y * v.x);
        return new Vector3(
                v.x + q.w * tx + (q.y * tz - q.z * ty),
                v.y + q.w * ty + (q.z * tx - q.x * tz),
                v.z + q.w * tz + (q.x * ty - q.y * tx));
    }
}

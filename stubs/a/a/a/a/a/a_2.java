// Stand-in for the measurement SDK's entry point: whether the SDK has been activated.
package a.a.a.a.a;

public final class a_2 {
    private static boolean active;

    private a_2() {
    }

    /** Activates the SDK. */
    public static void b() {
        active = true;
    }

    /** Whether the SDK is active. */
    public static boolean a() {
        return active;
    }
}

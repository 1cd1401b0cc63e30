package core;

/** The null check that the program's deferred tasks make on what they are handed. */
public final class ObjectChecks {

    private ObjectChecks() {
    }

    /** Throws a NullPointerException when the object is missing. */
    public static void check(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }
}

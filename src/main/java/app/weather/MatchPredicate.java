/*
 * Predicate that tests arguments against a stored name: types 0 and 1 compare the name with a
 * String argument, and any other type passes the name and a ComponentName argument to
 * IntentSanitizer.Builder.m. The and, negate and or combinators take the same route for every type
 * and delegate to PredicateDefaults.
 */
package app.weather;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class MatchPredicate implements Predicate {

    public final int type;
    public final String name;

    public MatchPredicate(String name, int i) {
        this.type = i;
        this.name = name;
    }

    @Override
    public final Predicate and(Predicate other) {
        switch (this.type) {
            case 0:
                return PredicateDefaults.and(this, other);
            case 1:
                return PredicateDefaults.and(this, other);
            default:
                return PredicateDefaults.and(this, other);
        }
    }

    @Override
    public final Predicate negate() {
        switch (this.type) {
            case 0:
                return PredicateDefaults.negate(this);
            case 1:
                return PredicateDefaults.negate(this);
            default:
                return PredicateDefaults.negate(this);
        }
    }

    @Override
    public final Predicate or(Predicate other) {
        switch (this.type) {
            case 0:
                return PredicateDefaults.or(this, other);
            case 1:
                return PredicateDefaults.or(this, other);
            default:
                return PredicateDefaults.or(this, other);
        }
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.type) {
            case 0:
                // A non-String argument makes the cast throw ClassCastException; a null argument
                // gives false, since String.equals returns false for null.
                return this.name.equals((String) obj);
            case 1:
                return this.name.equals((String) obj);
            default:
                // The argument is cast to ComponentName, so callers must pass that type when type
                // is neither 0 nor 1.
                return IntentSanitizer.Builder.m(this.name, (ComponentName) obj);
        }
    }
}

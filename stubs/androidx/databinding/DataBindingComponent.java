// Stand-in for the androidx data-binding runtime, which the registry doesn't serve. The app has no
// instance binding adapters, so its component has nothing to provide.
package androidx.databinding;

public interface DataBindingComponent {
}

package android.databinding;

/**
 * The component the binding classes are handed. All binding adapters here are static, so it has
 * no getters.
 */
public interface DataBindingComponent {
}

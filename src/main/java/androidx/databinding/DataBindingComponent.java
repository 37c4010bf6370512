package androidx.databinding;

/**
 * Component of the bindings; empty, as no binding adapter of the modules needs an instance.
 */
public interface DataBindingComponent {
}

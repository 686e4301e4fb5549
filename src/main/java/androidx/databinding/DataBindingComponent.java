package androidx.databinding;

/**
 * Holder of binding adapters that need an instance. The layouts of this app use none, so it has
 * no members; the runtime library only names the type.
 */
public interface DataBindingComponent {
}

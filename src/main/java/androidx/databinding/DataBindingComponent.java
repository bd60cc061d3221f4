package androidx.databinding;

/**
 * What the data binding compiler generates for an app without binding adapters of its own: an
 * empty component interface, which the runtime library refers to but does not ship.
 */
public interface DataBindingComponent {
}

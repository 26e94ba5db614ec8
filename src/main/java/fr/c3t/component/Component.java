package fr.c3t.component;

/**
 * Marker interface of a component: an object whose life cycle may be managed
 * through {@link Initializable}, {@link Startable} and {@link Disposable}.
 */
public interface Component {
}

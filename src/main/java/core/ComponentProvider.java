package core;

/**
 * An Android component that owns an injection component, created on first use.
 */
public interface ComponentProvider {
    Object getComponent();
}

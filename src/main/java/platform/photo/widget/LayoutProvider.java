/*
 * Supplies the layout resource id that a list cell inflates when built.
 */
package platform.photo.widget;

public interface LayoutProvider {
    int getLayoutId();
}

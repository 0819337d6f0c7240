package platform.photo.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Lets list code get the bound element and the view that shows it without knowing the concrete
 * view class.
 */
public interface ListItem<T> {

    /**
     * Gets the element.
     *
     * @return The element.
     */
    @Nullable
    T get();

    /**
     * Sets the element.
     *
     * @param element The element.
     */
    void set(@NonNull T element);

    @NonNull
    View getView();
}

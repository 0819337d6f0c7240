/*
 * Base list cell that, when constructed, inflates its subclass's layout into itself, lets the
 * subclass find child views, and holds one bound item.
 */
package platform.photo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseListItemView<T> extends FrameLayout implements ListItem<T>, LayoutProvider {

    @Nullable
    protected T item;

    public BaseListItemView(Context context) {
        super(context);
        // Runs before subclass field initializers, so fields set in bindViews must not have
        // initializers.
        initView();
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        bindViews();
    }

    protected abstract void bindViews();

    @Nullable
    @Override
    public T get() {
        return item;
    }

    @Override
    public void set(@NonNull T t) {
        this.item = t;
    }
}

package platform.photo;

import platform.photo.widget.PhotoItemView;

/**
 * Album-wide settings; the photo cell view class that PhotoAdapter builds its rows from.
 */
public class AlbumConfig {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AlbumConfig instance = new AlbumConfig();

    // must be PhotoItemView or a subclass with a (Context) constructor
    private Class<? extends PhotoItemView> itemViewClass = PhotoItemView.class;

    public static AlbumConfig getInstance() {
        return instance;
    }

    /**
     * Only the class is stored here; its (Context) constructor is not checked.
     */
    public Class<? extends PhotoItemView> getItemViewClass() {
        return itemViewClass;
    }
}

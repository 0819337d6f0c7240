package platform.photo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the preview list and start index from the album grid to the preview screen, in memory.
 */
public class PreviewSession {

    /**
     * One shared instance: the grid writes the items and index, then the preview reads them.
     */
    private static final PreviewSession instance = new PreviewSession();

    private List<PreviewItem> items = new ArrayList<>();
    private int currentIndex = 0;

    public static PreviewSession getInstance() {
        return instance;
    }

    public List<PreviewItem> getItems() {
        return items;
    }

    public void setItems(List<PreviewItem> items) {
        // The list is stored by reference, so later changes to it show in the preview.
        this.items = items;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        // The index is not checked against the list size.
        this.currentIndex = currentIndex;
    }
}

// A small stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), written from this
// app's callers; not the library's code.
package com.chad.library.adapter.base.entity;

/**
 * An item that says which view type (layout) it is shown with.
 */
public interface MultiItemEntity {
    int getItemType();
}

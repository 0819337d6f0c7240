/*
 * A List of MediaInfo that forwards every List operation to innerList. It also keeps an optional
 * URL per position in a SparseArray. Only removeEntryAt keeps those URL keys in step with element
 * positions; the other add, remove and set calls change innerList alone. Object-typed lookups and
 * removals return false or -1 for anything that is not a MediaInfo, before innerList is touched.
 * The class implements Kotlin's mutable-list marker and checks non-null parameters with
 * Intrinsics.
 */
package com.alvilia.ubabe.lessondetail;

import android.util.SparseArray;

import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.CollectionToArray;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class MediaInfoList implements List<MediaInfo>, kotlin.jvm.internal.markers.KMutableList {

    /**
     * The list passed to the constructor is used as is. Changes made here are visible to whoever
     * else holds it.
     */
    private final List<MediaInfo> innerList;
    /**
     * URLs keyed by element position. Keys with no entry read back as null through getUrl.
     */
    private final SparseArray<String> urls;

    public MediaInfoList(@org.jetbrains.annotations.NotNull List<MediaInfo> innerList) {
        this.innerList = innerList;
        this.urls = new SparseArray<String>();
    }

    /**
     * When bit 1 of mask is set, a new empty ArrayList replaces the list argument; mask 0 keeps
     * the argument. The marker is not read.
     */
    public MediaInfoList(List list, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new ArrayList() : list);
    }

    public MediaInfoList() {
        // Passes mask 1, so the list starts as a new empty ArrayList.
        this(null, 1, null);
    }

    /**
     * The key is not checked against the list size, and keys do not move when elements are added.
     */
    public final void putUrl(int index, @org.jetbrains.annotations.NotNull String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        urls.put(index, url);
    }

    /**
     * The element is removed first, shifting later elements down; the URL kept for it goes too,
     * and the later URLs move down with their elements.
     */
    public final void removeEntryAt(int index) {
        // The element goes first. If innerList throws for a bad index, the URLs stay unchanged.
        remove(index);

        urls.delete(index);
        // SparseArray keeps keys sorted, and each moved key lands just below its old one, so every
        // entry is visited once. Example: {0:a, 1:x, 2:b} with index 1 deletes x, then moves b to
        // key 1, leaving {0:a, 1:b}.
        for (int i = 0; i < urls.size(); i++) {
            int key = urls.keyAt(i);
            if (key > index) {
                String url = urls.valueAt(i);
                urls.removeAt(i);
                urls.put(key - 1, url);
            }
        }
    }

    @org.jetbrains.annotations.Nullable
    public final String getUrl(int index) {
        return this.urls.get(index);
    }

    public boolean containsMedia(@org.jetbrains.annotations.NotNull MediaInfo element) {
        Intrinsics.checkParameterIsNotNull(element, "element");
        return innerList.contains(element);
    }

    public int indexOfMedia(@org.jetbrains.annotations.NotNull MediaInfo element) {
        Intrinsics.checkParameterIsNotNull(element, "element");
        return innerList.indexOf(element);
    }

    public int lastIndexOfMedia(@org.jetbrains.annotations.NotNull MediaInfo element) {
        Intrinsics.checkParameterIsNotNull(element, "element");
        return innerList.lastIndexOf(element);
    }

    public final boolean contains(Object element) {
        // A null or non-MediaInfo argument returns false without asking innerList. indexOf and
        // lastIndexOf below return -1 in the same case.
        return element instanceof MediaInfo ? containsMedia((MediaInfo) element) : false;
    }

    public final int indexOf(Object element) {
        return element instanceof MediaInfo ? indexOfMedia((MediaInfo) element) : -1;
    }

    public final int lastIndexOf(Object element) {
        return element instanceof MediaInfo ? lastIndexOfMedia((MediaInfo) element) : -1;
    }

    public boolean removeMedia(@org.jetbrains.annotations.NotNull MediaInfo element) {
        Intrinsics.checkParameterIsNotNull(element, "element");
        return innerList.remove(element);
    }

    @org.jetbrains.annotations.NotNull
    public MediaInfo removeMediaAt(int index) {
        return innerList.remove(index);
    }

    @org.jetbrains.annotations.NotNull
    public MediaInfo set(int index, @org.jetbrains.annotations.NotNull MediaInfo element) {
        Intrinsics.checkParameterIsNotNull(element, "element");
        return innerList.set(index, element);
    }

    @Override
    public boolean add(@org.jetbrains.annotations.NotNull MediaInfo element) {
        Intrinsics.checkParameterIsNotNull(element, "element");
        return innerList.add(element);
    }

    @org.jetbrains.annotations.NotNull
    public MediaInfo get(int index) {
        return innerList.get(index);
    }

    public int getSize() {
        return this.innerList.size();
    }

    /**
     * Like contains, any non-MediaInfo argument returns false. The URL keys are not shifted.
     */
    public final boolean remove(Object element) {
        return element instanceof MediaInfo ? removeMedia((MediaInfo) element) : false;
    }

    /**
     * Removes by position through removeMediaAt only. To shift the URL keys as well, call
     * removeEntryAt.
     */
    public final MediaInfo remove(int index) {
        return removeMediaAt(index);
    }

    @Override
    public final int size() {
        return getSize();
    }

    @org.jetbrains.annotations.NotNull
    public List<MediaInfo> subList(int fromIndex, int toIndex) {
        // The returned view writes straight through to innerList and bypasses urls.
        return innerList.subList(fromIndex, toIndex);
    }

    @Override
    public void add(int index, @org.jetbrains.annotations.NotNull MediaInfo element) {
        Intrinsics.checkParameterIsNotNull(element, "element");
        innerList.add(index, element);
    }

    @Override
    public boolean addAll(@org.jetbrains.annotations.NotNull Collection<? extends MediaInfo> elements) {
        Intrinsics.checkParameterIsNotNull(elements, "elements");
        return innerList.addAll(elements);
    }

    @Override
    public boolean addAll(int index, @org.jetbrains.annotations.NotNull Collection<? extends MediaInfo> elements) {
        Intrinsics.checkParameterIsNotNull(elements, "elements");
        return innerList.addAll(index, elements);
    }

    @Override
    public void clear() {
        innerList.clear();
    }

    @Override
    public boolean containsAll(@org.jetbrains.annotations.NotNull Collection<? extends Object> elements) {
        Intrinsics.checkParameterIsNotNull(elements, "elements");
        return innerList.containsAll(elements);
    }

    @Override
    public boolean isEmpty() {
        return innerList.isEmpty();
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Iterator<MediaInfo> iterator() {
        return innerList.iterator();
    }

    @Override
    public boolean removeAll(@org.jetbrains.annotations.NotNull Collection<? extends Object> elements) {
        Intrinsics.checkParameterIsNotNull(elements, "elements");
        return innerList.removeAll(elements);
    }

    @Override
    public boolean retainAll(@org.jetbrains.annotations.NotNull Collection<? extends Object> elements) {
        Intrinsics.checkParameterIsNotNull(elements, "elements");
        return innerList.retainAll(elements);
    }

    @Override
    public Object[] toArray() {
        // Builds the array with Kotlin's CollectionToArray helper, passing this list. The typed
        // overload below does the same with the caller's array.
        return CollectionToArray.toArray(this);
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return (T[]) CollectionToArray.toArray(this, array);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public ListIterator<MediaInfo> listIterator() {
        return innerList.listIterator();
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public ListIterator<MediaInfo> listIterator(int index) {
        return innerList.listIterator(index);
    }


}

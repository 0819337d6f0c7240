/*
 * Keeps an integer count in LiveData inside a ViewModel, so it outlives configuration changes. The
 * getter creates it on first call, holding no value yet.
 */
package com.alvilia.ubabe.core.mediapicker.feature.main.detail;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SelectionViewModel extends ViewModel {
    private MutableLiveData<Integer> selectedCount;

    public MutableLiveData<Integer> getSelectedCount() {
        if (this.selectedCount == null) {
            this.selectedCount = new MutableLiveData<>();
        }
        return this.selectedCount;
    }
}

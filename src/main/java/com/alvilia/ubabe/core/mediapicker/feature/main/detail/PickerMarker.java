/*
 * An empty interface; implementing it adds only a type.
 */
package com.alvilia.ubabe.core.mediapicker.feature.main.detail;

public interface PickerMarker {
}

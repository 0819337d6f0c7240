package com.alvilia.ubabe.core.result;

/**
 * Empty class with no members; nothing in this code creates or reads it.
 */
public class PickerResultStubB {
}

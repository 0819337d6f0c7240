/*
 * A final class whose only member is a private string constant, "type".
 */
package com.alvilia.ubabe.mine.fragment;

public final class FragmentArgs {

    private static final String TYPE_KEY = "type";

}

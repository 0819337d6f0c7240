package com.alvilia.ubabe.core.helper.registration;

import platform.http.callback.HttpCallback;

/**
 * Adds no members of its own; subclasses implement HttpCallback's methods for the parsed response
 * type T.
 */
public abstract class ApiCallback<T> extends HttpCallback<T> {

}

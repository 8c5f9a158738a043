/*
 * Unchecked exception that wraps another throwable as its cause, so it can be rethrown without
 * being declared.
 */
package com.valmevex.yuguolibrary.picture;

public class PictureException extends RuntimeException {
    public PictureException(Throwable throwable) {
        super(throwable);
    }
}

// A small working replacement of xUtils 2.x (com.lidroid.xutils), written for this app from its callers.
package com.lidroid.xutils.exception;

/** Thrown by DbUtils when a statement fails. */
public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}

package com.nornezo.sdk.models;

import java.io.Serializable;

/**
 * Base of the app's stored records. It holds no stored field of its own.
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
}

package com.neusoft.commpay.base.net.error;

/**
 * 网络请求失败的种类 (what ISCallback.onFailure reports)
 */
public enum NetErrorKind {
    /**
     * No answer: no connection, timeout, refused.
     */
    NETWORK,
    /**
     * The server answered with a non-2xx HTTP status.
     */
    HTTP,
    /**
     * The answer could not be read as the expected type.
     */
    CONVERSION,
    /**
     * Anything else.
     */
    UNEXPECTED
}

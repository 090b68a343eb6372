/*
 * Holds integer keys that tag request-result events.
 */
package com.quaratec.net.data;

public class ResultBusKey {
    public final static int KEY_TEMPLET_FINISH      = 1001;    // 请求完成

}

/*
 * Declares a private static map from string keys to Boolean flags, empty at startup.
 */
package com.quaratec.net.data;

import java.util.HashMap;

public class RequestExchange {
    private static HashMap<String, Boolean> requestChangeState = new HashMap<>();

}

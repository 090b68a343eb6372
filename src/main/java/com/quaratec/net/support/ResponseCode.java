/*
 * Keeps response codes as strings, so they are compared as text, not numbers.
 */
package com.quaratec.net.support;

/**
 * 描述：[特定错误代码常量]
 */

public class ResponseCode {

    public static final String SUCCESS = "200";
}

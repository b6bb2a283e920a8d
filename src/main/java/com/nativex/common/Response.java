package com.nativex.common;

/**
 * Base class of the server responses.
 */
public class Response {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.selririx.streamer;

public class ServerInterface {
}

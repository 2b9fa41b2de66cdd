/*
 * Declares an empty public class with no fields or methods.
 */
package com.belveren.fmlib;

public class MainActivity {
}

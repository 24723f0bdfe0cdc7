/*
 * Declares an empty class with no fields or methods.
 */
package com.rallerel.imgo.activity.utils;

public class ReturnCode {
}

package com.rallerel.imgo.activity.utils;

/**
 * Declares no members, so it provides no codes or behaviour.
 */
public class ReturnCode {
}

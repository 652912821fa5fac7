/*
 * Declares an empty class ChangeCity with no members.
 */
package com.caltevan.probuyticket.zh.define;

public class ChangeCity {
}

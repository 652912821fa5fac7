/*
 * Package-private enum with three outcomes: granted, denied and not found.
 */
package com.caltevan.probuyticket.zh.util.grant;

enum Permissions {
	GRANTED,
	DENIED,
	NOT_FOUND
}

/*
 * Declares an empty package-private abstract type with no members or behavior of its own.
 */
package com.nokia.sessioncache;

abstract class AbstractBase {
}

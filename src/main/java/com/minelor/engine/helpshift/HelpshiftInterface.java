/*
 * Declares an empty class with no fields or methods.
 */
package com.minelor.engine.helpshift;

public class HelpshiftInterface {
}

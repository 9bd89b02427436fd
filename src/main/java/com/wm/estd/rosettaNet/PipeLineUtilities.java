/*
 * Declares a utility class that has no fields or methods.
 */
package com.wm.estd.rosettaNet;

public class PipeLineUtilities {
}

/*
 * Adds no members; it only extends i_2, and IterableUtils extends it.
 */
package app.util;

import a7.i_2;

public class ListBase extends i_2 {
}

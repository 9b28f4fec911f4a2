/*
 * Wraps a color value held as an int.
 */
package theme

class ThemeColor(val color: Int)

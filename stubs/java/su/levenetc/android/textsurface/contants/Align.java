/*
 * Stand-in for the TextSurface library: where a text is placed on its surface.
 */
package su.levenetc.android.textsurface.contants;

public enum Align {
    /** Centred on the surface's centre. */
    SURFACE_CENTER,
    /** Below the anchor text, left edges aligned. */
    BOTTOM_OF,
    /** Right of the anchor text, bottom edges aligned. */
    RIGHT_OF
}

package edu.miridex.print;

/** How a cell is placed in its column. */
public enum Align
{
    /** Left aligned and padded to the column width. */
    LEFT,
    /** Written as it is. */
    NONE
}

package edu.miridex.print;

/** What a column does with a cell longer than its width. */
public enum Fit
{
    /** The cell is written whole and pushes the rest of the row right. */
    GROW,
    /** The text is wrapped within the width; continuation lines are indented. */
    WRAP_HARD,
    /** The cell is written whole on its own line; the row goes on under its column. */
    BREAK_LINE
}

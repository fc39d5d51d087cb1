package edu.miridex.print;

/** Layout of one column of a {@link PrintTable}. */
public class ColumnFormat
{
    /**
     * Characters reserved for the cell; the next column starts this far after this one's position,
     * unless GROW pushes it further.
     */
    final int width;
    /** Blanks written before the column. */
    final int spacing;
    final Fit fit;
    final Align align;
    /** Indent of continuation lines of a wrapped cell. */
    final int wrapIndent;

    public ColumnFormat(int width, int spacing, Fit fit, Align align)
    {
        this(width, spacing, fit, align, 0);
    }

    public ColumnFormat(int width, int spacing, Fit fit, Align align, int wrapIndent)
    {
        this.width = width;
        this.spacing = spacing;
        this.fit = fit;
        this.align = align;
        this.wrapIndent = wrapIndent;
    }
}

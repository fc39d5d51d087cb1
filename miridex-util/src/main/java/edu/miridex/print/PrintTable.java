/*
 * Lays rows of text out in fixed columns. print collects cell strings, and once a row has one cell
 * per column, printRow turns them into one or more output lines and writes them. Each column
 * starts its spacing past the end of the previous column. WRAP_HARD cells are split over several
 * lines by wrap, an overflowing BREAK_LINE cell moves later columns to the next line, and a GROW
 * cell moves them right. put pads each line with blanks up to a cell's position, so cells line up
 * even on lines that earlier columns left short.
 */
package edu.miridex.print;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints a table cell by cell: cells fill the columns left to right, and a row is written when
 * its last column is filled.
 */
public class PrintTable
{
    private PrintStream out;
    /**
     * The total width is used only for the rule written by hr.
     */
    private int width;
    private ColumnFormat[] columns;
    private List<String> row = new ArrayList<String>();

    public PrintTable(int width, ColumnFormat[] columns)
    {
        this(System.out, width, columns);
    }

    public PrintTable(PrintStream out, int width, ColumnFormat[] columns)
    {
        this.out = out;
        this.width = width;
        this.columns = columns;
    }

    /** Adds cells to the current row; a null cell is empty. */
    public void print(Object... cells)
    {
        for (Object cell : cells)
        {
            row.add(cell == null ? "" : cell.toString());
            // A row may be filled across several calls. A partly filled row waits in row and is
            // printed only once its last column gets a cell.
            if (row.size() == columns.length)
            {
                printRow();
                row.clear();
            }
        }
    }

    /** Writes a rule across the table. */
    public void hr()
    {
        out.println("-".repeat(width));
    }

    private void printRow()
    {
        List<StringBuilder> lines = new ArrayList<StringBuilder>();
        int line = 0;
        int start = 0;
        for (int i = 0; i < columns.length; i++)
        {
            ColumnFormat c = columns[i];
            String text = row.get(i);
            // For example, a first column with spacing 2 and width 10 starts at 2, and the next
            // column counts from 12.
            int pos = start + c.spacing;
            start = pos + c.width;
            if (c.fit == Fit.WRAP_HARD)
            {
                List<String> parts = wrap(text, c.width, c.wrapIndent);
                for (int k = 0; k < parts.size(); k++)
                {
                    // The first part sits at pos with the full width. Later parts are shifted by
                    // wrapIndent and padded to width - wrapIndent, so all of them end at the same
                    // column edge.
                    put(lines, line + k, k == 0 ? pos : pos + c.wrapIndent, parts.get(k), c,
                            k == 0 ? c.width : c.width - c.wrapIndent);
                }
            }
            else
            {
                StringBuilder sb = put(lines, line, pos, text, c, c.width);
                // An overflowing BREAK_LINE cell sends every later column of the row to the next
                // line, keeping their usual positions.
                if ((c.fit == Fit.BREAK_LINE) && (text.length() > c.width))
                {
                    line++;
                }
                else if (c.fit == Fit.GROW)
                {
                    // A cell longer than its width moves the base for later columns to the end of
                    // the line so far.
                    start = Math.max(start, sb.length());
                }
            }
        }
        for (StringBuilder sb : lines)
        {
            out.println(sb);
        }
    }

    /** Writes text into a line at a position, after blanks, padded when aligned left. */
    private static StringBuilder put(List<StringBuilder> lines, int line, int pos, String text,
            ColumnFormat c, int width)
    {
        // Lines are created on demand, so a wrapped cell can add lines that earlier columns never
        // wrote to.
        while (lines.size() <= line)
        {
            lines.add(new StringBuilder());
        }
        StringBuilder sb = lines.get(line);
        // Blanks are added only up to pos; if the line already reaches past it, the text follows
        // directly with no gap.
        sb.append(" ".repeat(Math.max(0, pos - sb.length())));
        sb.append(text);
        if (c.align == Align.LEFT)
        {
            // Padding to the width makes a short cell end at the column edge; an overflowing cell
            // gets no padding.
            sb.append(" ".repeat(Math.max(0, width - text.length())));
        }
        return sb;
    }

    /** Splits text into lines of at most width, continuation lines width - indent. */
    private static List<String> wrap(String text, int width, int indent)
    {
        List<String> parts = new ArrayList<String>();
        // The -1 limit keeps trailing empty strings, so text ending in a newline yields an empty
        // last line.
        for (String para : text.split("\n", -1))
        {
            String rest = para.trim();
            do
            {
                // Every line after the first in the whole list gets width - indent, never less
                // than 1, so each pass takes at least one character.
                int w = Math.max(1, parts.isEmpty() ? width : width - indent);
                if (rest.length() <= w)
                {
                    parts.add(rest);
                    break;
                }
                // The cut is at the last blank at or before w; with no usable blank the word is
                // cut hard at w. For example, "aaa bbbb" with w 5 gives "aaa", then "bbbb".
                int cut = rest.lastIndexOf(' ', w);
                if (cut <= 0)
                {
                    cut = w;
                }
                parts.add(rest.substring(0, cut));
                rest = rest.substring(cut).trim();
            }
            while (rest.length() > 0);
        }
        return parts;
    }
}

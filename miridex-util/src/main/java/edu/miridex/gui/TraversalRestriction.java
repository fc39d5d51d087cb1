package edu.miridex.gui;

/** Decides which nodes a {@link TreeList} may enter as folders. */
public interface TraversalRestriction
{
    /** True if the node may be opened as a folder. */
    boolean nodeIsTraversable(Object node);
}

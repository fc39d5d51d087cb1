package edu.miridex.gui;

import java.awt.Dimension;

import javax.swing.Box;

/**
 * Provides a vertical rubber band for springing
 * components within Box containers apart.
 */
public class VerticalGlue extends Box.Filler
{
   /**
    * Zero minimum and preferred size with unbounded height lets it take up only spare vertical
    * space.
    */
   public VerticalGlue()
   {
      super(
         new Dimension(0,0), new Dimension(0,0),
         new Dimension(0,Short.MAX_VALUE));
   }
}

/*
 * Tests the TreeList folder browser on its built-in sample tree, whose root holds Fruit first and
 * Primary Colors fourth. setUp builds a fresh control for each test and pulls its toolbar buttons,
 * combo box and list out of the component tree. The tests then click buttons, fire key events and
 * call the control's own methods. After each step they compare the selection path, which lists
 * every node from the root.
 */
package edu.miridex.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

/** The TreeList control on its sample tree, driven through its methods, keys and buttons. */
public class TreeListTest
{
    /**
     * Rebuilt before every test, so history and selection never carry over from one test to the
     * next.
     */
    private TreeList tl;
    private JButton back, forward, up, home;
    private JComboBox cbo;
    private JList list;

    @Before
    public void setUp()
    {
        // Asks AWT for headless mode, so the control can be built without a display.
        System.setProperty("java.awt.headless", "true");
        tl = new TreeList();
        List<Component> all = new ArrayList<Component>();
        collect(tl, all);
        List<JButton> buttons = new ArrayList<JButton>();
        for (Component c : all)
        {
            // Only buttons whose direct parent is a toolbar are counted, so any other button stays
            // out of the indexed list below.
            if (c instanceof JButton && c.getParent() instanceof javax.swing.JToolBar)
            {
                buttons.add((JButton) c);
            }
            // If several combo boxes or lists were nested, the last one met in the walk would be
            // kept.
            if (c instanceof JComboBox) cbo = (JComboBox) c;
            if (c instanceof JList) list = (JList) c;
        }
        // This relies on the toolbar holding back, forward, up and home in that order. With fewer
        // than four toolbar buttons the index lookups fail here.
        back = buttons.get(0);
        forward = buttons.get(1);
        up = buttons.get(2);
        home = buttons.get(3);
    }

    private static void collect(Container c, List<Component> all)
    {
        // The walk is depth-first with each parent before its children, so siblings keep the order
        // their container gives them.
        for (Component child : c.getComponents())
        {
            all.add(child);
            if (child instanceof Container) collect((Container) child, all);
        }
    }

    private String path()
    {
        return tl.getSelectionPath().toString();
    }

    private void press(int key)
    {
        // Calls the first key listener directly with a key-pressed event that has zero time and
        // modifiers, bypassing focus and the event queue.
        tl.getKeyListeners()[0].keyPressed(new KeyEvent(tl, KeyEvent.KEY_PRESSED, 0, 0, key,
                KeyEvent.CHAR_UNDEFINED));
    }

    private void enter(int index)
    {
        // Selects an entry in the current list, then acts on it the way Enter would, which enters
        // it if it is a folder.
        tl.setSelectedIndex(index);
        tl.advanceToSelectedItem();
    }

    private Object child(Object parent, String name)
    {
        // Linear search by display text. Returns the first child whose toString matches, or null
        // when none does.
        for (int i = 0; i < tl.getModel().getChildCount(parent); i++)
        {
            if (tl.getModel().getChild(parent, i).toString().equals(name))
                return tl.getModel().getChild(parent, i);
        }
        return null;
    }

    @Test
    public void showsTheRootsChildrenWithIconsAndRenderer()
    {
        assertEquals(4, tl.getCurrNodeChildCount());
        assertEquals("Fruit", list.getModel().getElementAt(0).toString());
        assertEquals("Primary Colors", list.getModel().getElementAt(3).toString());
        for (JButton b : new JButton[]{back, forward, up, home})
        {
            assertEquals(16, ((ImageIcon) b.getIcon()).getIconWidth());
        }
        // Both the list and the combo box are expected to reuse this tree renderer and pass the
        // leaf flag through: Fruit gives "<Fruit>" and Apple gives "<Apple leaf>".
        tl.setCellRenderer(new TreeCellRenderer()
        {
            public Component getTreeCellRendererComponent(JTree tree, Object value,
                    boolean selected, boolean expanded, boolean leaf, int row, boolean focus)
            {
                return new JLabel("<" + value + (leaf ? " leaf>" : ">"));
            }
        });
        Object fruit = list.getModel().getElementAt(0);
        assertEquals("<Fruit>", ((JLabel) list.getCellRenderer()
                .getListCellRendererComponent(list, fruit, 0, false, false)).getText());
        assertEquals("<Apple leaf>", ((JLabel) cbo.getRenderer().getListCellRendererComponent(
                list, child(fruit, "Apple"), 0, false, false)).getText());
    }

    @Test
    public void entersFoldersButNotLeavesOrRefusedNodes()
    {
        // Entering Fruit moves into it and selects its first child, Apple, so the path gains two
        // nodes.
        enter(0);
        assertEquals("[Root, Fruit, Apple]", path());
        assertEquals(3, tl.getCurrNodeChildCount());
        // Apple is a leaf, so acting on it again leaves the path unchanged.
        tl.advanceToSelectedItem();
        assertEquals("[Root, Fruit, Apple]", path());

        // From here on Sports can still be selected but cannot be entered.
        tl.setTraversalRestriction(new TraversalRestriction()
        {
            public boolean nodeIsTraversable(Object node)
            {
                return !node.toString().equals("Sports");
            }
        });
        up.doClick();
        enter(1);
        assertEquals("[Root, Sports]", path());
        enter(3);
        enter(1);
        assertEquals("[Root, Primary Colors, Subtractive, Cyan]", path());
        Object root = tl.getModel().getRoot();
        // A new path ending at the refused Sports node is ignored, and the selection stays on
        // Cyan.
        tl.addNewSelectionPath(new TreePath(new Object[]{root, child(root, "Sports")}));
        assertEquals("[Root, Primary Colors, Subtractive, Cyan]", path());
        back.doClick();
        assertEquals("[Root, Primary Colors, Additive]", path());
    }

    @Test
    public void historyBackForwardAndTheirEnds()
    {
        // With only the starting entry in history, back and forward both do nothing.
        back.doClick();
        forward.doClick();
        assertEquals("[Root]", path());
        enter(3);
        enter(1);
        assertEquals("[Root, Primary Colors, Subtractive, Cyan]", path());
        back.doClick();
        assertEquals("[Root, Primary Colors, Additive]", path());
        back.doClick();
        assertEquals("[Root, Fruit]", path());
        // Back at the oldest entry and forward at the newest each leave the path unchanged.
        back.doClick();
        assertEquals("[Root, Fruit]", path());
        forward.doClick();
        assertEquals("[Root, Primary Colors, Additive]", path());
        forward.doClick();
        assertEquals("[Root, Primary Colors, Subtractive, Cyan]", path());
        forward.doClick();
        assertEquals("[Root, Primary Colors, Subtractive, Cyan]", path());
    }

    @Test
    public void upHomeKeysAndComboBoxNavigate()
    {
        Object colors = child(tl.getModel().getRoot(), "Primary Colors");
        tl.setHomePath(new TreePath(new Object[]{tl.getModel().getRoot(), colors}));
        // Going home shows the home folder's children with the first one, Additive, selected.
        home.doClick();
        assertEquals("[Root, Primary Colors, Additive]", path());
        enter(0);
        press(KeyEvent.VK_DOWN);
        assertEquals("[Root, Primary Colors, Additive, Green]", path());
        press(KeyEvent.VK_UP);
        assertEquals("[Root, Primary Colors, Additive, Red]", path());
        up.doClick();
        assertEquals("[Root, Primary Colors, Additive]", path());
        // Backspace and Left act as back and Right acts as forward: from Additive, back gives Red,
        // forward gives Additive, and back again gives Red.
        press(KeyEvent.VK_BACK_SPACE);
        assertEquals("[Root, Primary Colors, Additive, Red]", path());
        press(KeyEvent.VK_RIGHT);
        assertEquals("[Root, Primary Colors, Additive]", path());
        press(KeyEvent.VK_LEFT);
        assertEquals("[Root, Primary Colors, Additive, Red]", path());

        // Fires the combo box's focus listeners by hand before a choice is made from it.
        for (FocusListener l : cbo.getFocusListeners())
        {
            l.focusGained(new FocusEvent(cbo, FocusEvent.FOCUS_GAINED));
        }
        // Picking the first entry jumps to the root level with Fruit selected. The combo box then
        // holds one entry.
        cbo.setSelectedIndex(0);
        assertEquals("[Root, Fruit]", path());
        assertEquals(1, cbo.getItemCount());
        // The combo jump is recorded in history, so back returns to Red.
        back.doClick();
        assertEquals("[Root, Primary Colors, Additive, Red]", path());
        up.doClick();
        up.doClick();
        up.doClick();
        assertEquals("[Root, Fruit]", path());
    }

    @Test
    public void newPathsResetHistoryAndRefreshAfterModelChanges()
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("top");
        DefaultMutableTreeNode dir = new DefaultMutableTreeNode("dir");
        dir.add(new DefaultMutableTreeNode("a"));
        dir.add(new DefaultMutableTreeNode("b"));
        root.add(dir);
        root.add(new DefaultMutableTreeNode("file"));
        DefaultTreeModel model = new DefaultTreeModel(root);
        tl.setModel(model);
        assertEquals(2, tl.getCurrNodeChildCount());

        // Adding a folder path enters that folder, selects a, and records the step, so back
        // returns to dir.
        tl.addNewSelectionPath(new TreePath(new Object[]{root, dir}));
        assertEquals("[top, dir, a]", path());
        back.doClick();
        assertEquals("[top, dir]", path());

        // Resetting the history to dir enters it again with a selected and leaves no earlier
        // entry, so back keeps the path on a.
        tl.resetHistory(new TreePath(new Object[]{root, dir}));
        back.doClick();
        assertEquals("[top, dir, a]", path());

        model.removeNodeFromParent((DefaultMutableTreeNode) dir.getChildAt(0));
        // refresh rereads the current folder: dir now lists only b, and the selection moves to it.
        tl.refresh();
        assertEquals(1, tl.getCurrNodeChildCount());
        assertEquals(1, list.getModel().getSize());
        assertEquals("[top, dir, b]", path());
    }
}

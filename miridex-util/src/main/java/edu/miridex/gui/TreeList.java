package edu.miridex.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Allows a JTree to be presented as a list with a combo box to show the nodes of the tree.
 * Supports basic tree traversal with back, forward, up and home navigation.
 */
public class TreeList extends JPanel
{
    private TreeModel tModel;
    /**
     * Never shown; it exists only because TreeCellRenderer needs a JTree argument.
     */
    private JTree tree = new JTree(); // used as the component passed to the tree cell renderer
    private TreeListModel tlModel;
    
    
    /**
     * pathHistory and indexHistory are parallel lists: entry n of each describes the same saved
     * state, and currentPtInHist indexes into both.
     */
    private LinkedList<TreePath> pathHistory;
    private LinkedList<Integer> indexHistory;
    /**
     * Position of the current state in the history; back moves to currentPtInHist-1 and forward to
     * currentPtInHist+1.
     */
    private int currentPtInHist;
    
    private TreePath homePath;
    
    /**
     * Set while the combo box has focus so a user pick in it is recorded in history once, using
     * the state saved when focus arrived.
     */
    private boolean cboPathFocus = false;
    private TreePath cboPathSave;
    private Integer cboIndexSave;
    
    private TraversalRestriction restriction;
    
    // GUI elements
    private JButton btnBack;
    private JButton btnForward;
    private JButton btnHome;
    private JButton btnUp;
    private JComboBox cboPath;
    private JScrollPane jScrollPane1;
    private JToolBar jToolBar1;
    private JList lstTree;

    // Test data to initialize the tree
    private static DefaultMutableTreeNode testDataRoot = new DefaultMutableTreeNode("Root");
    
    static
    {
        DefaultMutableTreeNode folder = new DefaultMutableTreeNode("Fruit");
        folder.add(new DefaultMutableTreeNode("Apple", false));
        folder.add(new DefaultMutableTreeNode("Banana", false));
        folder.add(new DefaultMutableTreeNode("Cherry", false));
        testDataRoot.add(folder);
        
        folder = new DefaultMutableTreeNode("Sports");
        folder.add(new DefaultMutableTreeNode("Archery", false));
        folder.add(new DefaultMutableTreeNode("Baseball", false));
        folder.add(new DefaultMutableTreeNode("Curling", false));
        testDataRoot.add(folder);
        
        folder = new DefaultMutableTreeNode("Suits");
        folder.add(new DefaultMutableTreeNode("Clubs", false));
        folder.add(new DefaultMutableTreeNode("Diamonds", false));
        folder.add(new DefaultMutableTreeNode("Hearts", false));
        folder.add(new DefaultMutableTreeNode("Spades", false));
        testDataRoot.add(folder);
        
        folder = new DefaultMutableTreeNode("Primary Colors");
        DefaultMutableTreeNode subfolder = new DefaultMutableTreeNode("Additive");
        subfolder.add(new DefaultMutableTreeNode("Red", false));
        subfolder.add(new DefaultMutableTreeNode("Green", false));
        subfolder.add(new DefaultMutableTreeNode("Blue", false));
        folder.add(subfolder);
        subfolder = new DefaultMutableTreeNode("Subtractive");
        subfolder.add(new DefaultMutableTreeNode("Cyan", false));
        subfolder.add(new DefaultMutableTreeNode("Magenta", false));
        subfolder.add(new DefaultMutableTreeNode("Yellow", false));
        folder.add(subfolder);
        testDataRoot.add(folder);
    }
    
    /** Creates new form TreeList */
    public TreeList()
    {
        initComponents();
        setFocusable(true);
        this.pathHistory = new LinkedList<TreePath>();
        this.indexHistory = new LinkedList<Integer>();
        this.tModel = new DefaultTreeModel(testDataRoot);
        this.tree.setModel(tModel);
        Vector pathItems = new Vector();
        if (tModel.getRoot() != null) pathItems.add(tModel.getRoot());
        DefaultComboBoxModel pathModel = new DefaultComboBoxModel(pathItems);
        this.cboPath.setModel(pathModel);
        this.tlModel = new TreeListModel(pathModel);
        this.lstTree.setModel(this.tlModel);
        setCellRenderer(new DefaultTreeCellRenderer());
    }
    
    /** Sets the TreeModel of this TreeList */
    public void setModel(TreeModel model)
    {
        this.tModel = model;
        this.tree.setModel(model);
        Vector pathItems = new Vector();
        if (tModel.getRoot() != null) pathItems.add(tModel.getRoot());
        DefaultComboBoxModel pathModel = new DefaultComboBoxModel(pathItems);
        this.cboPath.setModel(pathModel);
        this.tlModel = new TreeListModel(pathModel);
        this.lstTree.setModel(this.tlModel);
    }
    
    /** Gets the model of this TreeList */
    public TreeModel getModel()
    {
        return this.tModel;
    }

    /** Sets the HomePath for the TreeList Home button */
    public void setHomePath(TreePath homePath)
    {
        this.homePath = homePath;
    }

    /** Gets the HomePath for the TreeList Home button */
    public TreePath getHomePath()
    {
        return this.homePath;
    }

    /** Sets the selection mode of the list */    
    public void setSelectionMode(int mode)
    {
        this.lstTree.setSelectionMode(mode);
    }
    
    /** Moves the "current dir" to display the currently selected folder */
    public void advanceToSelectedItem()
    {
        if ((!this.lstTree.isSelectionEmpty()) &&
                (!this.tModel.isLeaf(this.lstTree.getSelectedValue())) &&
                (this.restriction == null || this.restriction.nodeIsTraversable(getSelectedNode())))
        {
            saveStateInHistory(getSelectionPath(), this.cboPath.getSelectedIndex());
            
            // The state just saved sits at the old position, so the new directory becomes the next
            // slot.
            currentPtInHist++;
            Object selected = this.lstTree.getSelectedValue();
            // Adding the child to the combo box and then selecting it makes it the directory whose
            // children the list shows.
            this.cboPath.addItem(selected);
            this.cboPath.setSelectedItem(selected);
            
            // Selects the first child; on an empty directory this leaves no valid selection.
            this.lstTree.setSelectedIndex(0);
        }
    }

    /** Enures only collections that can be "traversed"/viewed as folders can be entered */
    public void setTraversalRestriction(TraversalRestriction restriction)
    {
        this.restriction = restriction;
    }
    
    /** Sets the cell renderer used for both the path combo box and the list */
    public void setCellRenderer(TreeCellRenderer renderer)
    {
        TreeListCellRenderer re = new TreeListCellRenderer(renderer);
        this.cboPath.setRenderer(re);
        this.lstTree.setCellRenderer(re);
    }

    /**
     * Returns the current selected path of the TreeList as if it were a regular JTree.
     * Path containing the result of the comboBox AND the rightmost selected value
     * of the list. If a directory contains zero children it CANNOT be selected so
     * this will NOT be included in the path.
     */
    public TreePath getSelectionPath()
    {
        // The combo box holds the root-to-current path in order, index 0 being the root, so the
        // path is rebuilt item by item.
        TreePath outPath = new TreePath(this.cboPath.getItemAt(0));
        for (int o = 1; o < this.cboPath.getItemCount(); o++)
        {
            outPath = outPath.pathByAddingChild(this.cboPath.getItemAt(o));
        }
        // With zero children the list cannot hold a real selection, so only the directory path is
        // returned.
        if (this.lstTree.getSelectedIndex() != -1 && getCurrNodeChildCount() != 0)
        {
            outPath = outPath.pathByAddingChild(this.lstTree.getSelectedValue());
        }
        return outPath;
    }
    
    /** Sets the selected element (aka. the clicked element) within the list */
    public void setSelectedIndex(int index)
    {
        this.lstTree.setSelectedIndex(index);
    }

    // List specific methods
    /** Returns the number of nodes in the current directory */ 
    public int getCurrNodeChildCount()
    {
        return this.tlModel.getSize();
    }

    /** Gets the 0-based index of the "clicked" elemnt withing the list */
    public int getSelectedIndex()
    {
        return this.lstTree.getSelectedIndex();
    }

    /**
     * Returns the selected node within the current list directory
     * spec allows us to return object rather than tree node
     */
    public Object getSelectedNode()
    {
        return this.lstTree.getSelectedValue();
    }

    /**
     * Returns an array of the selected values
     */
    public Object[] getSelectedNodes()
    {
        return this.lstTree.getSelectedValues();
    }
    
    /** Replaces the current selection path with the given one */
    public void addNewSelectionPath(TreePath path)
    {
        // A node rejected by the restriction is not entered, and the history position stays.
        if (restriction == null || this.restriction.nodeIsTraversable(path.getLastPathComponent()))
        {
            setSelectionPath(path);
            currentPtInHist++;
        }
    }
    
    public void resetHistory(TreePath newPath)
    {
        System.out.println(newPath);
        setSelectionPath(newPath);
        pathHistory.clear();
        indexHistory.clear();
        currentPtInHist = 0;
    }
    
    public TreeCellRenderer getCellRenderer()
    {
        return ((TreeListCellRenderer) this.cboPath.getRenderer()).getRenderer();
    }

    /** Pass through to allow simulation of lstTree selection listeners on the proxy */
    public void setTreeListMouseListener(MouseListener ml)
    {
        this.lstTree.addMouseListener(ml);
    }

    /**
     * Updates the JTree/JList after some external change to the JTreeModel as a result
     * of node removal or reordering. (insert not covered)
     */
    public void refresh()
    {
        // With a selected child, the path ends in it, so its parent is the current directory;
        // otherwise the path already ends at the directory.
        if (getCurrNodeChildCount() > 0 && getSelectedIndex() != -1)
            setSelectionPath(getSelectionPath().getParentPath());
        else setSelectionPath(this.getSelectionPath());
    }
    
    /**
     * Overwrites the entry at currentPtInHist if one exists, otherwise appends; later forward
     * entries beyond it are kept.
     */
    private void saveStateInHistory(TreePath path, Integer index)
    {
        // Example: size 3 and position 1 replaces entry 1; size 1 and position 1 adds entry 1.
        if (currentPtInHist < pathHistory.size())
        {
            pathHistory.remove(currentPtInHist);
            indexHistory.remove(currentPtInHist);
        }
        pathHistory.add(currentPtInHist, path);
        indexHistory.add(currentPtInHist, index);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        jToolBar1 = new JToolBar();
        btnBack = new JButton();
        btnForward = new JButton();
        btnUp = new JButton();
        btnHome = new JButton();
        cboPath = new JComboBox();
        jScrollPane1 = new JScrollPane();
        lstTree = new JList();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        setPreferredSize(new Dimension(500, 400));
        // Navigation keys are handled on the panel, since focus on the list is handed back to the
        // panel.
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt)
            {
                formKeyPressed(evt);
            }
        });

        jToolBar1.setFloatable(false);
        jToolBar1.setMinimumSize(new Dimension(1, 32));
        btnBack.setIcon(new ImageIcon(getClass().getResource("/edu/miridex/icons/16x16/back.png")));
        btnBack.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                btnBackActionPerformed(evt);
            }
        });

        jToolBar1.add(btnBack);
        btnForward.setIcon(new ImageIcon(getClass().getResource("/edu/miridex/icons/16x16/forward.png")));
        btnForward.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                btnForwardActionPerformed(evt);
            }
        });

        jToolBar1.add(btnForward);
        btnUp.setIcon(new ImageIcon(getClass().getResource("/edu/miridex/icons/16x16/up.png")));
        btnUp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                btnUpActionPerformed(evt);
            }
        });

        jToolBar1.add(btnUp);
        btnHome.setIcon(new ImageIcon(getClass().getResource("/edu/miridex/icons/16x16/gohome.png")));
        btnHome.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                btnHomeActionPerformed(evt);
            }
        });

        jToolBar1.add(btnHome);
        cboPath.setBackground(new Color(255, 255, 255));
        cboPath.setFont(new Font("Dialog", Font.PLAIN, 12));
        cboPath.setMaximumSize(new Dimension(32767, 28));
        cboPath.setMinimumSize(new Dimension(1, 28));
        cboPath.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                cboPathItemStateChanged(evt);
            }
        });
        cboPath.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                cboPathActionPerformed(evt);
            }
        });
        cboPath.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt)
            {
                cboPathFocusGained(evt);
            }

            @Override
            public void focusLost(FocusEvent evt)
            {
                cboPathFocusLost(evt);
            }
        });

        jToolBar1.add(cboPath);
        add(jToolBar1);
        lstTree.setFont(new Font("Dialog", Font.PLAIN, 12));
        lstTree.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt)
            {
                lstTreeFocusGained(evt);
            }
        });

        jScrollPane1.setViewportView(lstTree);
        add(jScrollPane1);
    }
    
    private void formKeyPressed(KeyEvent evt)
    {
        if (evt.getKeyCode() == KeyEvent.VK_UP)
        {
            // At index 0 this passes -1, which JList ignores; past the end, DOWN is likewise
            // ignored.
            lstTree.setSelectedIndex(lstTree.getSelectedIndex() - 1);
        }
        else if (evt.getKeyCode() == KeyEvent.VK_DOWN)
        {
            lstTree.setSelectedIndex(lstTree.getSelectedIndex() + 1);
        }
        else if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE)
        {
            goBack();
        }
        else if (evt.getKeyCode() == KeyEvent.VK_LEFT)
        {
            goBack();
        }
        else if (evt.getKeyCode() == KeyEvent.VK_RIGHT)
        {
            goForward();
        }
    }
    
    private void lstTreeFocusGained(FocusEvent evt)
    {
        // keep keyboard focus on the panel so its key listener handles navigation
        requestFocus();
    }

    private void cboPathFocusLost(FocusEvent evt)
    {
        cboPathFocus = false;
    }

    private void cboPathFocusGained(FocusEvent evt)
    {
        // Captured before the user changes the combo box, because by the item event the selection
        // already shows the new directory.
        cboPathSave = getSelectionPath();
        cboIndexSave = this.cboPath.getSelectedIndex();
        cboPathFocus = true;
    }
    
    private void btnBackActionPerformed(ActionEvent evt)
    {
        goBack();
    }

    private void btnForwardActionPerformed(ActionEvent evt)
    {
        goForward();
    }

    private void btnHomeActionPerformed(ActionEvent evt)
    {
        goHome();
    }

    private void cboPathActionPerformed(ActionEvent evt)
    {
        // Choosing an ancestor in the combo box drops every deeper item so the items stay a single
        // root-to-current path. Example: 4 items, index 1 chosen, removes 2 items.
        if (this.cboPath.getSelectedIndex() != -1)
        {
            int size = this.cboPath.getItemCount() - this.cboPath.getSelectedIndex() - 1;
            for (int i = 0; i < size; i++)
            {
                this.cboPath.removeItemAt(this.cboPath.getItemCount()-1); 
            }
        }
    }
    
    private void btnUpActionPerformed(ActionEvent evt)
    {
        goUp();
    }
    
    private void cboPathItemStateChanged(ItemEvent evt)
    {
        // Only picks made while the combo box has focus enter history; programmatic changes from
        // navigation methods do their own bookkeeping.
        if (cboPathFocus)
        {
            saveStateInHistory(cboPathSave, cboIndexSave);
            currentPtInHist++;
            this.cboPathFocus = false;
        }  
        // The list content depends on the combo box selection, so any change of it must refire the
        // list model.
        this.tlModel.refresh();
        this.lstTree.setSelectedIndex(0);
    }
    
    // Toolbar Action Commands
    
    private void setSelectionPath(TreePath newPath)
    {
        // Saves the state being left at the current history position before the combo box is
        // rebuilt.
        saveStateInHistory(getSelectionPath(), this.cboPath.getSelectedIndex());
        this.cboPath.removeAllItems();
        Object newPathArray[] = newPath.getPath();
        for (Object item : newPathArray)
        {
            this.cboPath.addItem(item);
        }
        // Selecting the last item makes the final path element the displayed directory.
        this.cboPath.setSelectedIndex(newPathArray.length-1);
        
        this.lstTree.setSelectedIndex(0);
    }
    
    private void goBack()
    {
        if (currentPtInHist > 0)
        {
            // setSelectionPath itself saves the current state at currentPtInHist, so the state
            // being left stays available to forward.
            setSelectionPath(pathHistory.get(currentPtInHist-1));
            // Restores the combo box index recorded with that path, which can point at an ancestor
            // rather than the last item.
            this.cboPath.setSelectedIndex(indexHistory.get(currentPtInHist-1));
            currentPtInHist--;
        }
    }
    
    private void goForward()
    {
        // Forward needs an entry after the current one; pathHistory.size()-1 is the last valid
        // index.
        if (currentPtInHist < pathHistory.size()-1)
        {
            setSelectionPath(pathHistory.get(currentPtInHist+1));
            this.cboPath.setSelectedIndex(indexHistory.get(currentPtInHist+1));
            currentPtInHist++;
        }
    }
    
    private void goHome()
    {
        // homePath must be set first; a null path fails in setSelectionPath.
        setSelectionPath(this.homePath);
        currentPtInHist++;
    }
    
    private void goUp()
    {
        // Up needs at least root plus one directory; at the root nothing happens.
        if (this.cboPath.getItemCount() > 1)
        {
            saveStateInHistory(getSelectionPath(), this.cboPath.getSelectedIndex());
            // Selecting the parent fires the combo box action, which trims the last item.
            this.cboPath.setSelectedIndex(this.cboPath.getItemCount()-2);
            currentPtInHist++;
        }
    }
    
    /**
     * List view of the children of the directory selected in the combo box; it reads the tree
     * model on each call and holds no copy.
     */
    class TreeListModel extends AbstractListModel
    {
        ComboBoxModel clModel;
        public TreeListModel(ComboBoxModel clModel)
        {
            this.clModel = clModel;
        }
        public Object getElementAt(int i)
        {
            Object selectedDir = this.clModel.getSelectedItem();
            return tModel.getChild(selectedDir, i);
        }
        public int getSize()
        {
            Object selectedDir = this.clModel.getSelectedItem();
            // While the combo box is being refilled it has no selection, and so no children to show.
            return selectedDir == null ? 0 : tModel.getChildCount(selectedDir);
        }
        public void refresh()
        {
            // Reports the range up to the new size so a changed child count is redrawn.
            this.fireContentsChanged(this, 0, getSize());
        }
    }
    
    class TreeListCellRenderer extends DefaultListCellRenderer
    {
        private TreeCellRenderer tcRenderer;

        public TreeListCellRenderer(TreeCellRenderer renderer)
        {
            this.tcRenderer = renderer;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus)
        {
            // The leaf flag comes from the tree model so folders and leaves get their tree icons
            // in both the list and the combo box.
            boolean isLeaf = tModel.isLeaf(value);
            // Row 0, not expanded and no focus are fixed because the rendering is flat and only
            // the icon and text matter.
            return this.tcRenderer.getTreeCellRendererComponent(tree, value, isSelected, false, isLeaf, 0, false);
        }

        public TreeCellRenderer getRenderer()
        {
            return this.tcRenderer;
        }
    }
}

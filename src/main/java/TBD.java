/*
 * Shows a seven-column table of items (Item, Description, Component, Who, Prior, Estimate,
 * Status). The table is filled from vt.tbd when the window is built, and the Save button writes it
 * back. The file has no header or row count: it is a flat run of writeUTF strings, seven per row.
 * readIntoTable reads seven strings at a time until an IOException ends the loop, then sizes the
 * table to the rows read plus ten. save first renames any existing file to a ".old" backup, and
 * writeFromTable skips rows with no cell set. Closing the window or pressing Cancel only hides it.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class TBD extends Frame
{
   // ----------------------------------------------------------------------
   public TBD()
   {
      setLayout(new BorderLayout(0,0));
      setVisible(false);
      // The client area is 794x427 plus the frame insets; addNotify grows the frame again by the
      // insets once the native peer exists.
      setSize(insets().left + insets().right + 794,insets().top + insets().bottom + 427);
      TBDTable = new ResizeableJCTable();
		TBDTable.setVersion("JClass LiveTable 2.0.8");
		TBDTable.setNumColumns(7);
      TBDTable.setLayout(null);
      // The table takes the top 394 pixels and the button panel the 33 below it, and 394 + 33 =
      // 427, the height set above.
      TBDTable.setBounds(insets().left,insets().top,794,394);
      add("Center", TBDTable);
      ButtonPanel = new Panel();
      ButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,50,5));
      ButtonPanel.setBounds(insets().left,insets().top + 394,794,33);
      add("South", ButtonPanel);
      cancelButton = new java.awt.Button();
      cancelButton.setActionCommand("button");
      cancelButton.setLabel("Cancel");
      cancelButton.setBounds(325,5,53,23);
      cancelButton.setBackground(java.awt.Color.lightGray);
      ButtonPanel.add(cancelButton);
      saveButton = new java.awt.Button();
      saveButton.setActionCommand("button");
      saveButton.setLabel("Save");
      saveButton.setBounds(428,5,41,23);
      saveButton.setBackground(java.awt.Color.lightGray);
      ButtonPanel.add(saveButton);
      setTitle("Untitled");
      // SymWindow sends window closing to TBD_WindowClosing, which hides the frame rather than
      // disposing it.
      addWindowListener(new SymWindow(this));

      // One listener serves both buttons and tells them apart by event source, so their identical
      // "button" action commands do not matter.
      SymAction lSymAction = new SymAction();
      cancelButton.addActionListener(lSymAction);
      saveButton.addActionListener(lSymAction);

      Vector columnLabels = new Vector();
      columnLabels.addElement("Item");
      columnLabels.addElement("Description");
      columnLabels.addElement("Component");
      columnLabels.addElement("Who");
      columnLabels.addElement("Prior");
      columnLabels.addElement("Estimate");
      columnLabels.addElement("Status");
      
      // The label order fixes column indices 0 to 6, which writeFromTable and readIntoTable rely
      // on when they write and read the seven strings of a row.
      TBDTable.setColumnLabels(columnLabels);
      TBDTable.setBackground(-1, -998, java.awt.Color.lightGray);
      TBDTable.setFont(-1, -998, new java.awt.Font("TimesRoman",java.awt.Font.BOLD,14));
      TBDTable.setBorderSides(-998, -998, 8);
      TBDTable.setHorizSBDisplay(0);
      TBDTable.setVertSBDisplay(0);
      TBDTable.setAllowCellResize(2);
      TBDTable.setColumnLabelSort(true);
      // The column widths sum to 40+450+80+45+45+60+60 = 780 pixels, inside the 794-pixel table
      // width.
      TBDTable.setPixelWidth(0, 40);
      TBDTable.setPixelWidth(1, 450);
      TBDTable.setPixelWidth(2, 80);
      TBDTable.setPixelWidth(3, 45);
      TBDTable.setPixelWidth(4, 45);
      TBDTable.setPixelWidth(5, 60);
      TBDTable.setPixelWidth(6, 60);
      
      // load does nothing when vt.tbd is absent, so the table then keeps its default row count
      // with no data.
      load("vt.tbd");
   }
   
   // ----------------------------------------------------------------------
   public TBD(String title)
   {
      this();
      setTitle(title);
   }
   
   // ----------------------------------------------------------------------
   public synchronized void show()
   {
      // Each show places the window at screen position (50,50) before showing it.
      move(50, 50);
      super.show();
   }
   
   // ----------------------------------------------------------------------
   ResizeableJCTable TBDTable;
   Panel ButtonPanel;
   java.awt.Button cancelButton;
   java.awt.Button saveButton;
   
   // ----------------------------------------------------------------------
   private DataInputStream m_input;
   private DataOutputStream m_output;

   // ----------------------------------------------------------------------
   public void save(String filename)
   {
      System.out.println("Saving ... " + filename);
   
      File tbdFile   = new File(filename);
      // The old file becomes "vt.tbd.old". Any earlier backup is deleted first so that the rename
      // target is free; only one backup is kept.
      if (tbdFile.exists())
      {
         File backupFile   = new File(filename + ".old");
      
         if (backupFile.exists())
         {
            backupFile.delete();
         }
         tbdFile.renameTo(backupFile);
      }
   
      try
      {
         // The finally block closes the stream even if writeFromTable throws. A failure to open,
         // write or close reaches the catch below.
         m_output = new DataOutputStream(new FileOutputStream(filename));
         try
         {
            writeFromTable();
         }
         finally
         {
            m_output.close();
         }
      }
      catch (IOException e)
      {
         MessageHandler.getInstance().handleMessage(this, new Message(Message.ERROR, "CantWriteFile", filename), e, -1L);
      }
   
   }
   
   // ----------------------------------------------------------------------
   private void writeFromTable() throws IOException
   {
      // For example, three loaded rows plus ten blank ones give 13 rows, and only the three rows
      // that have a cell set are written.
      int numrows = TBDTable.getNumRows();
      
      for (int row = 0; row < numrows; row++)
      {
         // A row with no cell set, such as the empty rows added after loading, is not written.
         boolean empty = true;
         // The column count 7 is fixed here and must match setNumColumns(7) and the seven readUTF
         // calls in readIntoTable.
         for (int col = 0; col < 7; col++)
         {
            if (TBDTable.getCell(row, col) != null)
            {
               empty = false;
            }
         }
         if (empty)
         {
            continue;
         }
         for (int col = 0; col < 7; col++)
         {
            Object o = TBDTable.getCell(row, col);
            
            // An empty cell is written as an empty string, so each row keeps its seven strings.
            m_output.writeUTF(o == null ? "" : o.toString());
         }
      }
   }
   
   // ----------------------------------------------------------------------
   public void load(String filename)
   {
      System.out.println("Loading ... " + filename);
   
      File tbdFile = new File(filename);
      
      if (tbdFile.exists())
      {
         try
         {
            // readIntoTable catches its own IOException, so this catch only sees failures to open
            // or close, and they are ignored without a message.
            m_input = new DataInputStream(new FileInputStream(filename));
            readIntoTable();
            m_input.close();
         }
         catch (IOException e)
         {
         }
      }
   }
   
   // ----------------------------------------------------------------------
   private void readIntoTable()
   {
      // The loop ends only when readUTF throws, normally an EOFException at end of file. If the
      // file ends partway through a row, the strings already read for that row are dropped. For
      // example, a file of 15 strings loads 2 rows.
      int row = 0;
      
      try
      {
         while (true)
         {
            String item = m_input.readUTF();
            String description = m_input.readUTF();
            String component = m_input.readUTF();
            String who = m_input.readUTF();
            String prior = m_input.readUTF();
            String estimate = m_input.readUTF();
            String status = m_input.readUTF();
         
            TBDTable.setCell(row, 0, item);
            TBDTable.setCell(row, 1, description);
            TBDTable.setCell(row, 2, component);
            TBDTable.setCell(row, 3, who);
            TBDTable.setCell(row, 4, prior);
            TBDTable.setCell(row, 5, estimate);
            TBDTable.setCell(row, 6, status);
            
            row++;
         }
      }
      catch (IOException e)
      {
         // Ten blank rows follow the data for new entries; an empty or unreadable file gives
         // exactly 10 rows.
         TBDTable.setNumRows(row + 10);
      }
   }
   
   // ----------------------------------------------------------------------
   boolean fComponentsAdjusted = false;
   
   // ----------------------------------------------------------------------
   public void addNotify()
   {
      // Record the size of the window prior to calling parents addNotify.
      Dimension d = getSize();
      
      // The insets are applied only after the peer is created. The size must be read before this
      // call because the call itself can change it.
      super.addNotify();
      
      // The flag makes the inset adjustment happen once, even if addNotify runs again.
      if (fComponentsAdjusted)
         return;
      
      // Adjust components according to insets
      setSize(insets().left + insets().right + d.width,
               insets().top + insets().bottom + d.height);
      Component components[] = getComponents();
      for (int i = 0; i < components.length; i++)
      {
         Point p = components[i].getLocation();
         p.translate(insets().left, insets().top);
         components[i].setLocation(p);
      }
      fComponentsAdjusted = true;
   }
   
   // ----------------------------------------------------------------------
   static class SymWindow extends java.awt.event.WindowAdapter
   {
      public void windowClosing(java.awt.event.WindowEvent event)
      {
         Object object = event.getSource();
         if (object == tbd)
            tbd.TBD_WindowClosing(event);
      }
      
      SymWindow(TBD adaptee)
      {
         tbd = adaptee;
      }
      private TBD tbd;
   }
   
   // ----------------------------------------------------------------------
   void TBD_WindowClosing(java.awt.event.WindowEvent event)
   {
      hide();
   }
   
   // ----------------------------------------------------------------------
   class SymAction implements java.awt.event.ActionListener
   {
      public void actionPerformed(java.awt.event.ActionEvent event)
      {
         Object object = event.getSource();
         if (object == cancelButton)
            cancelButton_Action(event);
         else if (object == saveButton)
            saveButton_Action(event);
      }
   }
   
   // ----------------------------------------------------------------------
   void cancelButton_Action(java.awt.event.ActionEvent event)
   {
      // Cancel only hides the window; edits stay in the table and are written if Save is pressed
      // later.
      setVisible(false);
   }
   
   // ----------------------------------------------------------------------
   void saveButton_Action(java.awt.event.ActionEvent event)
   {
      // The file name is relative to the working directory and matches the name loaded in the
      // constructor.
      save("vt.tbd");
   }
}

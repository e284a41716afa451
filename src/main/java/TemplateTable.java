/*
 * Sets up a three-column rule-or-template table for templates. When a row is selected, it passes
 * that row's template to the panel, which decides which template buttons are enabled.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.TemplateData;

import java.awt.Frame;

public class TemplateTable extends RuleOrTemplateTable {

   private int m_statementCol;
   private final int m_severityCol = 1;
   private final int m_nameCol = 2;
   
   public TemplateTable( RuleAndTemplatePanel rtp, Frame frame, EventDB eventDB ) {
      super(rtp, frame, eventDB);
      this.setNumColumns( 3 );
      // Only column 0 gets an explicit character width.
      this.setCharWidth(0, 44 );
      this.setSize(100,100);
   }

   public int getStatementCol() {
      return 0;
   }

   public int getSeverityCol() {
      return m_severityCol;
   }
   
   public int getNameCol() {
      return m_nameCol;
   }
   
   public void insertRow( TemplateData template ) {
      super.insertRow( template, null );
   }
   
   /**
    * The row data must carry the template, because it decides which template buttons are enabled.
    */
   protected void selectAction(int row, int col, int mouse_x, int mouse_y) {
      // Reads the RowData stored with column 0 of the clicked row, whatever column was clicked.
      RowData rd = (RowData) this.getUserdata( row, 0 );
      super.m_rtp.setTemplateButtonSensitivity( rd.m_template );
   }
   
   protected void setButtonsEnabled( boolean state ) {
      // Passes a plain flag, unlike selectAction, which passes the row's template.
      super.m_rtp.setTemplateButtonSensitivity( state );
   }
}

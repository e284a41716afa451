import jclass.table.JCTable;

/**
 * The table of the browsers, monitors, attribute windows and event window.
 */
public class ResizeableJCTable extends JCTable
{
}

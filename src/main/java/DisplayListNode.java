/**
 * Linked DisplayList node holding a BaseData object, its first row, its row height (initially 1)
 * and a pinned flag.
 */
public class DisplayListNode {
    DisplayListNode m_next;
    BaseData m_object;
    int m_row;
    int m_len;
    boolean m_isPinned;

    public DisplayListNode(BaseData object, boolean isPinned) {
        m_object = object;
	m_isPinned = isPinned;
        m_next = null;
	m_row = 0;
	m_len = 1;  // height of 1
    }
}

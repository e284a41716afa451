/**
 * A singly linked list of display nodes with one shared cursor; each node takes m_len rows from
 * m_row.
 */
public class DisplayList {
    private int m_numElement = 0;
    private DisplayListNode m_first = null;
    private DisplayListNode m_last = null;
    private DisplayListNode m_cursor = null;
  
    public DisplayList() {}

    public void append(DisplayListNode newNode) {
        if (m_last != null) {
	    m_last.m_next = newNode;
        }
        if (m_first == null) {
	    m_first = newNode;
        }
        m_last = newNode;
        m_numElement++;
    }

    public void removeAll() {
	m_numElement = 0;
	m_first = null;
	m_last = null;
	m_cursor = null;
    }
    

    /**
     * Gives the first row after the node with the highest row, so a last node at row 4 with length
     * 2 gives 6, and an empty list gives 0.
     */
    public int getNextRow() {
	int row = -1;
	int len = 0;
        // This resets the shared cursor, so calling it during a next() walk restarts that walk.
        reset();
	DisplayListNode node;
	while ( (node=next()) != null) {
	    if (node.m_row > row) {
		row = node.m_row;
		len = node.m_len;
	    }
	}
	if (row == -1) {
	    row = 0;
	} else {
	    row = row + len;
	}
	return row;
    }

    public boolean contains(BaseData object) {
        reset();
	DisplayListNode node;
	while ( (node=next()) != null) {
	    if (node.m_object == object) {
		return true;
	    }
	}
	return false;
    }

    public int numElements() {
	return m_numElement;
    }

    public void reset() {
	m_cursor = m_first;
    }

    public DisplayListNode next() {

	if (m_cursor == null) {
	    // End of list
	    return null;
	}

	// Return the current node, and advance the cursor
	DisplayListNode node = m_cursor;
	// The cursor stops at m_last, so stale m_next links beyond the tail are never followed.
	if (m_cursor != m_last) {
	    m_cursor = m_cursor.m_next;
	} else {
	    m_cursor = null;
	}
	return node;
    }

    public void sortFromTable(ResizeableJCTable table) {
	DisplayListNode node;

	// Column 1 holds the object of each row; rows without one are skipped.
	for (int i=0; i<table.getNumRows(); i++) {
	    BaseData object = ((BaseData) table.getUserdata(i, 1));
	    if (object == null) {
		continue;
	    }
	    reset();
	    while ( (node=next()) != null) {
		if (node.m_object == object) {
		    node.m_row = i;
		    break;
		}
	    }
	}
    }

    public void merge(BaseData objects[]) {
	Debug.out.println("Merge " + objects.length);

	DisplayListNode node;
	boolean ok;
	int row;
	int nextRow = 0;

	reset();
	while ( (node=next()) != null) {
	    ok = false;
	    for (int i=0; (i<objects.length && !ok); i++) {
		if (objects[i] == node.m_object) {
		    ok = true;
		}
	    }
	    // A pinned node stays even if its object is no longer selected.
	    if (!ok && !node.m_isPinned) {
		// List object node not a selected object and not pinned,
		// remove it
		removeAndSlide(node);
	    } else if (node.m_row > nextRow) {
		nextRow = node.m_row + 1;
	    }
	}

	// Resequence nodes for display.

	reset();
	// The count is rebuilt by walking the list.
	m_numElement = 0;
	row = 0;
	while ( (node=next()) != null) {
	    node.m_row = row;
	    m_numElement++;
	    row = node.m_row + node.m_len;
	}

	// Loop through selected elements and add them if they are not in
	// the list already.
	Debug.out.println("Adding node at " + row);
	// Each new node takes one row, starting after the last row in use.
	for (int i=0; i<objects.length; i++) {
	    if (!contains(objects[i])) {
		Debug.out.println("Adding node " + objects[i].name() + " at row" + row);
		node = new DisplayListNode(objects[i], false);
		node.m_row = row;
		append(node);
		row++;
	    }
	}
    }

    public void removeAndSlide(DisplayListNode removeNode) {
	if (removeNode == null) return;

        // This needs a node whose m_object is set, or name() fails.
        Debug.out.println("Removing node " + removeNode.m_object.name());

	DisplayListNode prev = null;
	DisplayListNode node;
	DisplayListNode nextNode = removeNode.m_next;

	// The node after the removed one takes its first row; each later one starts past the one
	// before it.
	if (nextNode != null) {
	    // Adjust the table entries beyond this node.
	    int len = 0;
	    int row = removeNode.m_row;
	    node = nextNode;
	    while (node != null) {
		node.m_row = row + len;
		row = node.m_row;
		len = node.m_len;
		node = node.m_next;
	    }
	}

	prev = m_first;
	// When the removed node is the head, no predecessor is found and only m_first changes.
	while ( (prev != null) && (prev.m_next != removeNode) ) {
	    prev = prev.m_next;
	}

	if ( (prev != null) && (prev.m_next == removeNode) ) {
	    prev.m_next = removeNode.m_next;
	}

	if (removeNode == m_first && removeNode == m_last) {
	    // EMPTY LIST
	    m_first = null;
	    m_last = null;
	} else if (removeNode == m_first) {
	    // BECOMES HEAD
	    m_first = removeNode.m_next;
	} else if (removeNode == m_last) {
	    // BECOMES TAIL
	    m_last = prev;
	}
	m_numElement--;
    }
}

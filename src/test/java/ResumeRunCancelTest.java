import static org.junit.Assert.*;

import org.junit.Test;

public class ResumeRunCancelTest {
	/** With RunType 3 saved, Cancel after Edit Rules... on another program in the Run dialog loads the last program again. */
	@Test
	public void cancelLoadsTheLastProgramAgain() throws Exception {
		java.io.File p = Jobs.script("lastprog", true, "true");
		// .vtini has to be written before start-up, which reads it.
		VTTestSupport.file(".vtini", "Version=", "RunType=3", "RunFile=" + p.getPath());
		// editAndCancel works on EditRulesTest.cp, so that field must be set first.
		EditRulesTest.cp = VTTestSupport.start();
		EditRulesTest.editAndCancel("Run...", RunDialog.class, d -> d.programComboBox, Jobs.script("other", true, "true").getPath(),
			"[other]", "[lastprog]");
		assertEquals(p.getPath(), EditRulesTest.cp.programNameLabel.getText());
	}
}

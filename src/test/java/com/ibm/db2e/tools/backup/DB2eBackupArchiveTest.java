package com.ibm.db2e.tools.backup;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DB2eBackupArchiveTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void newArchiveIsEmpty() throws Exception
  {
    DB2eBackupArchive archive = new DB2eBackupArchive(new File(tmp.getRoot(), "archive").getPath());
    assertEquals(0, archive.getBackupStepCount());
    assertEquals("", archive.getSourcePath());
    DB2eBackupException e = assertThrows(DB2eBackupException.class, archive::getMostRecentBackupStep);
    assertEquals(-602, e.getErrorCode());
    assertEquals("Archive does not contain any backup step yet.", e.getErrorMessage());
    assertEquals(-601, assertThrows(DB2eBackupException.class, () -> archive.getBackupStep(1)).getErrorCode());
    String file = tmp.newFile().getPath();
    assertEquals("Error during archive initialization.", assertThrows(DB2eBackupException.class, () -> new DB2eBackupArchive(file)).getErrorMessage());
  }
}

/*
 * JUnit tests that back up a small folder into an archive under a temporary folder, then check the
 * step details, reopening, restore contents and the codes and messages of failures. The shared
 * setup fills fields that later assertions compare against.
 */
package com.ibm.db2e.tools.backup;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DB2eBackupTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Path db;
  /**
   * a1 and b are random contents of files a and b, and a2 is a1 with one byte changed.
   */
  private byte[] a1 = new byte[10000], a2, b = new byte[5000];

  /**
   * Backs up files a (10000 bytes) and b (5000 bytes) as step 1, then changes one byte of a and
   * backs up again with credentials, returning step 2.
   */
  private DB2eBackupStep twoSteps() throws Exception
  {
    new Random().nextBytes(a1);
    new Random().nextBytes(b);
    db = tmp.newFolder("db").toPath();
    Files.write(db.resolve("a"), a1);
    Files.write(db.resolve("b"), b);
    DB2eBackupArchive archive = new DB2eBackupArchive(tmp.getRoot() + "/archive");
    // The first step stores every page, five for the 15000 bytes.
    assertEquals(5, archive.newBackupStep(db.toString()).getPageCount());
    a2 = a1.clone();
    // Only the byte at offset 5000 changes, so step 2 is expected to store one page.
    a2[5000]++;
    Files.write(db.resolve("a"), a2);
    return archive.newBackupStep(db.toString(), "user", "password");
  }

  @Test
  public void newArchiveIsEmpty() throws Exception
  {
    DB2eBackupArchive archive = new DB2eBackupArchive(tmp.getRoot() + "/archive");
    assertEquals(0, archive.getBackupStepCount());
    assertEquals("", archive.getSourcePath());
    DB2eBackupException e = assertThrows(DB2eBackupException.class, archive::getMostRecentBackupStep);
    assertEquals(DB2eBackupException.ERR_EMPTY_ARCHIVE, e.getErrorCode());
    assertEquals(DB2eBackupException.MSG_EMPTY_ARCHIVE, e.getErrorMessage());
    // Step numbering starts at 1, so step 1 is invalid in an empty archive.
    assertEquals(DB2eBackupException.ERR_INVALID_BACKUPSTEP, assertThrows(DB2eBackupException.class, () -> archive.getBackupStep(1)).getErrorCode());
    String file = tmp.newFile().getPath();
    // An existing regular file cannot serve as an archive path.
    assertEquals("Error during archive initialization.", assertThrows(DB2eBackupException.class, () -> new DB2eBackupArchive(file)).getErrorMessage());
  }

  @Test
  public void backupStoresOnlyChangedPages() throws Exception
  {
    DB2eBackupStep step = twoSteps();
    assertEquals(2, step.getID());
    assertEquals(1, step.getPageCount());
    assertEquals(15000, step.getDatabaseSize());
    // Reopening from the path shows that steps and source path persist.
    DB2eBackupArchive archive = new DB2eBackupArchive(step.getArchive().getPath());
    assertEquals(2, archive.getBackupStepCount());
    assertEquals(db.toString(), archive.getSourcePath());
    // Both a missing path and a fresh empty folder are rejected.
    for (String path : new String[] {db + "/missing", tmp.newFolder().getPath()})
      assertEquals("Error during backup.", assertThrows(DB2eBackupException.class, () -> archive.newBackupStep(path)).getErrorMessage());
  }

  @Test
  public void restoreRebuildsEachStep() throws Exception
  {
    DB2eBackupArchive archive = twoSteps().getArchive();
    Path one = tmp.newFolder().toPath(), two = tmp.newFolder().toPath();
    Files.write(one.resolve("key"), b);
    Files.write(two.resolve("key"), b);
    // With true, restore removes the extra key file, as checked below; with false, it is kept.
    archive.getBackupStep(1).restoreTo(one.toString(), true);
    archive.getBackupStep(2).restoreTo(two.toString(), "user", "password", false);
    assertFalse(Files.exists(one.resolve("key")));
    assertArrayEquals(b, Files.readAllBytes(two.resolve("key")));
    assertArrayEquals(a1, Files.readAllBytes(one.resolve("a")));
    // Step 2 rebuilds the changed a and the unchanged b.
    assertArrayEquals(a2, Files.readAllBytes(two.resolve("a")));
    assertArrayEquals(b, Files.readAllBytes(two.resolve("b")));
    // A target below the regular file a cannot be created, so restore fails.
    assertEquals("Error during restore.", assertThrows(DB2eBackupException.class, () -> archive.getBackupStep(1).restoreTo(one + "/a/target")).getErrorMessage());
  }
}

/*
 * Holds the metadata of one backup step (id, timestamp, page count, database size) and the archive
 * it belongs to, and restores that step to a target path through a native call. The protected
 * setters fill in the fields after construction. The restoreTo overloads default the username and
 * password to empty strings and the key-file flag to false, and all of them lead into the
 * four-argument version.
 */
package com.ibm.db2e.tools.backup;

public class DB2eBackupStep
{
  private native int nativeRestore(String archivePath, String targetPath, String username,
                                   String password, int step,
                                   boolean deleteExistingKeyFile);

  /**
   * Loads the same native library as DB2eBackupArchive, so restoring works whichever of the two
   * classes is initialized first.
   */
  static
  {
    System.loadLibrary("dbIncBackupJava");
  }

  private com.ibm.db2e.tools.backup.DB2eBackupArchive archive;
  private int id;
  private String timestamp;
  private int pageCount;
  private int dbSize;

  protected DB2eBackupStep(com.ibm.db2e.tools.backup.DB2eBackupArchive arch)
  {
    archive = arch;
  }

  protected void setID(int stepID)
  {
    id = stepID;
  }

  protected void setTimestamp(String str)
  {
    timestamp = str;
  }

  protected void setPageCount(int count)
  {
    pageCount = count;
  }

  protected void setDatabaseSize(int size)
  {
    dbSize = size;
  }

  protected void setArchive(com.ibm.db2e.tools.backup.DB2eBackupArchive archive)
  {
    this.archive = archive;
  }

  public com.ibm.db2e.tools.backup.DB2eBackupArchive getArchive()
  {
    return archive;
  }

  public int getID()
  {
    return id;
  }

  public String getTimestamp()
  {
    return timestamp;
  }

  public int getPageCount()
  {
    return pageCount;
  }

  public int getDatabaseSize()
  {
    return dbSize;
  }

  public void restoreTo(String target) throws com.ibm.db2e.tools.backup.DB2eBackupException
  {
    restoreTo(target, "", "");
  }

  public void restoreTo(String target, boolean deleteExistingKeyFile) throws com.ibm.db2e.tools.backup.DB2eBackupException
  {
    restoreTo(target, "", "", deleteExistingKeyFile);
  }

  public void restoreTo(String target, String username, String password) throws com.ibm.db2e.tools.backup.DB2eBackupException
  {
    restoreTo(target, username, password, false);
  }

  public void restoreTo(String target, String username, String password,
                        boolean deleteExistingKeyFile) throws com.ibm.db2e.tools.backup.DB2eBackupException
  {
    // The archive's path and this step's id together select what is restored; a negative native
    // result becomes an exception carrying that code.
    int err = nativeRestore(archive.getPath(), target, username, password, id,
                            deleteExistingKeyFile);
    if (err < 0)
      throw new com.ibm.db2e.tools.backup.DB2eBackupException(err, "", "Error during restore.");
  }
}

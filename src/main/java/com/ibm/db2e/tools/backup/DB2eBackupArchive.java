/*
 * Wraps a backup archive at a given path and passes archive setup and backups to native methods,
 * turning any negative native result into a DB2eBackupException that carries that code. The
 * constructor initializes the archive at once. Each new backup re-initializes the archive and then
 * returns the last entry of the history array as the new step. Steps are looked up in history by a
 * 1-based id.
 */
package com.ibm.db2e.tools.backup;

public class DB2eBackupArchive
{
  private native int nativeInitArchive(String archivePath);
  private native int nativeBackup(String databasePath, String archivePath, String username, String password);

  /**
   * Loads the native library when the class is first initialized, before any of its native methods
   * can run.
   */
  static
  {
    System.loadLibrary("dbIncBackupJava");
  }

  private String archivePath;
  private String databasePath;
  private DB2eBackupStep[] history;

  public DB2eBackupArchive(String path) throws DB2eBackupException
  {
    archivePath=path;
    databasePath="";
    initArchive();
  }

  private void initArchive() throws DB2eBackupException
  {
    int err = nativeInitArchive(archivePath);
    // Only negative results count as failures; zero or positive values are accepted.
    if (err < 0)
      throw new DB2eBackupException(err, "", "Error during archive initialization.");
  }

  private void reinitArchive() throws DB2eBackupException
  {
    initArchive();
  }

  public String getPath()
  {
    return archivePath;
  }

  public String getSourcePath()
  {
    return databasePath;
  }

  public DB2eBackupStep[] getBackupHistory()
  {
    return history;
  }

  public int getBackupStepCount()
  {
    return history.length;
  }

  public DB2eBackupStep getMostRecentBackupStep() throws DB2eBackupException
  {
    if (history.length == 0)
      throw new DB2eBackupException(DB2eBackupException.ERR_EMPTY_ARCHIVE, "", DB2eBackupException.MSG_EMPTY_ARCHIVE);
    return history[history.length-1];
  }

  public DB2eBackupStep getBackupStep(int id) throws DB2eBackupException
  {
    // Ids are 1-based: with three steps, ids 1 to 3 are valid and id 3 maps to history[2], while 0
    // or 4 throw ERR_INVALID_BACKUPSTEP.
    if (!(0 < id && id <= getBackupStepCount()))
      throw new DB2eBackupException(DB2eBackupException.ERR_INVALID_BACKUPSTEP, "", DB2eBackupException.MSG_INVALID_BACKUPSTEP);
    return history[id-1];
  }

  public DB2eBackupStep newBackupStep(String path) throws DB2eBackupException
  {
    return newBackupStep(path, "", "");
  }

  public DB2eBackupStep newBackupStep(String path, String username, String password) throws DB2eBackupException
  {
    int err = nativeBackup(path, archivePath, username, password);
    if (err < 0)
      throw new DB2eBackupException(err, "", "Error during backup.");
    reinitArchive();
    return getMostRecentBackupStep();
  }
}

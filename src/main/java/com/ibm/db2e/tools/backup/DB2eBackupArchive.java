package com.ibm.db2e.tools.backup;

public class DB2eBackupArchive
{
  private native int nativeInitArchive(String archivePath);
  private native int nativeBackup(String databasePath, String archivePath, String username, String password);

  static
  {
    System.loadLibrary("dbIncBackupJava");
  }

  private String archivePath;
  private String databasePath;
  private com.ibm.db2e.tools.backup.DB2eBackupStep[] history;

  public DB2eBackupArchive(String path) throws com.ibm.db2e.tools.backup.DB2eBackupException
  {
    archivePath=path;
    databasePath="";
    initArchive();
  }

  private void initArchive() throws com.ibm.db2e.tools.backup.DB2eBackupException
  {
    int err = nativeInitArchive(archivePath);
    if (err < 0)
      throw new com.ibm.db2e.tools.backup.DB2eBackupException(err, "", "Error during archive initialization.");
  }

  private void reinitArchive() throws com.ibm.db2e.tools.backup.DB2eBackupException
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

  public com.ibm.db2e.tools.backup.DB2eBackupStep[] getBackupHistory()
  {
    return history;
  }

  public int getBackupStepCount()
  {
    return history.length;
  }

  public com.ibm.db2e.tools.backup.DB2eBackupStep getMostRecentBackupStep() throws com.ibm.db2e.tools.backup.DB2eBackupException
  {
    if (history.length == 0)
      throw new com.ibm.db2e.tools.backup.DB2eBackupException(com.ibm.db2e.tools.backup.DB2eBackupException.ERR_EMPTY_ARCHIVE, "", com.ibm.db2e.tools.backup.DB2eBackupException.MSG_EMPTY_ARCHIVE);
    return history[history.length-1];
  }

  public com.ibm.db2e.tools.backup.DB2eBackupStep getBackupStep(int id) throws com.ibm.db2e.tools.backup.DB2eBackupException
  {
    if (!(0 < id && id <= getBackupStepCount()))
      throw new com.ibm.db2e.tools.backup.DB2eBackupException(com.ibm.db2e.tools.backup.DB2eBackupException.ERR_INVALID_BACKUPSTEP, "", com.ibm.db2e.tools.backup.DB2eBackupException.MSG_INVALID_BACKUPSTEP);
    return history[id-1];
  }

  public com.ibm.db2e.tools.backup.DB2eBackupStep newBackupStep(String path) throws com.ibm.db2e.tools.backup.DB2eBackupException
  {
    return newBackupStep(path, "", "");
  }

  public com.ibm.db2e.tools.backup.DB2eBackupStep newBackupStep(String path, String username, String password) throws com.ibm.db2e.tools.backup.DB2eBackupException
  {
    int err = nativeBackup(path, archivePath, username, password);
    if (err < 0)
      throw new com.ibm.db2e.tools.backup.DB2eBackupException(err, "", "Error during backup.");
    reinitArchive();
    return getMostRecentBackupStep();
  }
}

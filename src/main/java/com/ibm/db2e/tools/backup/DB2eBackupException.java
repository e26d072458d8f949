/*
 * Carries a numeric error code, a state string and a message; native failures pass their negative
 * code straight through, while Java-side checks use codes just below ERR_BACKUP_JAVA_BASE (-600).
 */
package com.ibm.db2e.tools.backup;

public class DB2eBackupException extends Exception
{
  protected static final int ERR_BACKUP_JAVA_BASE = -600;
  protected static final int ERR_INVALID_BACKUPSTEP = -601;
  protected static final int ERR_EMPTY_ARCHIVE = -602;

  protected static final String MSG_INVALID_BACKUPSTEP = "Specified backup step does not exist in this archive.";
  protected static final String MSG_EMPTY_ARCHIVE = "Archive does not contain any backup step yet.";

  private int errorCode;
  private String errorState;
  private String errorMessage;

  protected DB2eBackupException(int code, String state, String message)
  {
    errorCode = code;
    errorState = state;
    errorMessage = message;
  }
  protected DB2eBackupException(int code, String state)
  {
    // The shorter constructors set any missing state or message to an empty string.
    this(code, state, "");
  }
  protected DB2eBackupException(int code)
  {
    this(code, "", "");
  }

  public int getErrorCode()
  {
    return errorCode;
  }
  public String getErrorState()
  {
    return errorState;
  }
  public String getErrorMessage()
  {
    return errorMessage;
  }
}

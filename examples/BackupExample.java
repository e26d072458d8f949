/*
 * Opens the archive at the first argument, records a backup step of the source in the second, and
 * prints every step's details; a third argument restores the newest step there.
 */
import com.ibm.db2e.tools.backup.*;

public class BackupExample
{
  public static void main(String[] args)
  {
    try
    {
      DB2eBackupArchive archive = new DB2eBackupArchive(args[0]);
      archive.newBackupStep(args[1]);
      for (DB2eBackupStep step : archive.getBackupHistory())
        System.out.println("step " + step.getID() + ": " + step.getTimestamp() + ", " + step.getPageCount() + " pages, " + step.getDatabaseSize() + " bytes");
      if (args.length > 2)
      {
        archive.getMostRecentBackupStep().restoreTo(args[2]);
        // The step count is printed as the number of the restored newest step.
        System.out.println("restored step " + archive.getBackupStepCount() + " to " + args[2]);
      }
    }
    catch (DB2eBackupException e)
    {
      // Any backup failure prints its code and message and exits with status 1.
      System.out.println("error " + e.getErrorCode() + ": " + e.getErrorMessage());
      System.exit(1);
    }
  }
}

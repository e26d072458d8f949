/* Stand-in for DB2 Everyplace's native incremental backup library (dbIncBackupJava), which can't be had here.
   An archive is a folder: "index" holds the database path, then a line a step (timestamp, page count, database size).
   It keeps no encryption: user names and passwords are accepted unchecked. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

JNIEXPORT jint JNICALL Java_com_ibm_db2e_tools_backup_DB2eBackupArchive_nativeInitArchive(JNIEnv *env, jobject self, jstring jarch)
{
  const char *arch = (*env)->GetStringUTFChars(env, jarch, 0);
  char path[4096], ts[32];
  int n = 0, i, pages, size;
  FILE *f;
  jclass cls = (*env)->FindClass(env, "com/ibm/db2e/tools/backup/DB2eBackupStep"), ac = (*env)->GetObjectClass(env, self);
  jobjectArray history;
  jobject step;
  mkdir(arch, 0777);
  snprintf(path, sizeof path, "%s/index", arch);
  (*env)->ReleaseStringUTFChars(env, jarch, arch);
  if (!(f = fopen(path, "a+")))
    return -1;
  for (i = 0; i < 2; i++)
  {
    rewind(f);
    if (!fgets(path, sizeof path, f))
      *path = 0;
    path[strcspn(path, "\n")] = 0;
    if (i)
      history = (*env)->NewObjectArray(env, n, cls, 0);
    for (n = 0; fscanf(f, "%31s %d %d", ts, &pages, &size) == 3; n++)
      if (i)
      {
        step = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Lcom/ibm/db2e/tools/backup/DB2eBackupArchive;)V"), self);
        (*env)->CallVoidMethod(env, step, (*env)->GetMethodID(env, cls, "setID", "(I)V"), n + 1);
        (*env)->CallVoidMethod(env, step, (*env)->GetMethodID(env, cls, "setTimestamp", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, ts));
        (*env)->CallVoidMethod(env, step, (*env)->GetMethodID(env, cls, "setPageCount", "(I)V"), pages);
        (*env)->CallVoidMethod(env, step, (*env)->GetMethodID(env, cls, "setDatabaseSize", "(I)V"), size);
        (*env)->SetObjectArrayElement(env, history, n, step);
      }
  }
  fclose(f);
  (*env)->SetObjectField(env, self, (*env)->GetFieldID(env, ac, "databasePath", "Ljava/lang/String;"), (*env)->NewStringUTF(env, path));
  (*env)->SetObjectField(env, self, (*env)->GetFieldID(env, ac, "history", "[Lcom/ibm/db2e/tools/backup/DB2eBackupStep;"), history);
  return 0;
}

/* Stand-in for DB2 Everyplace's native backup library. An archive is a folder: "index", a file a step
   and "last", the database as of the newest step. No encryption: user and password go unchecked. */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define PAGE 4096
#define SET(name, sig, value) (*env)->CallVoidMethod(env, step, (*env)->GetMethodID(env, cls, name, sig), value)

/* A step file: a line "page length file" a page, then its bytes. */
static int apply(const char *stepFile, const char *dir)
{
  FILE *s = fopen(stepFile, "rb"), *f = s;
  char name[256], path[4096], page[PAGE];
  int number, length;
  while (s && fscanf(s, "%d %d %255[^\n]%*c", &number, &length, name) == 3 && fread(page, 1, length, s) == length)
  {
    snprintf(path, sizeof path, "%s/%s", dir, name);
    if (!(f = fopen(path, "r+b")) && !(f = fopen(path, "wb")))
      break;
    fseek(f, (long)number * PAGE, SEEK_SET);
    fwrite(page, 1, length, f);
    fclose(f);
  }
  if (s)
    fclose(s);
  return f ? 0 : -1;
}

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
        SET("setID", "(I)V", n + 1);
        SET("setTimestamp", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, ts));
        SET("setPageCount", "(I)V", pages);
        SET("setDatabaseSize", "(I)V", size);
        (*env)->SetObjectArrayElement(env, history, n, step);
      }
  }
  fclose(f);
  (*env)->SetObjectField(env, self, (*env)->GetFieldID(env, ac, "databasePath", "Ljava/lang/String;"), (*env)->NewStringUTF(env, path));
  (*env)->SetObjectField(env, self, (*env)->GetFieldID(env, ac, "history", "[Lcom/ibm/db2e/tools/backup/DB2eBackupStep;"), history);
  return 0;
}

JNIEXPORT jint JNICALL Java_com_ibm_db2e_tools_backup_DB2eBackupArchive_nativeBackup(JNIEnv *env, jobject self, jstring jdb, jstring jarch, jstring user, jstring password)
{
  const char *db = (*env)->GetStringUTFChars(env, jdb, 0), *arch = (*env)->GetStringUTFChars(env, jarch, 0);
  char line[4096] = "", path[4096], last[4096], a[PAGE], b[PAGE];
  int steps = 0, pages = 0, size = 0, number, err = -1, fresh;
  size_t n;
  time_t now = time(0);
  DIR *d = opendir(db);
  FILE *index, *out, *f, *g;
  struct dirent *e;
  snprintf(path, sizeof path, "%s/index", arch);
  if (d && (index = fopen(path, "a+")))
  {
    fresh = !fgets(line, sizeof line, index);
    line[strcspn(line, "\n")] = 0;
    while (fgets(path, sizeof path, index))
      steps++;
    snprintf(path, sizeof path, "%s/%d", arch, steps + 1);
    if ((fresh || !strcmp(line, db)) && (out = fopen(path, "wb")))
    {
      while ((e = readdir(d)))
      {
        snprintf(line, sizeof line, "%s/%s", db, e->d_name);
        snprintf(last, sizeof last, "%s/last/%s", arch, e->d_name);
        if (!(f = fopen(line, "rb")))
          continue;
        g = fopen(last, "rb");
        for (number = 0; (n = fread(a, 1, PAGE, f)) > 0; number++, size += n)
          if ((g ? fread(b, 1, PAGE, g) : 0) != n || memcmp(a, b, n))
          {
            fprintf(out, "%d %d %s\n", number, (int)n, e->d_name);
            fwrite(a, 1, n, out);
            pages++;
          }
        fclose(f);
        if (g)
          fclose(g);
      }
      fclose(out);
      snprintf(last, sizeof last, "%s/last", arch);
      mkdir(last, 0777);
      if (fresh)
        fprintf(index, "%s\n", db);
      strftime(line, sizeof line, "%Y-%m-%dT%H:%M:%S", localtime(&now));
      fprintf(index, "%s %d %d\n", line, pages, size);
      err = apply(path, last);
    }
    fclose(index);
  }
  if (d)
    closedir(d);
  (*env)->ReleaseStringUTFChars(env, jdb, db);
  (*env)->ReleaseStringUTFChars(env, jarch, arch);
  return err;
}

JNIEXPORT jint JNICALL Java_com_ibm_db2e_tools_backup_DB2eBackupStep_nativeRestore(JNIEnv *env, jobject self, jstring jarch, jstring jtarget, jstring user, jstring password, jint step, jboolean deleteExistingKeyFile)
{
  const char *arch = (*env)->GetStringUTFChars(env, jarch, 0), *target = (*env)->GetStringUTFChars(env, jtarget, 0);
  char path[4096];
  int i, err = 0;
  mkdir(target, 0777);
  snprintf(path, sizeof path, "%s/key", target);
  if (deleteExistingKeyFile)
    remove(path);
  for (i = 1; i <= step && !err; i++)
  {
    snprintf(path, sizeof path, "%s/%d", arch, i);
    err = apply(path, target);
  }
  (*env)->ReleaseStringUTFChars(env, jarch, arch);
  (*env)->ReleaseStringUTFChars(env, jtarget, target);
  return err;
}

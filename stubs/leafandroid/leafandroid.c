/*
 * Stand-in for the Leaf engine's native library "leafandroid" (loaded by com.leaf.LeafJni).
 * The real library is a whole proxy engine and cannot be had here; this plain replacement only
 * does what LeafJni's callers rely on, on the config text it is given:
 *  - leafSetProtectSocketCallback keeps the object and the name of its protect method;
 *  - leafStart accepts a config whose [General] section names its tun-fd (a descriptor number),
 *    then runs until leafStop (returns 0); a config it cannot use returns non-zero at once;
 *  - healthCheck waits up to its timeout for a running engine, then answers 0 when the tag names
 *    an outbound of the running config ([Proxy] or [Proxy Group] entry), non-zero otherwise.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <time.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t stopped = PTHREAD_COND_INITIALIZER;
static pthread_cond_t started = PTHREAD_COND_INITIALIZER;
static int running;
static char *running_config;
static jobject protector;
static char protect_method[128];

static const char *trim(char *s) {
    while (isspace((unsigned char) *s)) s++;
    char *end = s + strlen(s);
    while (end > s && isspace((unsigned char) end[-1])) *--end = 0;
    return s;
}

/* Calls fn(key, value) for each "key = value" line of the named section; stops when fn returns 1. */
static int each_entry(const char *config, const char *section,
                      int (*fn)(const char *key, const char *value, const void *arg), const void *arg) {
    char *copy = strdup(config), *save = NULL, *line;
    int in_section = 0, found = 0;
    for (line = strtok_r(copy, "\n", &save); line && !found; line = strtok_r(NULL, "\n", &save)) {
        const char *text = trim(line);
        if (text[0] == '[') { in_section = strcmp(text, section) == 0; continue; }
        char *eq = strchr(text, '=');
        if (!in_section || !eq) continue;
        *eq = 0;
        found = fn(trim((char *) text), trim(eq + 1), arg);
    }
    free(copy);
    return found;
}

static int tun_fd_entry(const char *key, const char *value, const void *arg) {
    if (strcmp(key, "tun-fd") != 0) return 0;
    char *end;
    long fd = strtol(value, &end, 10);
    if (*value == 0 || *end != 0 || fd < 0) return 0;
    *(long *) arg = fd;
    return 1;
}

static int tag_entry(const char *key, const char *value, const void *arg) {
    (void) value;
    return strcmp(key, (const char *) arg) == 0;
}

JNIEXPORT void JNICALL Java_com_leaf_LeafJni_leafSetProtectSocketCallback(
        JNIEnv *env, jobject self, jobject object, jstring methodName) {
    (void) self;
    const char *name = (*env)->GetStringUTFChars(env, methodName, NULL);
    pthread_mutex_lock(&lock);
    if (protector) (*env)->DeleteGlobalRef(env, protector);
    protector = (*env)->NewGlobalRef(env, object);
    strncpy(protect_method, name, sizeof(protect_method) - 1);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, methodName, name);
}

JNIEXPORT jint JNICALL Java_com_leaf_LeafJni_leafStart(JNIEnv *env, jobject self, jstring config) {
    (void) self;
    const char *text = (*env)->GetStringUTFChars(env, config, NULL);
    long fd = -1;
    int usable = each_entry(text, "[General]", tun_fd_entry, &fd);
    pthread_mutex_lock(&lock);
    if (!usable || running) {
        pthread_mutex_unlock(&lock);
        (*env)->ReleaseStringUTFChars(env, config, text);
        return usable ? 2 : 1;
    }
    running = 1;
    running_config = strdup(text);
    pthread_cond_broadcast(&started);
    (*env)->ReleaseStringUTFChars(env, config, text);
    while (running) pthread_cond_wait(&stopped, &lock);
    free(running_config);
    running_config = NULL;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void JNICALL Java_com_leaf_LeafJni_leafStop(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    running = 0;
    pthread_cond_broadcast(&stopped);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_leaf_LeafJni_healthCheck(
        JNIEnv *env, jobject self, jstring tag, jlong timeoutMillis) {
    (void) self;
    const char *name = (*env)->GetStringUTFChars(env, tag, NULL);
    int result = 1;
    struct timespec deadline;
    clock_gettime(CLOCK_REALTIME, &deadline);
    deadline.tv_sec += timeoutMillis / 1000;
    deadline.tv_nsec += (timeoutMillis % 1000) * 1000000L;
    if (deadline.tv_nsec >= 1000000000L) { deadline.tv_sec++; deadline.tv_nsec -= 1000000000L; }
    pthread_mutex_lock(&lock);
    while (!running && pthread_cond_timedwait(&started, &lock, &deadline) == 0) {}
    if (running && running_config)
        result = each_entry(running_config, "[Proxy]", tag_entry, name)
                 || each_entry(running_config, "[Proxy Group]", tag_entry, name) ? 0 : 2;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, tag, name);
    return result;
}

/*
 * Stand-in for the app's native library "native-lib" (AppFile's four native methods). It holds
 * no key: each method returns an empty string, so the purchase signature check refuses every
 * purchase and the server receives empty keys. Built by the build with gcc for this machine.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_prisanex_belbetia_AppFile_getAPIKey1(JNIEnv *env, jclass cls) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_prisanex_belbetia_AppFile_getAPIKey2(JNIEnv *env, jclass cls) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_prisanex_belbetia_AppFile_getAPIKey3(JNIEnv *env, jclass cls) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_prisanex_belbetia_AppFile_getPlayKey(JNIEnv *env, jclass cls) { return empty(env); }

/*
 * Stand-in for the game engine's native side: the one callback the Java bridges call back into.
 * MessageBoxComplete logs itself through android.util.Log, tag "Engine".
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_MessageBox_MessageBoxComplete(JNIEnv *env, jclass cls)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info,
            (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, "MessageBoxComplete"));
}

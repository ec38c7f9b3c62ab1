/*
 * Stand-in for the game's native engine library (libgge), which is not rebuilt here. It holds the
 * natives of com.pelvotia.gamelib.GGEGameLib: each event logs one line through android.util.Log
 * (tag GGE), naming the Java thread it ran on, so a run shows what reached the engine. Frame calls
 * do nothing.
 */
#include <jni.h>
#include <stdio.h>

static void logEvent(JNIEnv *env, const char *event, jstring detail)
{
	jclass threadClass = (*env)->FindClass(env, "java/lang/Thread");
	jobject thread = (*env)->CallStaticObjectMethod(env, threadClass,
		(*env)->GetStaticMethodID(env, threadClass, "currentThread", "()Ljava/lang/Thread;"));
	jstring threadName = (jstring)(*env)->CallObjectMethod(env, thread,
		(*env)->GetMethodID(env, threadClass, "getName", "()Ljava/lang/String;"));
	const char *name = (*env)->GetStringUTFChars(env, threadName, NULL);
	const char *text = detail ? (*env)->GetStringUTFChars(env, detail, NULL) : "null";
	char line[512];
	snprintf(line, sizeof(line), "%s(%s) on %s", event, text, name);
	if (detail) (*env)->ReleaseStringUTFChars(env, detail, text);
	(*env)->ReleaseStringUTFChars(env, threadName, name);

	jclass logClass = (*env)->FindClass(env, "android/util/Log");
	(*env)->CallStaticIntMethod(env, logClass,
		(*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I"),
		(*env)->NewStringUTF(env, "GGE"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_pelvotia_gamelib_GGEGameLib_onSurfaceCreated(JNIEnv *env, jclass cls)
{
	logEvent(env, "onSurfaceCreated", NULL);
}

JNIEXPORT void JNICALL Java_com_pelvotia_gamelib_GGEGameLib_onSurfaceChanged(JNIEnv *env, jclass cls, jint width, jint height)
{
	logEvent(env, "onSurfaceChanged", NULL);
}

JNIEXPORT void JNICALL Java_com_pelvotia_gamelib_GGEGameLib_onDrawFrame(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_pelvotia_gamelib_GGEGameLib_onMainMenuTap(JNIEnv *env, jclass cls)
{
	logEvent(env, "onMainMenuTap", NULL);
}

JNIEXPORT void JNICALL Java_com_pelvotia_gamelib_GGEGameLib_onBuyFailed(JNIEnv *env, jclass cls, jstring productID)
{
	logEvent(env, "onBuyFailed", productID);
}

JNIEXPORT void JNICALL Java_com_pelvotia_gamelib_GGEGameLib_onVideoEnd(JNIEnv *env, jclass cls)
{
	logEvent(env, "onVideoEnd", NULL);
}

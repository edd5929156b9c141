/* Stand-in for the game's native library, libcocos2dcpp: each native call of CastleInTheFog
 * is reported through android.util.Log (tag "cocos2dcpp") and does nothing else. */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *msg)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT void JNICALL Java_com_milaro_diguofenzheng_CastleInTheFog_nativeKeyBack(JNIEnv *env, jobject self, jboolean isKeyBack)
{
	report(env, isKeyBack ? "nativeKeyBack(true)" : "nativeKeyBack(false)");
}

JNIEXPORT void JNICALL Java_com_milaro_diguofenzheng_CastleInTheFog_nativeBuyConfirm(JNIEnv *env, jobject self, jstring cpOrderId, jboolean isSuccess)
{
	char msg[256];
	const char *order = (*env)->GetStringUTFChars(env, cpOrderId, NULL);
	snprintf(msg, sizeof msg, "nativeBuyConfirm(%s, %s)", order, isSuccess ? "true" : "false");
	(*env)->ReleaseStringUTFChars(env, cpOrderId, order);
	report(env, msg);
}

/* Stand-in for the game's native library (libgame.so, the Cocos2d-x game code).
 * The game engine is not rebuilt: payOK only logs the granted prop id through android.util.Log. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_welnetro_Popstar_Popstar_payOK(JNIEnv *env, jclass cls, jint id)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	char text[32];
	snprintf(text, sizeof text, "payOK %d", (int) id);
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

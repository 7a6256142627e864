/* Stand-in for the native library libmegjb.so that the application loads at start.
 * No Java method is bound to it; it only has to load. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}

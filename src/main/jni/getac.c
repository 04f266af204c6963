#include <jni.h>

/* mainndk.jnimain: sets the layout viewid as the activity's content view. */
JNIEXPORT void JNICALL
Java_com_alvonor_FusRoDahButton_mainndk_jnimain(JNIEnv *env, jobject self, jobject context, jint viewid)
{
	jclass cls = (*env)->GetObjectClass(env, context);
	jmethodID setContentView = (*env)->GetMethodID(env, cls, "setContentView", "(I)V");
	if (setContentView != NULL)
		(*env)->CallVoidMethod(env, context, setContentView, viewid);
}

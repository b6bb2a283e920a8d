/*
 * Stand-in for the speech library libdialoid-apklib, which no registry serves. It keeps one
 * session, measures the energy of each frame it is given and cannot recognise words: an end of
 * speech is answered with ERROR_NO_RESULT. Built by the Maven build for this machine.
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>

#define ERROR_NO_RESULT 3901

static int listening = 0;

static void callback(JNIEnv *env, jobject self, const char *name, const char *signature, ...)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID method = (*env)->GetMethodID(env, cls, name, signature);
    va_list args;
    va_start(args, signature);
    (*env)->CallVoidMethodV(env, self, method, args);
    va_end(args);
}

JNIEXPORT jboolean JNICALL Java_com_priveno_speech_recognition_SpeechRecognizer_startListening(JNIEnv *env, jobject self)
{
    listening = 1;
    callback(env, self, "handleOnReady", "(Ljava/lang/String;)V", (*env)->NewStringUTF(env, "ready"));
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_priveno_speech_recognition_SpeechRecognizer_setUserEPD(JNIEnv *env, jobject self)
{
    listening = 0;
    callback(env, self, "handleOnEPD", "()V");
    callback(env, self, "handleOnError", "(I)V", (jint) ERROR_NO_RESULT);
}

JNIEXPORT void JNICALL Java_com_priveno_speech_recognition_SpeechRecognizer_stop(JNIEnv *env, jobject self)
{
    listening = 0;
}

JNIEXPORT void JNICALL Java_com_priveno_speech_recognition_SpeechRecognizer_join(JNIEnv *env, jobject self)
{
    listening = 0;
}

/* The frame's energy: the root mean square of its 16-bit samples. */
JNIEXPORT jint JNICALL Java_com_priveno_speech_recognition_SpeechRecognizer_addSpeech(JNIEnv *env, jobject self, jshortArray buffer)
{
    jsize length = (*env)->GetArrayLength(env, buffer);
    jshort *samples = (*env)->GetShortArrayElements(env, buffer, NULL);
    double sum = 0;
    for (jsize i = 0; i < length; i++)
        sum += (double) samples[i] * samples[i];
    (*env)->ReleaseShortArrayElements(env, buffer, samples, JNI_ABORT);
    return length == 0 ? 0 : (jint) sqrt(sum / length);
}

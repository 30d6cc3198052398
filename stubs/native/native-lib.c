/*
 * Stand-in for the JNI link to the spiral boards (a device that this machine does not have).
 * The start and service tasks do nothing and return "". Each message, reply and reboot that
 * would go to a board is printed as one line, "<what> cid=<cid> <data>", to standard output, or
 * appended to the file that the environment variable SPIRAL_BOARD_LOG names; each returns 0.
 * A board's own messages reach the app through SprialCore.spiralPutMsg(cid, json), which the
 * start example and the tests call in the board's place.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void board_out(const char *what, int cid, const char *data)
{
    const char *path = getenv("SPIRAL_BOARD_LOG");
    FILE *f = path ? fopen(path, "a") : stdout;
    if (!f) f = stdout;
    fprintf(f, "%s cid=%d %s\n", what, cid, data);
    if (f == stdout) fflush(f); else fclose(f);
}

JNIEXPORT jstring JNICALL Java_com_calmeria_rd_kiosk_hw_sprial_DevService_JNISprialStart(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_calmeria_rd_kiosk_hw_sprial_module_chain_SprialCore_JNISprialServiceTask(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_calmeria_rd_kiosk_hw_sprial_module_chain_SprialCore_JNIDummyServiceTask(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_calmeria_rd_kiosk_hw_sprial_module_chain_SprialCore_JNISprialSendMsg(JNIEnv *env, jclass cls, jint cid, jstring s)
{
    const char *msg = (*env)->GetStringUTFChars(env, s, NULL);
    board_out("msg", cid, msg);
    (*env)->ReleaseStringUTFChars(env, s, msg);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calmeria_rd_kiosk_hw_sprial_module_chain_SprialCore_JNISprialSendRes(JNIEnv *env, jclass cls, jint cid, jint code)
{
    char buf[16];
    snprintf(buf, sizeof buf, "%d", code);
    board_out("res", cid, buf);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calmeria_rd_kiosk_hw_sprial_module_chain_SprialCore_JNISprialSendReboot(JNIEnv *env, jclass cls, jint cid)
{
    board_out("reboot", cid, "");
    return 0;
}

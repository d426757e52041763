/*
 * Stand-in for the native Konstruct engine (libjni_core.so). It runs no game: it only reads the
 * arguments the Java side hands it (List, UserInfo and CInformation through JNI: size, get, fields)
 * and logs them, one android.util.Log line per native call under the tag "jni_core", written
 * Class.method(arg, arg, ...).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct
{
    char   text[8192];
    size_t len;
} Line;

static void append(Line *line, const char *fmt, ...)
{
    va_list ap;
    size_t  room = sizeof(line->text) - line->len;
    int     n;

    va_start(ap, fmt);
    n = vsnprintf(line->text + line->len, room, fmt, ap);
    va_end(ap);
    if (n > 0)
        line->len += ((size_t)n < room) ? (size_t)n : room - 1;
}

static void appendString(JNIEnv *env, Line *line, jstring str)
{
    const char *chars;

    if (str == NULL)
    {
        append(line, "null");
        return;
    }
    chars = (*env)->GetStringUTFChars(env, str, NULL);
    append(line, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, str, chars);
}

/* As Java prints a float in its usual range: the fewest decimals (one at least) that read back the same. */
static void appendFloat(Line *line, double value)
{
    char buf[64];
    int  decimals;

    for (decimals = 1; decimals < 12; ++decimals)
    {
        snprintf(buf, sizeof buf, "%.*f", decimals, value);
        if ((float)strtod(buf, NULL) == (float)value)
            break;
    }
    append(line, "%s", buf);
}

static void appendStringField(JNIEnv *env, Line *line, jobject obj, const char *name)
{
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Ljava/lang/String;");
    jstring  value = (jstring)(*env)->GetObjectField(env, obj, field);

    appendString(env, line, value);
    (*env)->DeleteLocalRef(env, value);
}

/* FacebookSoc.UserInfo as strFID:strName. */
static void appendUserInfo(JNIEnv *env, Line *line, jobject info)
{
    if (info == NULL)
    {
        append(line, "null");
        return;
    }
    appendStringField(env, line, info, "strFID");
    append(line, ":");
    appendStringField(env, line, info, "strName");
}

/* A List of UserInfo as [fid:name, fid:name]. */
static void appendUserList(JNIEnv *env, Line *line, jobject list)
{
    jclass    cls;
    jmethodID size, get;
    jint      count, i;

    if (list == NULL)
    {
        append(line, "null");
        return;
    }
    cls   = (*env)->GetObjectClass(env, list);
    size  = (*env)->GetMethodID(env, cls, "size", "()I");
    get   = (*env)->GetMethodID(env, cls, "get", "(I)Ljava/lang/Object;");
    count = (*env)->CallIntMethod(env, list, size);
    append(line, "[");
    for (i = 0; i < count; ++i)
    {
        jobject info = (*env)->CallObjectMethod(env, list, get, i);

        if (i > 0)
            append(line, ", ");
        appendUserInfo(env, line, info);
        (*env)->DeleteLocalRef(env, info);
    }
    append(line, "]");
}

/* SystemEnv.CInformation as versionCode versionName. */
static void appendInformation(JNIEnv *env, Line *line, jobject info)
{
    jfieldID code;

    if (info == NULL)
    {
        append(line, "null");
        return;
    }
    code = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "versionCode", "I");
    append(line, "%d ", (int)(*env)->GetIntField(env, info, code));
    appendStringField(env, line, info, "versionName");
}

static void emit(JNIEnv *env, const char *text)
{
    jclass    log  = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring   tag  = (*env)->NewStringUTF(env, "jni_core");
    jstring   msg  = (*env)->NewStringUTF(env, text);

    (*env)->CallStaticIntMethod(env, log, info, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/*
 * Logs call(args): each letter of kinds takes one argument, i an int, f a float, z a boolean,
 * s a String, b a byte[] (its length), a an AssetManager, c a CInformation, u a UserInfo and
 * l a List of UserInfo.
 */
static void record(JNIEnv *env, const char *call, const char *kinds, ...)
{
    Line        line;
    va_list     ap;
    const char *k;

    line.len = 0;
    line.text[0] = '\0';
    append(&line, "%s(", call);
    va_start(ap, kinds);
    for (k = kinds; *k; ++k)
    {
        jobject obj;

        if (k != kinds)
            append(&line, ", ");
        switch (*k)
        {
            case 'i': append(&line, "%d", (int)va_arg(ap, jint)); break;
            case 'f': appendFloat(&line, va_arg(ap, double)); break;
            case 'z': append(&line, "%s", va_arg(ap, int) ? "true" : "false"); break;
            case 's': appendString(env, &line, va_arg(ap, jstring)); break;
            case 'b':
                obj = va_arg(ap, jobject);
                if (obj == NULL)
                    append(&line, "null");
                else
                    append(&line, "%d", (int)(*env)->GetArrayLength(env, (jarray)obj));
                break;
            case 'a': append(&line, "%s", va_arg(ap, jobject) ? "assets" : "null"); break;
            case 'c': appendInformation(env, &line, va_arg(ap, jobject)); break;
            case 'u': appendUserInfo(env, &line, va_arg(ap, jobject)); break;
            case 'l': appendUserList(env, &line, va_arg(ap, jobject)); break;
        }
    }
    va_end(ap);
    append(&line, ")");
    emit(env, line.text);
}

#define NATIVE(cls, name) JNIEXPORT void JNICALL Java_com_seldavex_##cls##_##name

/* SystemEnv */
NATIVE(SystemEnv_SystemEnv, Init)(JNIEnv *env, jobject self) { record(env, "SystemEnv.Init", ""); }
NATIVE(SystemEnv_SystemEnv, SetInfo)(JNIEnv *env, jobject self, jobject info) { record(env, "SystemEnv.SetInfo", "c", info); }
NATIVE(SystemEnv_SystemEnv, SetCacheDir)(JNIEnv *env, jobject self, jstring dir) { record(env, "SystemEnv.SetCacheDir", "s", dir); }
NATIVE(SystemEnv_SystemEnv, SetFilesDir)(JNIEnv *env, jobject self, jstring dir) { record(env, "SystemEnv.SetFilesDir", "s", dir); }

/* InAppBilling */
NATIVE(Billing_InAppBilling, init)(JNIEnv *env, jobject self) { record(env, "InAppBilling.init", ""); }
NATIVE(Billing_InAppBilling, UpdateInv)(JNIEnv *env, jobject self) { record(env, "InAppBilling.UpdateInv", ""); }
NATIVE(Billing_InAppBilling, onSetupFinished)(JNIEnv *env, jobject self, jint code, jstring msg)
{ record(env, "InAppBilling.onSetupFinished", "is", code, msg); }
NATIVE(Billing_InAppBilling, onQueryInventoryFinished)(JNIEnv *env, jobject self, jint code, jstring msg)
{ record(env, "InAppBilling.onQueryInventoryFinished", "is", code, msg); }
NATIVE(Billing_InAppBilling, onBuyItemResult)(JNIEnv *env, jobject self, jint code, jstring msg, jstring order,
                                              jstring sku, jstring data, jstring signature)
{ record(env, "InAppBilling.onBuyItemResult", "isssss", code, msg, order, sku, data, signature); }
NATIVE(Billing_InAppBilling, onTransFinished)(JNIEnv *env, jobject self, jint code, jstring msg, jstring order, jstring sku)
{ record(env, "InAppBilling.onTransFinished", "isss", code, msg, order, sku); }

/* InputToolkit */
NATIVE(Konstruct_InputToolkit, InputEventTextConfirm)(JNIEnv *env, jclass cls) { record(env, "InputToolkit.InputEventTextConfirm", ""); }
NATIVE(Konstruct_InputToolkit, InputEventTextClear)(JNIEnv *env, jclass cls) { record(env, "InputToolkit.InputEventTextClear", ""); }
NATIVE(Konstruct_InputToolkit, InputEventChar)(JNIEnv *env, jclass cls, jint ch) { record(env, "InputToolkit.InputEventChar", "i", ch); }

/* KonstructActivity */
NATIVE(Konstruct_KonstructActivity, Initialize)(JNIEnv *env, jobject self) { record(env, "KonstructActivity.Initialize", ""); }
NATIVE(Konstruct_KonstructActivity, Shutdown)(JNIEnv *env, jobject self) { record(env, "KonstructActivity.Shutdown", ""); }
NATIVE(Konstruct_KonstructActivity, Resume)(JNIEnv *env, jobject self) { record(env, "KonstructActivity.Resume", ""); }
NATIVE(Konstruct_KonstructActivity, Suspend)(JNIEnv *env, jobject self) { record(env, "KonstructActivity.Suspend", ""); }
NATIVE(Konstruct_KonstructActivity, InputEventBack)(JNIEnv *env, jobject self) { record(env, "KonstructActivity.InputEventBack", ""); }

/* KonstructRenderer */
NATIVE(Konstruct_KonstructRenderer, EnableSafeMode)(JNIEnv *env, jobject self) { record(env, "KonstructRenderer.EnableSafeMode", ""); }
NATIVE(Konstruct_KonstructRenderer, Initialize)(JNIEnv *env, jobject self, jobject assets, jint width, jint height,
                                                jstring country, jstring dataDir)
{ record(env, "KonstructRenderer.Initialize", "aiiss", assets, width, height, country, dataDir); }
NATIVE(Konstruct_KonstructRenderer, Resize)(JNIEnv *env, jobject self, jint width, jint height)
{ record(env, "KonstructRenderer.Resize", "ii", width, height); }
NATIVE(Konstruct_KonstructRenderer, Invalidate)(JNIEnv *env, jobject self) { record(env, "KonstructRenderer.Invalidate", ""); }
NATIVE(Konstruct_KonstructRenderer, Update)(JNIEnv *env, jobject self) { record(env, "KonstructRenderer.Update", ""); }

/* KonstructView */
NATIVE(Konstruct_KonstructView, AttachCore)(JNIEnv *env, jobject self) { record(env, "KonstructView.AttachCore", ""); }
NATIVE(Konstruct_KonstructView, InputEventMove)(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y)
{ record(env, "KonstructView.InputEventMove", "iff", id, x, y); }
NATIVE(Konstruct_KonstructView, InputEventDown)(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y)
{ record(env, "KonstructView.InputEventDown", "iff", id, x, y); }
NATIVE(Konstruct_KonstructView, InputEventPtrDown)(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y)
{ record(env, "KonstructView.InputEventPtrDown", "iff", id, x, y); }
NATIVE(Konstruct_KonstructView, InputEventPtrUp)(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y)
{ record(env, "KonstructView.InputEventPtrUp", "iff", id, x, y); }
NATIVE(Konstruct_KonstructView, InputEventUp)(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y)
{ record(env, "KonstructView.InputEventUp", "iff", id, x, y); }

/* SelectAccActivity */
NATIVE(Accounts_SelectAccActivity, Init)(JNIEnv *env, jobject self, jstring dir, jstring id)
{ record(env, "SelectAccActivity.Init", "ss", dir, id); }
NATIVE(Accounts_SelectAccActivity, OnResult)(JNIEnv *env, jobject self, jstring account, jstring token, jint type)
{ record(env, "SelectAccActivity.OnResult", "ssi", account, token, type); }
NATIVE(Accounts_SelectAccActivity, OnError)(JNIEnv *env, jobject self, jint type, jstring error)
{ record(env, "SelectAccActivity.OnError", "is", type, error); }
NATIVE(Accounts_SelectAccActivity, OnCancel)(JNIEnv *env, jobject self, jint type) { record(env, "SelectAccActivity.OnCancel", "i", type); }

/* Admob */
NATIVE(Admob_Admob, Init)(JNIEnv *env, jobject self) { record(env, "Admob.Init", ""); }
NATIVE(Admob_Admob, NotifyClosed)(JNIEnv *env, jobject self) { record(env, "Admob.NotifyClosed", ""); }
NATIVE(Admob_Admob, NotifyOpened)(JNIEnv *env, jobject self) { record(env, "Admob.NotifyOpened", ""); }
NATIVE(Admob_Admob, NotifyLoaded)(JNIEnv *env, jobject self) { record(env, "Admob.NotifyLoaded", ""); }
NATIVE(Admob_Admob, NotifyFailedLoad)(JNIEnv *env, jobject self, jint code, jstring err)
{ record(env, "Admob.NotifyFailedLoad", "is", code, err); }

/* AdBanner */
NATIVE(Admob_AdBanner, Init)(JNIEnv *env, jobject self) { record(env, "AdBanner.Init", ""); }
NATIVE(Admob_AdBanner, NotifyOpened)(JNIEnv *env, jobject self) { record(env, "AdBanner.NotifyOpened", ""); }
NATIVE(Admob_AdBanner, NotifyClosed)(JNIEnv *env, jobject self) { record(env, "AdBanner.NotifyClosed", ""); }
NATIVE(Admob_AdBanner, NotifyLoaded)(JNIEnv *env, jobject self) { record(env, "AdBanner.NotifyLoaded", ""); }
NATIVE(Admob_AdBanner, NotifyFailedLoad)(JNIEnv *env, jobject self, jint code, jstring err)
{ record(env, "AdBanner.NotifyFailedLoad", "is", code, err); }

/* AdInterstitialAw and AdIsListener */
NATIVE(Admob_AdInterstitialAw, Init)(JNIEnv *env, jobject self) { record(env, "AdInterstitialAw.Init", ""); }
NATIVE(Admob_AdIsListener, NotifyOpened)(JNIEnv *env, jobject self, jint inst) { record(env, "AdIsListener.NotifyOpened", "i", inst); }
NATIVE(Admob_AdIsListener, NotifyClosed)(JNIEnv *env, jobject self, jint inst) { record(env, "AdIsListener.NotifyClosed", "i", inst); }
NATIVE(Admob_AdIsListener, NotifyLoaded)(JNIEnv *env, jobject self, jint inst) { record(env, "AdIsListener.NotifyLoaded", "i", inst); }
NATIVE(Admob_AdIsListener, NotifyFailedLoad)(JNIEnv *env, jobject self, jint code, jstring err, jint inst)
{ record(env, "AdIsListener.NotifyFailedLoad", "isi", code, err, inst); }
NATIVE(Admob_AdIsListener, NotifyVideoFinish)(JNIEnv *env, jobject self, jint inst, jboolean skipped)
{ record(env, "AdIsListener.NotifyVideoFinish", "iz", inst, (int)skipped); }

/* FacebookSoc */
NATIVE(Sociality_FacebookSoc, initJNI)(JNIEnv *env, jobject self) { record(env, "FacebookSoc.initJNI", ""); }
NATIVE(Sociality_FacebookSoc, onQueryUserInfo)(JNIEnv *env, jobject self, jint res, jstring err, jobject info, jint id)
{ record(env, "FacebookSoc.onQueryUserInfo", "isui", res, err, info, id); }
NATIVE(Sociality_FacebookSoc, onFeedResult)(JNIEnv *env, jobject self, jint res, jstring err, jint id)
{ record(env, "FacebookSoc.onFeedResult", "isi", res, err, id); }
NATIVE(Sociality_FacebookSoc, onRecvFriendsList)(JNIEnv *env, jobject self, jint res, jstring err, jobject list, jint id)
{ record(env, "FacebookSoc.onRecvFriendsList", "isli", res, err, list, id); }
NATIVE(Sociality_FacebookSoc, onInviteFriendsResult)(JNIEnv *env, jobject self, jint res, jstring err, jint id)
{ record(env, "FacebookSoc.onInviteFriendsResult", "isi", res, err, id); }
NATIVE(Sociality_FacebookSoc, onPublishFeedResult)(JNIEnv *env, jobject self, jint res, jstring err, jint id)
{ record(env, "FacebookSoc.onPublishFeedResult", "isi", res, err, id); }
NATIVE(Sociality_FacebookSoc, onFetchPictureResult)(JNIEnv *env, jobject self, jint res, jstring err, jstring fbid,
                                                    jbyteArray data, jint size, jint id)
{ record(env, "FacebookSoc.onFetchPictureResult", "issbii", res, err, fbid, data, size, id); }

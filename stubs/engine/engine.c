/*
 * Stand-in for the game's native engine (the real C++ library is not here). Every native method of
 * the Java side is implemented by its JNI name and records the call as one line, "Class.method
 * arg ...", through engine.Engine.record. The few that return a value answer from engine.Engine's
 * fields. No other behaviour.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

/* fmt letters: i int, z boolean, j long, s String, b byte[] (length and content),
 * f FileDescriptor (its descriptor number), o any object (String.valueOf). */
static void rec(JNIEnv *env, const char *name, const char *fmt, ...)
{
	char *buf = NULL;
	size_t len = 0;
	FILE *out = open_memstream(&buf, &len);
	va_list ap;
	fputs(name, out);
	va_start(ap, fmt);
	for (const char *p = fmt; *p; p++) {
		fputc(' ', out);
		if (*p == 'i') {
			fprintf(out, "%d", va_arg(ap, jint));
		} else if (*p == 'z') {
			fputs(va_arg(ap, int) ? "true" : "false", out);
		} else if (*p == 'j') {
			fprintf(out, "%lld", (long long)va_arg(ap, jlong));
		} else {
			jobject o = va_arg(ap, jobject);
			if (o == NULL) {
				fputs("null", out);
			} else if (*p == 's') {
				const char *s = (*env)->GetStringUTFChars(env, (jstring)o, NULL);
				fputs(s, out);
				(*env)->ReleaseStringUTFChars(env, (jstring)o, s);
			} else if (*p == 'b') {
				jsize n = (*env)->GetArrayLength(env, (jbyteArray)o);
				jbyte *b = (*env)->GetByteArrayElements(env, (jbyteArray)o, NULL);
				fprintf(out, "%d [", (int)n);
				for (jsize k = 0; k < n; k++)
					fprintf(out, k ? ", %d" : "%d", b[k]);
				fputc(']', out);
				(*env)->ReleaseByteArrayElements(env, (jbyteArray)o, b, JNI_ABORT);
			} else if (*p == 'f') {
				/* "descriptor" on Android, "fd" on a desktop JVM */
				jclass c = (*env)->GetObjectClass(env, o);
				jfieldID id = (*env)->GetFieldID(env, c, "descriptor", "I");
				if (id == NULL) {
					(*env)->ExceptionClear(env);
					id = (*env)->GetFieldID(env, c, "fd", "I");
				}
				fprintf(out, "fd=%d", (*env)->GetIntField(env, o, id));
			} else {
				jclass c = (*env)->FindClass(env, "java/lang/String");
				jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
				jstring js = (jstring)(*env)->CallStaticObjectMethod(env, c, m, o);
				const char *s = (*env)->GetStringUTFChars(env, js, NULL);
				fputs(s, out);
				(*env)->ReleaseStringUTFChars(env, js, s);
			}
		}
	}
	va_end(ap);
	fclose(out);
	jclass engine = (*env)->FindClass(env, "engine/Engine");
	jmethodID record = (*env)->GetStaticMethodID(env, engine, "record", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, engine, record, (*env)->NewStringUTF(env, buf));
	free(buf);
}

static jobject field(JNIEnv *env, const char *name, const char *sig)
{
	jclass engine = (*env)->FindClass(env, "engine/Engine");
	return (*env)->GetStaticObjectField(env, engine, (*env)->GetStaticFieldID(env, engine, name, sig));
}

#define FN(pkg, cls, name) JNIEXPORT void JNICALL Java_##pkg##_##cls##_##name
#define N0(pkg, cls, name) FN(pkg, cls, name)(JNIEnv *e, jclass c) { rec(e, #cls "." #name, ""); }
#define N1(pkg, cls, name, f, t1) FN(pkg, cls, name)(JNIEnv *e, jclass c, t1 a) { rec(e, #cls "." #name, f, a); }
#define N2(pkg, cls, name, f, t1, t2) FN(pkg, cls, name)(JNIEnv *e, jclass c, t1 a, t2 b) { rec(e, #cls "." #name, f, a, b); }
#define N3(pkg, cls, name, f, t1, t2, t3) FN(pkg, cls, name)(JNIEnv *e, jclass c, t1 a, t2 b, t3 d) { rec(e, #cls "." #name, f, a, b, d); }
#define N6(pkg, cls, name, f, t1, t2, t3, t4, t5, t6) FN(pkg, cls, name)(JNIEnv *e, jclass c, t1 a, t2 b, t3 d, t4 g, t5 h, t6 k) { rec(e, #cls "." #name, f, a, b, d, g, h, k); }
#define N4(pkg, cls, name, f, t1, t2, t3, t4) FN(pkg, cls, name)(JNIEnv *e, jclass c, t1 a, t2 b, t3 d, t4 g) { rec(e, #cls "." #name, f, a, b, d, g); }

/* com.Nornetia.Android */
N1(com_Nornetia_Android, ClawActivityCommon, nativeOnText, "s", jstring)
N0(com_Nornetia_Android, ClawActivityCommon, nativeOnTextNewLine)
N4(com_Nornetia_Android, ClawActivityCommon, nativeSetVkbRect, "iiii", jint, jint, jint, jint)
N3(com_Nornetia_Android, ClawActivityCommon, nativeFillAndroidFD, "fii", jobject, jint, jint)

/* com.norlania */
N2(com_norlania, AlertBox, onButton, "io", jint, jobject)
N1(com_norlania_backup, GlBackup, nativeOnRestore, "b", jbyteArray)
N4(com_norlania_gpgs, GpgsActivity, nativeOnActivityResult, "oiio", jobject, jint, jint, jobject)
N1(com_norlania_deeplink, DeepLinkReceiver, nativeOnDeepLink, "s", jstring)

N0(com_norlania, Zendesk, notifyMessageSendFailed)
N0(com_norlania, Zendesk, notifyMessageSent)
N0(com_norlania, Zendesk, notifyZendeskClosed)

JNIEXPORT jstring JNICALL Java_com_norlania_Zendesk_getHardwareKey(JNIEnv *e, jclass c)
{
	rec(e, "Zendesk.getHardwareKey", "");
	return (jstring)field(e, "hardwareKey", "Ljava/lang/String;");
}

/* com.norlania.inapp.google */
N0(com_norlania_inapp_google, InAppStore, nativeOnQueriedProductsBegin)
N6(com_norlania_inapp_google, InAppStore, nativeOnQueriedProductsEntry, "sssssj", jstring, jstring, jstring, jstring, jstring, jlong)
N0(com_norlania_inapp_google, InAppStore, nativeOnQueriedProductsEnd)
N3(com_norlania_inapp_google, InAppStore, nativeOnPurchasePending, "sis", jstring, jint, jstring)
N1(com_norlania_inapp_google, InAppStore, nativeOnPurchaseSupport, "z", jboolean)
N3(com_norlania_inapp_google, InAppStore, nativeOnPurchaseRestore, "sis", jstring, jint, jstring)
N3(com_norlania_inapp_google, InAppStore, nativeOnPurchaseComplete, "sis", jstring, jint, jstring)
N2(com_norlania_inapp_google, InAppStore, nativeOnPurchaseCancel, "si", jstring, jint)
N2(com_norlania_inapp_google, InAppStore, nativeOnPurchaseFail, "si", jstring, jint)
N2(com_norlania_inapp_google, InAppStore, nativeOnPurchaseRefund, "si", jstring, jint)
N3(com_norlania_inapp_google, InAppStore, nativeOnSubscriptionStatus, "szs", jstring, jboolean, jstring)
N1(com_norlania_inapp_google, InAppStore, nativeOnSubscriptionFail, "s", jstring)
N1(com_norlania_inapp_google, InAppStore, nativeOnSubscriptionCancel, "s", jstring)
N2(com_norlania_inapp_google, InAppStore, nativeOnSubscriptionBought, "ss", jstring, jstring)
N2(com_norlania_inapp_google, InAppStore, nativeOnSubscriptionAlreadyOwned, "ss", jstring, jstring)

JNIEXPORT jboolean JNICALL Java_com_norlania_inapp_google_InAppStore_nativeIsNonConsumable(JNIEnv *e, jclass c, jstring sku)
{
	jobject set = field(e, "nonConsumable", "Ljava/util/Set;");
	jmethodID contains = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, set), "contains", "(Ljava/lang/Object;)Z");
	rec(e, "InAppStore.nativeIsNonConsumable", "s", sku);
	return (*e)->CallBooleanMethod(e, set, contains, sku);
}

/* com.midara */
N0(com_midara_ironsource, IronSourceImpl, offerWallAvailable)
N0(com_midara_ironsource, IronSourceImpl, offerWallUnavailable)
N1(com_midara_ironsource, IronSourceImpl, offerWallShowFail, "i", jint)
N1(com_midara_ironsource, IronSourceImpl, offerWallGetCreditsFailed, "i", jint)
N3(com_midara_ironsource, IronSourceImpl, offerWallRewardReceived, "iiz", jint, jint, jboolean)
N0(com_midara_ironsource, IronSourceImpl, offerWallClosed)
N0(com_midara_ironsource, IronSourceImpl, offerWallOpened)
N0(com_midara_unityads, UnityAdsBridge, OnVideoReady)
N0(com_midara_unityads, UnityAdsBridge, OnVideoStarted)
N0(com_midara_unityads, UnityAdsBridge, OnVideoSkipped)
N0(com_midara_unityads, UnityAdsBridge, OnVideoCompleted)
N0(com_midara_unityads, UnityAdsBridge, OnVideoError)
N1(com_midara_vungle, VungleInterface, onAdDisplayed, "s", jstring)
N2(com_midara_vungle, VungleInterface, onAdViewed, "sz", jstring, jboolean)
N1(com_midara_vungle, VungleInterface, onAdLoaded, "s", jstring)
N2(com_midara_vungle, VungleInterface, onAdError, "ss", jstring, jstring)
N1(com_midara_vungle, VungleInterface, onAdFailedToLoad, "s", jstring)
N1(com_midara_vungle, VungleInterface, onAdClosed, "s", jstring)

/* com.norlania ad bridges */
N0(com_norlania_applovin, AppLovin, notifyAdReceived)
N0(com_norlania_applovin, AppLovin, notifyAdFailedToReceive)
N0(com_norlania_applovin, AppLovin, notifyAdDisplayed)
N0(com_norlania_applovin, AppLovin, notifyAdHidden)
N0(com_norlania_applovin, AppLovin, notifyAdClicked)
N0(com_norlania_applovin, AppLovin, notifyVideoReceived)
N0(com_norlania_applovin, AppLovin, notifyVideoFailedToReceive)
N0(com_norlania_applovin, AppLovin, notifyVideoDisplayed)
N0(com_norlania_applovin, AppLovin, notifyVideoHidden)
N0(com_norlania_applovin, AppLovin, notifyVideoClicked)
N2(com_norlania_applovin, AppLovin, notifyVideoReward, "ss", jstring, jstring)
N0(com_norlania_chartboost, ChartboostInterface, ClosedCBAd)
N0(com_norlania_chartboost, ChartboostInterface, FailedCBAd)
N0(com_norlania_chartboost, ChartboostInterface, OnRewardedVideoCached)
N0(com_norlania_chartboost, ChartboostInterface, OnRewardedVideoCacheFail)
N1(com_norlania_chartboost, ChartboostInterface, OnRewardedVideoCompleted, "i", jint)
N0(com_norlania_chartboost, ChartboostInterface, OnRewardedVideoDisplayWillStart)
N0(com_norlania_chartboost, ChartboostInterface, OnRewardedVideoDisplayFinished)
N0(com_norlania_chartboost, ChartboostInterface, OnRewardedVideoDismissed)

JNIEXPORT jboolean JNICALL Java_com_norlania_chartboost_ChartboostInterface_ShouldDisplayCBAd(JNIEnv *e, jclass c)
{
	jclass engine = (*e)->FindClass(e, "engine/Engine");
	rec(e, "ChartboostInterface.ShouldDisplayCBAd", "");
	return (*e)->GetStaticBooleanField(e, engine, (*e)->GetStaticFieldID(e, engine, "shouldDisplayCBAd", "Z"));
}

N2(com_norlania_adcolony, AdColonySDK, nativeOnAdColonyAdAvailabilityChange, "zs", jboolean, jstring)
N3(com_norlania_adcolony, AdColonySDK, nativeOnAdColonyV4VCReward, "zsi", jboolean, jstring, jint)
N0(com_norlania_adcolony, AdColonySDK, nativeOnAdColonyAdStarted)
N1(com_norlania_adcolony, AdColonySDK, nativeOnAdColonyAdAttemptFinished, "z", jboolean)

/*
 * Stand-in for the publisher's JNI library "native-lib", part of the ad-services stand-in.
 * FireBaseInitializeApp loads it and splits what it returns on "::" into the ad, billing and
 * Firebase ids. The publisher's ids are unknown and the ad services here are stand-ins that never
 * show an ad, so these are placeholders in the shape the caller splits: 8 fields and 4 fields.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_mobi_oblenex_compressor_FireBaseInitializeApp_StringAdmobCode(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "placeholder-pub-id::placeholder-app-id::placeholder-banner-id::placeholder-interstitial-id::"
            "placeholder-native-id::placeholder-merchant-id::placeholder-inapp-key::placeholder-firebase-key");
}

JNIEXPORT jstring JNICALL
Java_mobi_oblenex_compressor_FireBaseInitializeApp_StringFBCode(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "placeholder-fb-native-banner-id::placeholder-fb-native-id::placeholder-fb-rectangle-id::"
            "placeholder-fb-interstitial-id");
}

/* Pixel operations for com.ixrador.phootmk.effect.NativeImageProcessor, in place on ARGB ints. */
#include <jni.h>

#define FN(name) Java_com_ixrador_phootmk_effect_NativeImageProcessor_##name

static int clamp(int c) { return c < 0 ? 0 : (c > 255 ? 255 : c); }

/* Runs op on every pixel's r, g, b (alpha kept). */
static void each(JNIEnv *env, jintArray array, jint w, jint h,
                 void (*op)(int *rgb, const int *args), const int *args) {
    jsize n = (*env)->GetArrayLength(env, array);
    if ((jlong) w * h < n) n = (jsize) ((jlong) w * h);
    if (n <= 0) return;
    jint *p = (*env)->GetIntArrayElements(env, array, NULL);
    if (p == NULL) return;
    for (jsize i = 0; i < n; i++) {
        unsigned int px = (unsigned int) p[i];
        int rgb[3] = { (px >> 16) & 0xff, (px >> 8) & 0xff, px & 0xff };
        op(rgb, args);
        p[i] = (jint) ((px & 0xff000000u) | ((unsigned) clamp(rgb[0]) << 16)
                       | ((unsigned) clamp(rgb[1]) << 8) | (unsigned) clamp(rgb[2]));
    }
    (*env)->ReleaseIntArrayElements(env, array, p, 0);
}

static void brightness(int *c, const int *a) {
    for (int i = 0; i < 3; i++) c[i] += a[0];
}

static void contrast(int *c, const int *a) {
    for (int i = 0; i < 3; i++) c[i] = 128 + (c[i] - 128) * a[0] / 100;
}

static void saturation(int *c, const int *a) {
    int grey = (299 * c[0] + 587 * c[1] + 114 * c[2]) / 1000;
    for (int i = 0; i < 3; i++) c[i] = grey + (c[i] - grey) * a[0] / 100;
}

static void multiply(int *c, const int *a) {
    for (int i = 0; i < 3; i++) c[i] = c[i] * a[i] / 100;
}

JNIEXPORT void JNICALL FN(doBrightness)(JNIEnv *env, jclass cls, jintArray p, jint value, jint w, jint h) {
    int args[1] = { value };
    each(env, p, w, h, brightness, args);
}

JNIEXPORT void JNICALL FN(doContrast)(JNIEnv *env, jclass cls, jintArray p, jint percent, jint w, jint h) {
    int args[1] = { percent };
    each(env, p, w, h, contrast, args);
}

JNIEXPORT void JNICALL FN(doSaturation)(JNIEnv *env, jclass cls, jintArray p, jint percent, jint w, jint h) {
    int args[1] = { percent };
    each(env, p, w, h, saturation, args);
}

JNIEXPORT void JNICALL FN(doColourMultiply)(JNIEnv *env, jclass cls, jintArray p,
                                            jint red, jint green, jint blue, jint w, jint h) {
    int args[3] = { red, green, blue };
    each(env, p, w, h, multiply, args);
}

/* Stand-in for the native TTS engine libTtsEngine.so (the natives of com.meltadex.tts.TtsEngine).
 * The engine can't be had: synthesis is handed to Debian's espeak-ng (libespeak-ng).
 * ivTTS_Create keeps the data folder it is given (third argument) and starts espeak-ng;
 * ivTTS_SetParam keeps the values (256 language: 1 Chinese, 2 English picks the voice; 257 code page);
 * ivTTS_SynthText writes the text as a WAV at <data folder>xmgdnavi.wav and returns 0, non-zero when it
 * can't synthesize or write the file; ivTTS_Destroy ends the engine (synthesis fails until the next
 * ivTTS_Create). espeak-ng itself is started once per process: libespeak-ng 1.51 hangs in
 * espeak_Terminate after a restart. Create, SetParam and Destroy are logged through android.util.Log
 * (tag "TtsEngine"). */
// link: -lespeak-ng
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <espeak-ng/speak_lib.h>

#define MAX_PARAMS 16

static char dataDir[4096];
static int rate, created;
static int params[MAX_PARAMS][2];
static int paramCount;
static short *samples;
static size_t sampleCount, sampleCap;

static void logCall(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "TtsEngine"), (*env)->NewStringUTF(env, text));
}

static int param(int id, int fallback)
{
	for (int i = 0; i < paramCount; i++)
		if (params[i][0] == id)
			return params[i][1];
	return fallback;
}

static int collect(short *wav, int n, espeak_EVENT *events)
{
	if (wav != NULL && n > 0) {
		if (sampleCount + n > sampleCap) {
			short *grown = realloc(samples, (sampleCount + n) * 2 * sizeof *samples);
			if (grown == NULL)
				return 1;
			samples = grown;
			sampleCap = (sampleCount + n) * 2;
		}
		memcpy(samples + sampleCount, wav, n * sizeof *wav);
		sampleCount += n;
	}
	return 0;
}

static void put(FILE *f, unsigned value, int bytes)
{
	while (bytes-- > 0) {
		fputc(value & 0xff, f);
		value >>= 8;
	}
}

/* 16-bit mono PCM WAV of the collected samples; 0 when written. */
static int writeWav(const char *path)
{
	FILE *f = fopen(path, "wb");
	if (f == NULL)
		return -1;
	unsigned size = (unsigned) (sampleCount * 2);
	fputs("RIFF", f);
	put(f, 36 + size, 4);
	fputs("WAVEfmt ", f);
	put(f, 16, 4);
	put(f, 1, 2);
	put(f, 1, 2);
	put(f, rate, 4);
	put(f, rate * 2, 4);
	put(f, 2, 2);
	put(f, 16, 2);
	fputs("data", f);
	put(f, size, 4);
	for (size_t i = 0; i < sampleCount; i++)
		put(f, (unsigned short) samples[i], 2);
	int failed = ferror(f);
	return fclose(f) == 0 && !failed ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_meltadex_tts_TtsEngine_ivTTS_1Create(JNIEnv *env, jclass cls,
		jstring engineBinDirPath, jobjectArray vcLibNames, jstring uid)
{
	if (uid == NULL)
		return -1;
	const char *dir = (*env)->GetStringUTFChars(env, uid, NULL);
	snprintf(dataDir, sizeof dataDir, "%s", dir);
	(*env)->ReleaseStringUTFChars(env, uid, dir);
	paramCount = 0;
	logCall(env, "ivTTS_Create");
	if (rate <= 0)
		rate = espeak_Initialize(AUDIO_OUTPUT_SYNCHRONOUS, 0, NULL, espeakINITIALIZE_DONT_EXIT);
	if (rate <= 0)
		return -1;
	espeak_SetSynthCallback(collect);
	created = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_meltadex_tts_TtsEngine_ivTTS_1Destroy(JNIEnv *env, jclass cls)
{
	logCall(env, "ivTTS_Destroy");
	created = 0;
	free(samples);
	samples = NULL;
	sampleCount = sampleCap = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_meltadex_tts_TtsEngine_ivTTS_1SetParam(JNIEnv *env, jclass cls, jint paramID, jint value)
{
	int i = 0;
	while (i < paramCount && params[i][0] != paramID)
		i++;
	if (i == MAX_PARAMS)
		return -1;
	if (i == paramCount)
		paramCount++;
	params[i][0] = paramID;
	params[i][1] = value;
	char text[48];
	snprintf(text, sizeof text, "ivTTS_SetParam %d %d", (int) paramID, (int) value);
	logCall(env, text);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_meltadex_tts_TtsEngine_ivTTS_1SynthText(JNIEnv *env, jclass cls, jbyteArray synthText)
{
	if (!created || synthText == NULL)
		return -1;
	jsize n = (*env)->GetArrayLength(env, synthText);
	char *text = calloc(n + 1, 1);
	if (text == NULL)
		return -1;
	(*env)->GetByteArrayRegion(env, synthText, 0, n, (jbyte *) text);
	unsigned flags = param(257, 0) == 65001 ? espeakCHARS_UTF8 : espeakCHARS_AUTO;
	sampleCount = 0;
	int failed = espeak_SetVoiceByName(param(256, 1) == 2 ? "en" : "cmn") != EE_OK
		|| espeak_Synth(text, n + 1, 0, POS_CHARACTER, 0, flags, NULL, NULL) != EE_OK
		|| sampleCount == 0;
	free(text);
	if (failed)
		return 1;
	char path[4200];
	snprintf(path, sizeof path, "%sxmgdnavi.wav", dataDir);
	return writeWav(path) == 0 ? 0 : 2;
}

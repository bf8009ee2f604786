/*
 * Stand-in for the native emulator core, libtigerarcade.so. The real core is a whole arcade
 * emulator and renderer and is not part of this project. This library lets the app's own code
 * run through ICore unchanged: it knows a small table of games and accepts their zip files, and
 * for the loaded game it draws a plain picture, a block on a background that the direction keys
 * move and the buttons recolour, about 60 frames a second. There is no sound device: while sound
 * is on, a small square shows in the bottom right corner instead.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

struct game {
	const char *name;
	const char *fullname;
	const char *manufacturer;
	const char *year;
	int width, height;
};

static const struct game games[] = {
	{ "1944", "1944: The Loop Master", "Capcom (CPS2)", "2000", 384, 224 },
	{ "avsp", "Alien vs. Predator", "Capcom (CPS2)", "1994", 384, 224 },
	{ "batcir", "Battle Circuit", "Capcom (CPS2)", "1997", 384, 224 },
	{ "dino", "Cadillacs and Dinosaurs", "Capcom (CPS1)", "1993", 384, 224 },
	{ "sfa2", "Street Fighter Alpha 2", "Capcom (CPS2)", "1996", 384, 224 },
	{ "truxton", "Truxton", "Toaplan / Taito", "1988", 240, 320 },
	{ "neogeo", "Neo Geo BIOS", "SNK (Neo Geo)", "1990", 320, 224 },
};
#define GAME_COUNT ((int) (sizeof(games) / sizeof(games[0])))

/* key bits of com.norvarix.game.arcade.KeyCode */
#define KEY_UP 0x01
#define KEY_DOWN 0x02
#define KEY_LEFT 0x04
#define KEY_RIGHT 0x08
#define KEY_BUTTON_A 0x40
#define KEY_BUTTON_B 0x80
#define KEY_BUTTON_C 0x100

#define BLOCK 16
#define STEP 2
#define BACKGROUND 0xff203040u
#define SOUND_MARK 0xff30c030u
#define FRAME_NS 16666667L

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t run_ended = PTHREAD_COND_INITIALIZER;
static const struct game *running; /* the loaded game, or NULL */
static unsigned char *pixels;      /* its screen, one native-endian 32-bit ARGB value a pixel */
static long frames;
static int block_x, block_y, keys;
static int quit, paused, in_run, sound;

static const struct game *find_game(const char *name)
{
	for (int i = 0; i < GAME_COUNT; i++)
		if (strcasecmp(games[i].name, name) == 0)
			return &games[i];
	return NULL;
}

/* The game a ROM file holds: an existing zip whose base name, without .zip, is in the table. */
static const struct game *rom_game(JNIEnv *env, jstring path)
{
	const char *file = (*env)->GetStringUTFChars(env, path, NULL);
	const struct game *g = NULL;
	char magic[2];
	FILE *f = fopen(file, "rb");

	if (f != NULL) {
		if (fread(magic, 1, 2, f) == 2 && magic[0] == 'P' && magic[1] == 'K') {
			const char *base = strrchr(file, '/');
			char name[256];
			size_t len;

			snprintf(name, sizeof(name), "%s", base ? base + 1 : file);
			len = strlen(name);
			if (len > 4 && strcasecmp(name + len - 4, ".zip") == 0)
				name[len - 4] = '\0';
			g = find_game(name);
		}
		fclose(f);
	}
	(*env)->ReleaseStringUTFChars(env, path, file);
	return g;
}

static void set_string(JNIEnv *env, jobject obj, jclass cls, const char *field, const char *value)
{
	jfieldID id = (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;");
	jstring s = (*env)->NewStringUTF(env, value);

	(*env)->SetObjectField(env, obj, id, s);
	(*env)->DeleteLocalRef(env, s);
}

static jboolean fill_rom_info(JNIEnv *env, const struct game *g, jobject ri)
{
	jclass cls;

	if (g == NULL)
		return JNI_FALSE;
	cls = (*env)->GetObjectClass(env, ri);
	set_string(env, ri, cls, "fullname", g->fullname);
	set_string(env, ri, cls, "manufacturer", g->manufacturer);
	set_string(env, ri, cls, "released", g->year);
	(*env)->SetIntField(env, ri, (*env)->GetFieldID(env, cls, "screenWidth", "I"), g->width);
	(*env)->SetIntField(env, ri, (*env)->GetFieldID(env, cls, "screenHeight", "I"), g->height);
	return JNI_TRUE;
}

/* One frame of the loaded game: the keys move the block, then the screen is drawn. */
static void emulate_frame(void)
{
	int w = running->width, h = running->height;
	unsigned int colour = 0xff000000u;

	if (keys & KEY_UP)
		block_y -= STEP;
	if (keys & KEY_DOWN)
		block_y += STEP;
	if (keys & KEY_LEFT)
		block_x -= STEP;
	if (keys & KEY_RIGHT)
		block_x += STEP;
	block_x = block_x < 0 ? 0 : (block_x > w - BLOCK ? w - BLOCK : block_x);
	block_y = block_y < 0 ? 0 : (block_y > h - BLOCK ? h - BLOCK : block_y);

	colour |= (keys & KEY_BUTTON_A) ? 0xff0000u : 0;
	colour |= (keys & KEY_BUTTON_B) ? 0x00ff00u : 0;
	colour |= (keys & KEY_BUTTON_C) ? 0x0000ffu : 0;
	if (colour == 0xff000000u)
		colour = 0xffffffffu;

	for (int y = 0; y < h; y++) {
		for (int x = 0; x < w; x++) {
			int in_block = x >= block_x && x < block_x + BLOCK && y >= block_y && y < block_y + BLOCK;
			int in_mark = sound && x >= w - 8 && y >= h - 8;
			unsigned int c = in_block ? colour : (in_mark ? SOUND_MARK : BACKGROUND);

			memcpy(pixels + 4 * (y * w + x), &c, 4);
		}
	}
	frames++;
}

JNIEXPORT jboolean JNICALL Java_com_norvarix_game_ICore_initialize(JNIEnv *env, jclass cls,
		jstring datadir, jstring pname, jint emuMode)
{
	pthread_mutex_lock(&lock);
	quit = 0;
	paused = 0;
	keys = 0;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_norvarix_game_ICore_loadROM(JNIEnv *env, jclass cls, jstring rom)
{
	const struct game *g = rom_game(env, rom);
	unsigned char *screen;

	if (g == NULL)
		return JNI_FALSE;
	pthread_mutex_lock(&lock);
	screen = realloc(pixels, (size_t) g->width * g->height * 4);
	if (screen == NULL) {
		pthread_mutex_unlock(&lock);
		return JNI_FALSE;
	}
	pixels = screen;
	running = g;
	frames = 0;
	keys = 0;
	block_x = (g->width - BLOCK) / 2;
	block_y = (g->height - BLOCK) / 2;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

/*
 * Runs on the calling thread until stop() or clean(). Frames are made and handed on with the lock
 * held, so once pause() returns no frame is under way.
 */
JNIEXPORT void JNICALL Java_com_norvarix_game_ICore_run(JNIEnv *env, jclass cls)
{
	jmethodID init = (*env)->GetStaticMethodID(env, cls, "onScreenInitialize", "(II)V");
	jmethodID update = (*env)->GetStaticMethodID(env, cls, "onScreenUpdate", "(Ljava/nio/ByteBuffer;)V");
	const struct game *shown = NULL;
	struct timespec next, now;

	clock_gettime(CLOCK_MONOTONIC, &next);
	pthread_mutex_lock(&lock);
	in_run = 1;
	while (!quit) {
		if (running != NULL && !paused) {
			jobject buffer;

			if (shown != running) {
				shown = running;
				(*env)->CallStaticVoidMethod(env, cls, init, running->width, running->height);
			}
			emulate_frame();
			buffer = (*env)->NewDirectByteBuffer(env, pixels, (jlong) running->width * running->height * 4);
			(*env)->CallStaticVoidMethod(env, cls, update, buffer);
			(*env)->DeleteLocalRef(env, buffer);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionDescribe(env);
				(*env)->ExceptionClear(env);
			}
		}
		pthread_mutex_unlock(&lock);

		next.tv_nsec += FRAME_NS;
		if (next.tv_nsec >= 1000000000L) {
			next.tv_nsec -= 1000000000L;
			next.tv_sec++;
		}
		clock_gettime(CLOCK_MONOTONIC, &now);
		if (now.tv_sec > next.tv_sec + 1)
			next = now; /* far behind: start the beat again */
		clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
		pthread_mutex_lock(&lock);
	}
	in_run = 0;
	pthread_cond_broadcast(&run_ended);
	pthread_mutex_unlock(&lock);
}

/* Sets one of the core's switches between frames. */
static void set_locked(int *flag, int value)
{
	pthread_mutex_lock(&lock);
	*flag = value;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norvarix_game_ICore_setKey(JNIEnv *env, jclass cls, jint key)
{
	set_locked(&keys, key);
}

JNIEXPORT void JNICALL Java_com_norvarix_game_ICore_pause(JNIEnv *env, jclass cls)
{
	set_locked(&paused, 1);
}

JNIEXPORT void JNICALL Java_com_norvarix_game_ICore_resume(JNIEnv *env, jclass cls)
{
	set_locked(&paused, 0);
}

JNIEXPORT void JNICALL Java_com_norvarix_game_ICore_stop(JNIEnv *env, jclass cls)
{
	set_locked(&quit, 1);
}

/* Ends run() if it still goes, then frees the loaded game. */
JNIEXPORT void JNICALL Java_com_norvarix_game_ICore_clean(JNIEnv *env, jclass cls)
{
	struct timespec limit;

	clock_gettime(CLOCK_REALTIME, &limit);
	limit.tv_sec += 2;
	pthread_mutex_lock(&lock);
	quit = 1;
	while (in_run && pthread_cond_timedwait(&run_ended, &lock, &limit) == 0)
		;
	free(pixels);
	pixels = NULL;
	running = NULL;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norvarix_game_ICore_save(JNIEnv *env, jclass cls, jstring stateFile)
{
	const char *file = (*env)->GetStringUTFChars(env, stateFile, NULL);
	FILE *f;

	pthread_mutex_lock(&lock);
	if (running != NULL && (f = fopen(file, "w")) != NULL) {
		fprintf(f, "%s %ld %d %d %d\n", running->name, frames, block_x, block_y, keys);
		fclose(f);
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, stateFile, file);
}

/* Reads back a state that save() wrote for the loaded game. */
JNIEXPORT void JNICALL Java_com_norvarix_game_ICore_load(JNIEnv *env, jclass cls, jstring stateFile)
{
	const char *file = (*env)->GetStringUTFChars(env, stateFile, NULL);
	FILE *f;
	char name[64];
	long n;
	int x, y, k;

	pthread_mutex_lock(&lock);
	if (running != NULL && (f = fopen(file, "r")) != NULL) {
		if (fscanf(f, "%63s %ld %d %d %d", name, &n, &x, &y, &k) == 5
				&& strcmp(name, running->name) == 0) {
			frames = n;
			block_x = x;
			block_y = y;
			keys = k;
		}
		fclose(f);
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, stateFile, file);
}

JNIEXPORT void JNICALL Java_com_norvarix_game_ICore_soundOn(JNIEnv *env, jclass cls)
{
	set_locked(&sound, 1);
}

JNIEXPORT void JNICALL Java_com_norvarix_game_ICore_soundOff(JNIEnv *env, jclass cls)
{
	set_locked(&sound, 0);
}

JNIEXPORT jint JNICALL Java_com_norvarix_game_ICore_getSupportedGameCount(JNIEnv *env, jclass cls)
{
	return GAME_COUNT;
}

JNIEXPORT jboolean JNICALL Java_com_norvarix_game_ICore_getRomInfo__ILcom_norvarix_game_RomInfo_2(
		JNIEnv *env, jclass cls, jint n, jobject ri)
{
	return fill_rom_info(env, n >= 0 && n < GAME_COUNT ? &games[n] : NULL, ri);
}

JNIEXPORT jboolean JNICALL Java_com_norvarix_game_ICore_getRomInfo__Ljava_lang_String_2Lcom_norvarix_game_RomInfo_2(
		JNIEnv *env, jclass cls, jstring rom, jobject ri)
{
	return fill_rom_info(env, rom_game(env, rom), ri);
}

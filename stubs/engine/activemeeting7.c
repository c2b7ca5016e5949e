/*
 * Stand-in for the native meeting engine (libactivemeeting7.so). The real engine, which connects to the
 * meeting server and carries audio, video and whiteboard data, can't be had; this plain stand-in was
 * written from the app's callers. It implements the natives ActiveMeeting7Activity declares:
 * - nativeLoginServer answers, over UDPServer's loopback port, what a meeting server would: login
 *   accepted with my user id, a user list holding me, the room's status (free-speak mode). A meeting
 *   server shares the accounts of the web API, so an account's user id is the one the web API stand-in
 *   (127.0.0.1:18080, app_host) gives at login; a guest gets an id of its own;
 * - nativeChangeStatus reports my own status change back as a user-status event, and the host's controls
 *   (nativeCastUserVoice, nativeCastUserVideo, nativeUserStatus) report the user's new status the same way,
 *   as a meeting server tells everyone in the room (a cast to user 0, everyone, reports nothing: the
 *   stand-in keeps no user list);
 * - nativeCallUserPhone answers 1 (OK); every other call is accepted and does nothing.
 * Events are UDPServer packets: big-endian header [40][status number], little-endian payload.
 * The status numbers are ActiveMeeting7Activity's STATUS_* constants.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <sys/time.h>

#define P(name) Java_com_privivia_android_ActiveMeeting7_ActiveMeeting7Activity_##name

enum { STATUS_LOGIN = 1, STATUS_USERLIST = 2, STATUS_USERSTATUS = 5, STATUS_ROOMSTATUS = 6 };
enum { ST_LOGINSRV = 1, ST_LOGINCLS = 2, ST_VOICECAST = 4, ST_VIDEOCAST = 8, TUT_SPEAKFREE_MODE = 39 };

static int udp_port;           /* UDPServer.PORT */
static int my_uid;             /* 0 while logged out */
static int next_uid = 1000000; /* ids the stand-in hands guests */

static int put_le(unsigned char *b, int off, int v) {
	b[off] = v; b[off + 1] = v >> 8; b[off + 2] = v >> 16; b[off + 3] = v >> 24;
	return off + 4;
}

static void send_status(int status, const unsigned char *payload, int len) {
	unsigned char b[1024];
	struct sockaddr_in to;
	int s = socket(AF_INET, SOCK_DGRAM, 0);
	if (s < 0)
		return;
	*(int *)b = htonl(40);
	*(int *)(b + 4) = htonl(status);
	memcpy(b + 8, payload, len);
	memset(&to, 0, sizeof to);
	to.sin_family = AF_INET;
	to.sin_port = htons(udp_port);
	to.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	sendto(s, b, 8 + len, 0, (struct sockaddr *)&to, sizeof to);
	close(s);
}

/* form-encodes s into out */
static int encode(char *out, const char *s) {
	int n = 0;
	for (; *s; s++)
		n += (*s >= '0' && *s <= '9') || (*s >= 'A' && *s <= 'Z') || (*s >= 'a' && *s <= 'z')
				? sprintf(out + n, "%c", *s) : sprintf(out + n, "%%%02X", (unsigned char)*s);
	return n;
}

/* the account's user id from the web API's login, 0 when it refuses or doesn't answer */
static int account_id(const char *user, const char *pass) {
	char body[1024], req[1400], resp[4096], *id;
	int s, n = 0, got;
	struct sockaddr_in to;
	struct timeval wait = { 2, 0 };
	if (strlen(user) > 100 || strlen(pass) > 100)
		return 0;
	n = sprintf(body, "method=imm.user.login&username=");
	n += encode(body + n, user);
	n += sprintf(body + n, "&password=");
	n += encode(body + n, pass);
	n = sprintf(req, "POST /router HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\n"
			"Content-Length: %d\r\n\r\n%s", n, body);
	memset(&to, 0, sizeof to);
	to.sin_family = AF_INET;
	to.sin_port = htons(18080);
	to.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	if ((s = socket(AF_INET, SOCK_STREAM, 0)) < 0)
		return 0;
	setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &wait, sizeof wait);
	if (connect(s, (struct sockaddr *)&to, sizeof to) == 0 && write(s, req, n) == n)
		for (n = 0; n < (int)sizeof resp - 1 && (got = read(s, resp + n, sizeof resp - 1 - n)) > 0; n += got)
			;
	else
		n = 0;
	close(s);
	resp[n] = 0;
	return strstr(resp, "\"return\":200") && (id = strstr(resp, "\"userId\":")) ? atoi(id + 9) : 0;
}

JNIEXPORT void JNICALL P(nativeLoginServer)(JNIEnv *env, jclass c, jstring serverIp, jint serverPort, jint roomId,
		jstring roomPass, jstring userName, jstring userPass, jstring nickName, jint userType, jint isAnonymous,
		jint udpPort) {
	unsigned char b[512];
	const char *nick = nickName ? (*env)->GetStringUTFChars(env, nickName, NULL) : "";
	const char *user = userName ? (*env)->GetStringUTFChars(env, userName, NULL) : "";
	const char *pass = userPass ? (*env)->GetStringUTFChars(env, userPass, NULL) : "";
	int n, off;
	udp_port = udpPort;
	my_uid = account_id(user, pass);              /* an account's credentials, whatever isAnonymous says */
	if (my_uid == 0)
		my_uid = next_uid++;
	if (userName)
		(*env)->ReleaseStringUTFChars(env, userName, user);
	if (userPass)
		(*env)->ReleaseStringUTFChars(env, userPass, pass);
	off = put_le(b, 0, my_uid);
	off = put_le(b, off, 1);                      /* names are UTF-8 */
	send_status(STATUS_LOGIN, b, off);
	n = strlen(nick) > 127 ? 127 : strlen(nick);  /* UserList keeps names in 128 bytes */
	off = put_le(b, 0, 1);                        /* one user: me */
	off = put_le(b, off, my_uid);
	off = put_le(b, off, ST_LOGINSRV | ST_LOGINCLS);
	off = put_le(b, off, 0);                      /* video capture status */
	off = put_le(b, off, 0);                      /* capture count */
	off = put_le(b, off, userType);
	off = put_le(b, off, 0);                      /* utpEx */
	off = put_le(b, off, n);
	memcpy(b + off, nick, n);
	send_status(STATUS_USERLIST, b, off + n);
	if (nickName)
		(*env)->ReleaseStringUTFChars(env, nickName, nick);
	off = put_le(b, 0, TUT_SPEAKFREE_MODE);
	off = put_le(b, off, 1);
	off = put_le(b, off, 0);
	send_status(STATUS_ROOMSTATUS, b, off);
}

JNIEXPORT void JNICALL P(nativeLogoutServer)(JNIEnv *env, jclass c) {
	my_uid = 0;
}

/* a user's status changed: the event every client in the room gets */
static void report_status(int uid, int status, int bSet) {
	unsigned char b[9];
	int off;
	if (my_uid == 0 || uid == 0)
		return;
	off = put_le(b, 0, uid);
	off = put_le(b, off, status);
	b[off] = bSet;
	send_status(STATUS_USERSTATUS, b, off + 1);
}

JNIEXPORT void JNICALL P(nativeChangeStatus)(JNIEnv *env, jclass c, jint status, jint bSet) {
	report_status(my_uid, status, bSet);
}

JNIEXPORT void JNICALL P(nativeCastUserVoice)(JNIEnv *env, jclass c, jint uid, jboolean on) {
	report_status(uid, ST_VOICECAST, on);
}

JNIEXPORT void JNICALL P(nativeCastUserVideo)(JNIEnv *env, jclass c, jint uid, jint ch, jboolean on) {
	report_status(uid, ST_VIDEOCAST, on);
}

JNIEXPORT void JNICALL P(nativeUserStatus)(JNIEnv *env, jclass c, jint uid, jint status, jboolean set) {
	report_status(uid, status, set);
}

JNIEXPORT jint JNICALL P(nativeCallUserPhone)(JNIEnv *env, jclass c, jbyteArray phone, jbyteArray extra) {
	return 1;
}

/* accepted, nothing more */
JNIEXPORT void JNICALL P(nativeCastVoice)(JNIEnv *env, jclass c, jint status, jint bSet) {}
JNIEXPORT void JNICALL P(nativeOpenCloseVideo)(JNIEnv *env, jclass c, jint uid, jint ch) {}
JNIEXPORT void JNICALL P(nativeChangeClassStatus)(JNIEnv *env, jclass c, jint mode, jboolean set) {}
JNIEXPORT void JNICALL P(nativeSetCGlobal_1RecallSpeaker)(JNIEnv *env, jclass c, jint uid) {}
JNIEXPORT void JNICALL P(nativeSetCGlobal_1RecallPower)(JNIEnv *env, jclass c, jint power) {}
JNIEXPORT void JNICALL P(nativeSetCGlobal_1SetAssPower)(JNIEnv *env, jclass c, jint uid, jint power, jboolean set) {}
JNIEXPORT void JNICALL P(nativeSelectCombineStream)(JNIEnv *env, jclass c, jint stream) {}
JNIEXPORT void JNICALL P(nativeSetAudioAlgorithm)(JNIEnv *env, jclass c, jint algorithm) {}
JNIEXPORT void JNICALL P(nativeEnableAEC)(JNIEnv *env, jclass c, jint on, jint rate, jint echo) {}
JNIEXPORT void JNICALL P(nativeRawVoiceCaptured)(JNIEnv *env, jclass c, jbyteArray pcm, jint len) {}
JNIEXPORT void JNICALL P(nativeRequestKeyFrame)(JNIEnv *env, jclass c, jlong src, jint ch) {}
JNIEXPORT void JNICALL P(nativeSetSurpportMediaCodecDecoder)(JNIEnv *env, jclass c, jint hw, jint src, jint ch) {}
JNIEXPORT void JNICALL P(nativeSetVideoSurface)(JNIEnv *env, jclass c, jobject surface, jboolean attach, jint i) {}
JNIEXPORT void JNICALL P(nativeNv21ToYv12)(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h) {}
JNIEXPORT void JNICALL P(nativeNv21ToNv12)(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h) {}
JNIEXPORT void JNICALL P(nativeEWBData)(JNIEnv *env, jclass c, jbyteArray data, jint len) {}
JNIEXPORT void JNICALL P(nativeDownloadFile)(JNIEnv *env, jclass c, jbyteArray name, jint type) {}

/*
 * Starts a local HttpServer on a free port whose single handler serves every path. The tests call
 * the HTTP, download and upload clients through their engine entry points by reflection, then wait
 * for the engine callbacks that EngineRecord records. Every response sets the cookie sid=42, and
 * seen records the Cookie header of each request, so a later request shows whether a client kept
 * the cookie. The arrived and release semaphores let a test park a response before its headers or
 * partway through its body, abort the transfer, and then let the server go on.
 */
package global.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import engine.EngineRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** E1-E3: the game's HTTP requests, downloads and uploads against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpIoTest {
    /**
     * 5000 bytes ("0123456789" repeated 500 times), which is where the 5000 totals in the progress
     * checks below come from.
     */
    private static final byte[] BODY = "0123456789".repeat(500).getBytes(StandardCharsets.US_ASCII);

    private HttpServer server;
    private String base;
    /** "path cookie" of each request the server got. */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    /** /slow (mid-body) and /hold (before the headers) wait here after telling arrived. */
    private final Semaphore arrived = new Semaphore(0);
    /**
     * Each test releases one permit for each response it parked; tearDown releases more to free
     * any leftovers.
     */
    private final Semaphore release = new Semaphore(0);
    private GameSystemBase game;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. The cached thread pool keeps a parked handler
        // from blocking the requests that follow it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.add(path + " " + exchange.getRequestHeaders().getFirst("Cookie"));
            byte[] in = exchange.getRequestBody().readAllBytes();
            // The two X-Pair values check how a repeated header reaches the engine.
            exchange.getResponseHeaders().add("Set-Cookie", "sid=42");
            exchange.getResponseHeaders().add("X-Pair", "a");
            exchange.getResponseHeaders().add("X-Pair", "b");
            if (path.equals("/hold")) {
                hold();
            }
            if (path.equals("/missing")) {
                // A length of -1 sends the 404 with no body at all.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = path.equals("/echo") ? in : BODY;
            // /chunked answers without a content length
            exchange.sendResponseHeaders(200, path.equals("/chunked") ? 0 : body.length);
            OutputStream out = exchange.getResponseBody();
            // /slow sends its first 100 bytes, flushes them, waits in hold, and only then writes
            // the other 4900.
            int split = path.equals("/slow") ? 100 : body.length;
            out.write(body, 0, split);
            out.flush();
            if (split < body.length) {
                hold();
                out.write(body, split, body.length - split);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        game = DeviceFixture.newGame(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Releasing ten permits frees any handler still waiting, so stop does not hang on one.
        release.release(10);
        server.stop(0);
    }

    /**
     * Signals the test first and then waits. The 10-second limit means a handler that is never
     * released still finishes.
     */
    private void hold() {
        arrived.release();
        try {
            release.tryAcquire(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so that callbacks posted from
     * worker threads reach EngineRecord. A final idle and assertion follow, and on failure the
     * message lists every recorded call.
     */
    private static List<EngineRecord.Call> await(String name, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (EngineRecord.calls(name).size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<EngineRecord.Call> calls = EngineRecord.calls(name);
        assertTrue(name + " in " + EngineRecord.calls(), calls.size() >= count);
        return calls;
    }

    /** Calls a method of the module as the engine does and lets the main looper run its posts. */
    private static void call(Object target, String method, Object... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = args[i] instanceof Long ? long.class : args[i] instanceof String[] ? String[].class
                    : args[i] == null || args[i] instanceof byte[] ? byte[].class
                    : args[i] instanceof OkHttpClient ? Object.class : String.class;
            params[i] = ClassParameter.from(type, args[i]);
        }
        ReflectionHelpers.callInstanceMethod(target, method, params);
        // Idles the main looper so anything the entry point posted runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the argument at the given index from each call, in the order the calls were
     * recorded.
     */
    private static List<Object> args(List<EngineRecord.Call> calls, int index) {
        List<Object> values = new ArrayList<>();
        for (EngineRecord.Call call : calls) {
            values.add(call.args[index]);
        }
        return values;
    }

    @Test
    public void requestStreamsItsResponseAndAborts() throws Exception {
        // _GetInstance is a static accessor, so this one instance serves every request made in
        // this test.
        Object http = ReflectionHelpers.callStaticMethod(ModuleHttpClientJNI.class, "_GetInstance");
        // the client GameSystemJNI hands the engine: the game's HTTP cache and no cookies
        OkHttpClient client = new OkHttpClient.Builder().cache(game.gameSystemJni.getHttpCache())
                .cookieJar(CookieJar.NO_COOKIES).build();
        call(http, "_send", client, 0x71L, "POST", base + "/echo", 5000L,
                new String[]{"Content-Type", "text/plain"}, BODY);
        await("nativeOnResponseContent", 1);
        assertEquals(Arrays.asList(0x71L), args(EngineRecord.calls("nativeOnRequestStart"), 0));
        Object[] start = EngineRecord.calls("nativeOnResponseStart").get(0).args;
        // The status text "OK" is passed along with the id, URL and code.
        assertEquals(Arrays.asList(0x71L, base + "/echo", 200, "OK"), Arrays.asList(start).subList(0, 4));
        List<String> headers = Arrays.asList((String[]) start[4]);
        // Header names arrive in lower case, and repeated values are joined into one, giving "a,
        // b".
        assertEquals("a, b", headers.get(headers.indexOf("x-pair") + 1));
        List<EngineRecord.Call> progress = EngineRecord.calls("nativeOnResponseProgress");
        // The first progress call carries no data, only the total of 5000 in argument 2. The calls
        // after it carry the body chunks in argument 3, which together rebuild BODY.
        assertEquals(Arrays.asList(0x71L, 0L, 5000L, null, 0L), Arrays.asList(progress.get(0).args));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (EngineRecord.Call chunk : progress.subList(1, progress.size())) {
            received.write((byte[]) chunk.args[3]);
        }
        assertArrayEquals(BODY, received.toByteArray());

        // a running request is interrupted by the abort and reports itself as aborted
        call(http, "_send", client, 0x72L, "GET", base + "/slow", 5000L, new String[0], null);
        // Waits until the server has flushed the first 100 bytes and parked, then for two more
        // progress calls, so the abort lands while the body is still being read.
        assertTrue(arrived.tryAcquire(10, TimeUnit.SECONDS));
        await("nativeOnResponseProgress", progress.size() + 2);
        call(http, "_abort", 0x72L);
        release.release();
        await("nativeOnResponseFailure", 1);
        assertEquals(Arrays.asList(0x72L, 200, "aborted", 2), Arrays.asList(EngineRecord.calls("nativeOnResponseFailure").get(0).args));
        // The aborted request never reaches nativeOnResponseContent; the one content call is from
        // /echo.
        assertEquals(1, EngineRecord.calls("nativeOnResponseContent").size());
    }

    @Test
    public void downloadSavesFileFailsAbortsAndCancelsAll() throws Exception {
        File dir = Files.createTempDirectory("downloads").toFile();
        // The last argument is a maximum file size of 1 MiB (1 << 20 bytes), well above BODY.
        DownloadClientJNI downloads = new DownloadClientJNI(game.gameSystemJni, 0x81L, dir.getPath(), 1 << 20);
        shadowOf(Looper.getMainLooper()).idle();

        // The arguments are the task id, the URL, the headers, a timeout of 5000 and an empty
        // string.
        call(downloads, "_download", "d1", base + "/file", new String[0], 5000L, "");
        Object[] success = await("nativeOnDownloadSuccess", 1).get(0).args;
        assertEquals(Arrays.asList(0x81L, "d1"), Arrays.asList(success).subList(0, 2));
        assertEquals(Arrays.asList(base + "/file", 200), Arrays.asList(success).subList(3, 5));
        // Argument 2 of the success call is the saved file, and it must hold BODY byte for byte.
        assertArrayEquals(BODY, Files.readAllBytes(new File((String) success[2]).toPath()));
        List<Object> done = args(EngineRecord.calls("nativeOnDownloadProgress"), 2);
        // Progress in argument 2 starts at 0 and ends at the full 5000.
        assertEquals(Arrays.asList(0L, 5000L), Arrays.asList(done.get(0), done.get(done.size() - 1)));

        // a 404 still delivers its headers; the cookie of the first response goes along
        call(downloads, "_download", "d2", base + "/missing", new String[0], 5000L, "");
        assertEquals(Arrays.asList(0x81L, "d2", 404, "Not Found"), Arrays.asList(await("nativeOnDownloadFailure", 1).get(0).args));
        assertEquals(Arrays.asList("d1", "d2"), args(EngineRecord.calls("nativeOnDownloadHeaders"), 1));
        // Unlike the NO_COOKIES client above, the download client kept sid=42 from the /file
        // response and sent it with /missing.
        assertEquals(Arrays.asList("/file null", "/missing sid=42"), seen);

        call(downloads, "_download", "d3", base + "/slow", new String[0], 5000L, "");
        assertTrue(arrived.tryAcquire(10, TimeUnit.SECONDS));
        await("nativeOnDownloadProgress", done.size() + 2);
        call(downloads, "_abort", "d3");
        release.release();
        // An abort during the body ends in failure with status 200 and "aborted".
        assertEquals(Arrays.asList(0x81L, "d3", 200, "aborted"), Arrays.asList(await("nativeOnDownloadFailure", 2).get(1).args));

        // cancel-all detaches the client from the engine and stops the transfers unreported: the
        // running download ends short, the one queued behind it never reaches the server
        call(downloads, "_download", "d4", base + "/slow", new String[0], 5000L, "");
        assertTrue(arrived.tryAcquire(10, TimeUnit.SECONDS));
        call(downloads, "_download", "d5", base + "/queued", new String[0], 5000L, "");
        int before = EngineRecord.calls().size();
        call(downloads, "_cancelAllRequest");
        release.release();
        // Waits with no time limit until the task executor has nothing running and nothing queued,
        // so any late callback would already have been posted before the check.
        while (downloads.taskManager.executor.getActiveCount() > 0 || !downloads.taskManager.executor.getQueue().isEmpty()) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (EngineRecord.Call late : EngineRecord.calls().subList(before, EngineRecord.calls().size())) {
            assertTrue(late.toString(), !late.name.startsWith("nativeOnDownload"));
        }
        assertEquals(1, EngineRecord.calls("nativeOnDownloadSuccess").size());
        // The partial file of d4 stays on disk under the MD5 hex of its URL plus ".tmp", and it is
        // shorter than BODY because the transfer was cut short.
        assertTrue(new File(dir, ByteString.encodeUtf8(base + "/slow").md5().hex() + ".tmp").length() < BODY.length);
        // Only the two /slow requests (d3 and d4) follow /missing, so /queued never reached the
        // server.
        assertEquals(Arrays.asList("/file null", "/missing sid=42", "/slow sid=42", "/slow sid=42"), seen);
    }

    @Test
    public void downloadWithoutLengthKeepsTheSizeLimit() throws Exception {
        DownloadClientJNI downloads = new DownloadClientJNI(game.gameSystemJni, 0x82L,
                Files.createTempDirectory("downloads").toFile().getPath(), 1000);
        shadowOf(Looper.getMainLooper()).idle();
        // /chunked gives no length, so the 1000-byte limit can only be checked while reading. The
        // 5000-byte body goes over it, and the download fails instead of succeeding.
        call(downloads, "_download", "c1", base + "/chunked", new String[0], 5000L, "");
        assertEquals(Arrays.asList(0x82L, "c1", 200, "exceed max file size"),
                Arrays.asList(await("nativeOnDownloadFailure", 1).get(0).args));
        assertEquals(0, EngineRecord.calls("nativeOnDownloadSuccess").size());
    }

    @Test
    public void uploadSendsMultipartAndAborts() throws Exception {
        File file = new File(Files.createTempDirectory("up").toFile(), "up.txt");
        Files.write(file.toPath(), BODY);
        UploadClientJNI uploads = new UploadClientJNI(game.gameSystemJni, 0x91L);
        shadowOf(Looper.getMainLooper()).idle();

        call(uploads, "_upload", "u1", base + "/echo", file.getPath(), "file", new String[]{"X-Up", "1"},
                new String[]{"field", "value"}, 5000L);
        // /echo returns the request body, so argument 2 of the success call is the multipart form
        // exactly as it was sent.
        Object[] success = await("nativeOnUploadSuccess", 1).get(0).args;
        assertEquals(Arrays.asList(0x91L, "u1", 200), Arrays.asList(success[0], success[1], success[3]));
        String form = (String) success[2];
        assertTrue(form, form.contains("name=\"field\"") && form.contains("value")
                && form.contains("name=\"file\"; filename=\"up.txt\"") && form.contains(new String(BODY, StandardCharsets.US_ASCII)));
        // Progress counts the file in steps of 2048 bytes, 0, 2048 and 4096, and ends at the
        // file's 5000 bytes.
        assertEquals(Arrays.asList(0L, 2048L, 4096L, 5000L), args(EngineRecord.calls("nativeOnUploadProgress"), 2));
        assertEquals(Arrays.asList("u1"), args(EngineRecord.calls("nativeOnUploadHeaders"), 1));

        // the cookie of the first response goes along; the abort interrupts the waiting upload
        call(uploads, "_upload", "u2", base + "/hold", file.getPath(), "file", new String[0], new String[0], 5000L);
        // /hold parks before sending headers, so the abort reaches an upload that is still waiting
        // for its response.
        assertTrue(arrived.tryAcquire(10, TimeUnit.SECONDS));
        call(uploads, "_abort", "u2");
        release.release();
        Object[] failure = await("nativeOnUploadFailure", 1).get(0).args;
        assertEquals(Arrays.asList(0x91L, "u2", "interrupted"), Arrays.asList(failure[0], failure[1], failure[3]));
        assertEquals(Arrays.asList("/echo null", "/hold sid=42"), seen);
        // The pause and idle give any late callback time to arrive. The counts then show the
        // aborted upload reported a single failure and no success.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, EngineRecord.calls("nativeOnUploadFailure").size());
        assertEquals(1, EngineRecord.calls("nativeOnUploadSuccess").size());
    }
}

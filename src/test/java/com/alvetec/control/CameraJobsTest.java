/*
 * Runs HHClientManager's camera jobs against a camera process started once for the class,
 * answering on nodes 31, 32 and 33, where 33 takes only its own login. Each test points Config at
 * loopback addresses, builds a fresh manager and, through initCameras, queues every CameraResult
 * the manager reports. The tests read statuses from that queue with timeouts: 200 for a started
 * recording, 201 for a refused call, 202 for an ended recording and 300 for a lost camera.
 * Commands the cameras received are checked in the process log.
 */
package com.alvetec.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvetec.control.bean.CameraResult;
import com.alvetec.control.constant.Config;
import com.alvetec.control.device.IPCamera;

import hardware.peripheral.NetCamera;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera jobs of HHClientManager against the camera stand-in on 127.0.0.31 and 127.0.0.32.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * Shared by every test in the class; started in startCameras and ended in stopCameras.
     */
    private static StubProcess cameras;
    /**
     * Filled by the status listener from camera threads, so tests poll it with timeouts.
     */
    private final BlockingQueue<CameraResult> results = new LinkedBlockingQueue<>();
    private HHClientManager manager;
    private Path dir;

    @BeforeClass
    public static void startCameras() throws Exception {
        cameras = StubProcess.start("camera/camera_stub.py", "--node", "31", "--node", "32", "--node", "33",
                "--login", "33:operator:secret");
    }

    @AfterClass
    public static void stopCameras() throws Exception {
        cameras.close();
    }

    @Before
    public void setUp() throws Exception {
        Config.IPC_IP_PREFIX = "127.0.0.";
        // Clearing the shared camera list stops cameras from an earlier test leaking into this
        // one.
        Config.CAMERAS.clear();
        manager = new HHClientManager();
        dir = Files.createTempDirectory("camera");
    }

    @After
    public void tearDown() {
        // Ends any recording a test left running before the manager is destroyed.
        manager.doStopRecordAll();
        manager.onDestroy();
    }

    private void initCameras(int main, int secondary) {
        // Set after initCameraCount, so only results from then on reach the queue.
        manager.initCameraCount(main, secondary);
        manager.setCamStatusListener(results::add);
    }

    @Test
    public void callsBeforeInitCameraCountAreRefused() {
        // With no cameras built yet, startRecord gives 201, syncCapture an empty path, and
        // stopRecord must not throw.
        assertEquals(201, manager.startRecord(0, dir.resolve("a.h264").toString()).camera_status);
        assertEquals("", manager.syncCapture(0, dir.resolve("a.jpg").toString()));
        assertEquals(0, manager.getCameraSize());
        manager.stopRecord(0);
    }

    @Test
    public void initCameraCountBuildsAndTimeSyncsEachCamera() throws Exception {
        // In seconds, the unit of the stamp each camera logs with MsgID 34; that stamp must lie
        // within 10 seconds of this.
        long before = System.currentTimeMillis() / 1000;
        // Only log text written after this offset counts, so lines from earlier tests can't
        // satisfy the wait.
        int from = cameras.log().length();
        initCameras(1, 1);
        assertEquals(2, manager.getCameraSize());
        for (String node : new String[]{"31", "32"}) {
            assertTrue(cameras.await("node=" + node + " MsgID=34 unix_time_stamp=", from));
            String line = Arrays.stream(cameras.log().substring(from).split("\n"))
                    .filter(l -> l.startsWith("node=" + node + " MsgID=34")).findFirst().get();
            // The stamp is the text after the last '=' on the line.
            long stamp = Long.parseLong(line.substring(line.lastIndexOf('=') + 1));
            assertTrue(line, stamp >= before && stamp <= before + 10);
        }
    }

    @Test
    public void recordingEndsWithPlayableVideo() throws Exception {
        initCameras(1, 0);
        String h264 = dir.resolve("cam0.h264").toString();
        CameraResult started = manager.startRecord(0, h264);
        assertEquals(200, started.camera_status);
        // Two seconds of video is needed for the file to pass 1000 bytes.
        Thread.sleep(2000);
        manager.stopRecord(0);
        // stopRecord's end arrives only through the listener, carrying the file path.
        CameraResult ended = results.poll(5, TimeUnit.SECONDS);
        assertEquals(202, ended.camera_status);
        assertEquals(h264, ended.path);
        assertTrue(new File(h264).length() > 1000);

        File mp4 = dir.resolve("cam0.mp4").toFile();
        // A stale file is written first to show h264ToMp4 replaces it.
        Files.writeString(mp4.toPath(), "old");
        assertTrue(manager.h264ToMp4(h264, mp4.getPath()));
        // ISO-8859-1 maps each byte to one char, so string offsets match byte offsets.
        String head = new String(Files.readAllBytes(mp4.toPath()), StandardCharsets.ISO_8859_1);
        // An MP4 file opens with a four-byte size and then the ftyp box type.
        assertEquals("ftyp", head.substring(4, 8));
        assertTrue(head.contains("moov") && head.contains("avcC") && head.contains("mdat"));
        // An empty input path is refused with false.
        assertFalse(manager.h264ToMp4("", mp4.getPath()));
    }

    @Test
    public void aSecondStartEndsTheRunningRecordingFirst() throws Exception {
        initCameras(1, 0);
        String first = dir.resolve("first.h264").toString();
        assertEquals(200, manager.startRecord(0, first).camera_status);
        Thread.sleep(1000);
        // A second start to a missing directory is refused with 201, yet it still ends the first
        // recording, whose 202 carries the first path.
        assertEquals(201, manager.startRecord(0, dir.resolve("no/such/dir.h264").toString()).camera_status);
        CameraResult ended = results.poll(5, TimeUnit.SECONDS);
        assertEquals(first, ended.path);
        assertEquals(202, ended.camera_status);
        manager.stopRecord(0);
    }

    @Test
    public void doStopRecordAllEndsEveryRecording() throws Exception {
        initCameras(1, 0);
        assertEquals(200, manager.startRecord(0, dir.resolve("all.h264").toString()).camera_status);
        Thread.sleep(1000);
        manager.doStopRecordAll();
        assertEquals(202, results.poll(5, TimeUnit.SECONDS).camera_status);
    }

    @Test
    public void aCameraThatStopsSendingIsReportedLost() throws Exception {
        initCameras(1, 1);
        assertEquals(200, manager.startRecord(1, dir.resolve("lost.h264").toString()).camera_status);
        Thread.sleep(1000);
        // Calls camera 32's stop-video endpoint so it stops sending while the recording runs.
        try (InputStream stop = new URL("http://127.0.0.32/stub/stop-video").openStream()) {
            stop.readAllBytes();
        }
        CameraResult lost = results.poll(10, TimeUnit.SECONDS);
        // The loss comes with the camera's node, 32, not its index 1.
        assertEquals(300, lost.camera_status);
        assertEquals(32, lost.ipNode);
    }

    @Test
    public void aReplacedCallbackHearsTheEndOfRecordAndTheFirstDoesNot() throws Exception {
        initCameras(1, 0);
        BlockingQueue<String> first = new LinkedBlockingQueue<>();
        BlockingQueue<String> second = new LinkedBlockingQueue<>();
        IPCamera camera = Config.CAMERAS.get(0);
        // Drives the IPCamera directly, bypassing the manager, starting a recording with the first
        // callback.
        IPCamera.CameraInfo info = camera.rtspStartAsyncRecvVideoData("rtsp://127.0.0.31:554/0", "admin", "admin",
                "", dir.resolve("swap.h264").toString(), false, heard(first));
        // Swapping the callback by native pointer means only the second callback hears the end,
        // with result 1.
        camera.rtspSetAsyncResultCallBack(info.nativeDataPtr, heard(second));
        Thread.sleep(1000);
        camera.rtspStopRecordAndCloseSocket(info.nativeDataPtr);
        assertTrue(second.toString(), second.contains("end 1"));
        assertTrue(first.toString(), first.isEmpty());
    }

    /**
     * Turns each callback event into "end <result>" or "log <text>" so tests can check the queue
     * with contains.
     */
    private static IPCamera.AsyncResultCallBack heard(BlockingQueue<String> calls) {
        return new IPCamera.AsyncResultCallBack() {
            @Override
            public void onEndRecordResult(int result, String msg) {
                calls.add("end " + result);
            }

            @Override
            public void onLogDump(boolean isDump, String log) {
                calls.add("log " + log);
            }
        };
    }

    @Test
    public void unreachableCameraOrIndexGives201() {
        initCameras(2, 0);
        // node 30 has no camera
        assertEquals(201, manager.startRecord(0, dir.resolve("none.h264").toString()).camera_status);
        // Index 2 is past the two cameras and -1 below them; both give 201, like the camera that
        // doesn't answer.
        assertEquals(201, manager.startRecord(2, dir.resolve("none.h264").toString()).camera_status);
        assertEquals(201, manager.startRecord(-1, dir.resolve("none.h264").toString()).camera_status);
        assertEquals("", manager.syncCapture(2, dir.resolve("none.jpg").toString()));
    }

    @Test
    public void syncCaptureSavesTheCameraJpeg() throws Exception {
        initCameras(1, 1);
        String path = dir.resolve("snap.jpg").toString();
        // Stale content is written first; syncCapture overwrites it and returns the path.
        Files.writeString(Path.of(path), "old");
        assertEquals(path, manager.syncCapture(0, path));
        byte[] jpeg = Files.readAllBytes(Path.of(path));
        // A JPEG file starts with FF D8 and ends with FF D9.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD9}, Arrays.copyOfRange(jpeg, jpeg.length - 2, jpeg.length));

        // node 32 has not let these credentials in before, so none are cached for it
        Config.CAMERAS.get(1).setCredentials("admin", "wrong");
        // Wrong credentials make the capture fail with an empty result.
        assertEquals("", manager.syncCapture(1, dir.resolve("refused.jpg").toString()));
    }

    @Test
    public void aCameraWithItsOwnLoginTakesCommandsAndSnapshotsWithIt() throws Exception {
        initCameras(1, 2);
        NetCamera camera = Config.CAMERAS.get(2);
        // The third camera, node 33 by the log check below, must get its own login before commands
        // and snapshots go through.
        camera.setCredentials("operator", "secret");
        int from = cameras.log().length();
        camera.sendCommand(30);
        assertTrue(cameras.await("node=33 MsgID=30", from));
        String path = dir.resolve("own.jpg").toString();
        assertEquals(path, manager.syncCapture(2, path));
    }
}

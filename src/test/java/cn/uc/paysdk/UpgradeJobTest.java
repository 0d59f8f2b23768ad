/*
 * Runs the Upgrade command against a GatewayStub set per test with the offered version, package
 * bytes, md5 and upgrade type. Each test checks the game's result, the update.check request and
 * the files the upgrade leaves. upgradePackage builds a zip in memory holding a library entry and
 * an SDK folder entry. After a successful take, the library must sit at CryptoUtil's target path
 * with the same bytes, and the SDK file under the files directory's temp folder. Network loss and
 * an md5 mismatch must end in a failed result with no library written.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.uc.paysdk.bridge.shell.crypto.CryptoUtil;
import cn.uc.paysdk.face.Commands;

/** The game asks the SDK to check for a newer SDK package and take it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {

    /**
     * Compared byte for byte with the file the upgrade writes.
     */
    private static final byte[] LIBRARY = "new library".getBytes(StandardCharsets.UTF_8);

    @Rule
    public final GameHost host = new GameHost();

    @Before
    public void setUp() throws Exception {
        assertTrue(host.init(GameHost.newGameId()).success);
    }

    /** A package as the upgrade unpacks it: the shell library and the SDK folder. */
    private static byte[] upgradePackage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // The library entry sits at the zip's top level under the name CryptoUtil gives it; the
        // SDK file sits inside UCPaySDK/.
        zip.putNextEntry(new ZipEntry(CryptoUtil.getFileName()));
        zip.write(LIBRARY);
        zip.putNextEntry(new ZipEntry("UCPaySDK/sdk.dex"));
        // A single byte of value 1; only the file's presence is checked later.
        zip.write(1);
        // Closing writes the zip's central directory, which must come before the bytes are taken.
        zip.close();
        return bytes.toByteArray();
    }

    private GameHost.Result upgrade() {
        int before = host.listener.results.size();
        host.call(Commands.Upgrade, new Bundle());
        return host.awaitResult(before);
    }

    @Test
    public void noNewerVersionAnswersZero() {
        host.gateway.upgradeVersion = "5.2.0";
        GameHost.Result r = upgrade();
        assertTrue(String.valueOf(r), r.success);
        assertEquals(0, r.code);
        // The SDK sends its own version as 5.2.0, so an offered 5.2.0 is not newer and the answer
        // is 0.
        assertEquals("5.2.0", host.gateway.getRequests("cn.uc.paysdk.update.check").get(0).reqData.optString("pay_sdk_ver"));
    }

    @Test
    public void withoutNetworkNothingIsAskedAndTheGameIsTold() {
        ConnectivityManager cm = (ConnectivityManager) host.game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the command fails before any request is made.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        host.gateway.upgradeVersion = "5.3.0";
        GameHost.Result r = upgrade();
        assertFalse(String.valueOf(r), r.success);
        assertEquals("网络不可用!", r.error.getMessage());
        assertTrue(host.gateway.getRequests("cn.uc.paysdk.update.check").isEmpty());
    }

    @Test
    public void aForcedNewerVersionIsDownloadedCheckedAndUnpacked() throws Exception {
        host.gateway.upgradeVersion = "5.3.0";
        host.gateway.upgradePackage = upgradePackage();
        GameHost.Result r = upgrade();
        assertTrue(String.valueOf(r), r.success);
        // Code 1 here, with the gateway's default upgrade type, means the version was taken before
        // the result.
        assertEquals(1, r.code);
        // the download was shown in a progress dialog, closed when it ended
        GameHost.pump();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The latest dialog is the download's progress dialog, already dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        File library = new File(CryptoUtil.getTargetPath(host.game));
        assertArrayEquals(LIBRARY, Files.readAllBytes(library.toPath()));
        assertTrue(new File(host.game.getFilesDir(), "ucpaysdk/temp/UCPaySDK/sdk.dex").exists());
    }

    @Test
    public void aSilentNewerVersionAnswersZeroAndIsTakenInTheBackground() throws Exception {
        host.gateway.upgradeVersion = "5.3.0";
        host.gateway.upgradePackage = upgradePackage();
        // With type 0 the game gets 0 at once and the library appears later, so its existence is
        // awaited.
        host.gateway.upgradeType = 0;
        GameHost.Result r = upgrade();
        assertTrue(String.valueOf(r), r.success);
        assertEquals(0, r.code);
        final File library = new File(CryptoUtil.getTargetPath(host.game));
        assertTrue(GameHost.await(() -> library.exists()));
        assertArrayEquals(LIBRARY, Files.readAllBytes(library.toPath()));
    }

    @Test
    public void aWrongMd5IsRefusedAndTheDownloadDeleted() throws Exception {
        host.gateway.upgradeVersion = "5.3.0";
        host.gateway.upgradePackage = upgradePackage();
        host.gateway.upgradeMd5 = "00000000000000000000000000000000";
        GameHost.Result r = upgrade();
        assertFalse(String.valueOf(r), r.success);
        assertTrue(r.error.getMessage(), r.error.getMessage().startsWith("校验md5失败"));
        // Neither the downloaded zip nor the library is left after the mismatch.
        assertFalse(new File(host.game.getFilesDir(), "ucpaysdk/download/resource.zip").exists());
        assertFalse(new File(CryptoUtil.getTargetPath(host.game)).exists());
    }
}

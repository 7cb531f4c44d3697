/*
 * Tests the update card in settings against the local release server from ReleaseServer.java. The
 * server starts for each test on a free port and serves a temporary folder. serve writes the
 * release files, starts the server and points Updater.server at it, and stop shuts the server
 * after each test. One test downloads and installs a newer release; the other checks the
 * latest-version and server-down messages.
 */
package kr.welvalor.asset

import android.content.Intent
import android.provider.Settings
import com.sun.net.httpserver.HttpServer
import java.io.File
import kr.welvalor.asset.update.Updater
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf

/** 설정's update card against the stand-in release server (stubs/ReleaseServer.java) on this machine. */
class UpdateTest : AppUiTest() {
    @get:Rule val releases = TemporaryFolder()
    private var server: HttpServer? = null

    private fun serve(version: String): ByteArray {
        // 300,000 bytes of varying content, compared byte for byte after the download.
        val apk = ByteArray(300_000) { (it % 251).toByte() }
        File(releases.root, "asset-$version.apk").writeBytes(apk)
        File(releases.root, "latest.json").writeText(
            """{"version": "$version", "notes": "연간 화면 개선", "apk": "asset-$version.apk"}""")
        // Port 0 lets the system pick a free port, which is read back from the server address.
        server = ReleaseServer.start(releases.root.toPath(), 0)
        Updater.server = "http://localhost:${server!!.address.port}"
        return apk
    }

    @After fun stop() { server?.stop(0) }

    /**
     * Takes the next started activity off Robolectric's queue, so each call returns a new one or
     * null.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Test fun newerReleaseIsShownDownloadedAndInstalledOnceInstallsAreAllowed() {
        val apk = serve("1.1.0")
        tab("설정")
        click("버전 다시 확인")
        waitText("1.1.0")
        waitText("연간 화면 개선")

        click("업데이트")
        // Without permission to install packages, the first press opens the unknown-sources
        // setting instead of downloading.
        waitText("‘이 출처 허용’을 켠 뒤 돌아와서 다시 [업데이트]를 눌러 주세요.")
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted()!!.action)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        click("업데이트")
        var install: Intent? = null
        // The download runs in the background, so the queue is polled until the install intent
        // appears.
        await { install = nextStarted(); install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertArrayEquals(apk, app.contentResolver.openInputStream(install!!.data!!)!!.use { it.readBytes() })
        // Progress is cleared once the download has finished.
        assertEquals(null, vm.downloadProgress.value)
    }

    @Test fun sameVersionIsLatestAndStoppedServerShowsError() {
        serve("1.0.0")
        tab("설정")
        click("버전 다시 확인")
        waitText("최신 버전입니다 (1.0.0)")
        // With the server stopped, the same check reports a connection error.
        server!!.stop(0)
        click("버전 다시 확인")
        waitText("업데이트 서버에 연결할 수 없습니다.", substring = true)
    }
}

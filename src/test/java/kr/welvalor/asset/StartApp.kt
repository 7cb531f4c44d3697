/*
 * Runs the app once under Robolectric and can first switch to the tab named by the tab system
 * property. It then prints every text on screen and saves a picture of it. The qualifier fixes a
 * 400 by 860 dp screen at xhdpi, that is 800 by 1720 pixels, so the output stays the same size
 * between runs, and native graphics mode makes drawing produce real pixels.
 */
package kr.welvalor.asset

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): opens MainActivity under Robolectric, lets it settle, prints the
 * text on the screen and writes target/screen.png. -Dtab=설정 opens another tab first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // A blank or missing property leaves the start tab; otherwise the selectable node with
        // that text is scrolled into view and clicked.
        System.getProperty("tab")?.takeIf { it.isNotBlank() }?.let {
            rule.onNode(hasText(it) and isSelectable()).performScrollTo().performClick()
        }
        rule.waitForIdle()
        // Walks the unmerged tree depth-first, parent before children, listing each node's text
        // pieces joined by spaces and then any editable text.
        fun walk(n: SemanticsNode): List<String> =
            listOfNotNull(n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
                n.config.getOrNull(SemanticsProperties.EditableText)?.text) + n.children.flatMap(::walk)
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
        val view = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        // The target directory must already exist relative to the working directory; PNG output
        // ignores the quality value.
        File("target/screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: target/screen.png (${view.width}x${view.height})")
    }
}

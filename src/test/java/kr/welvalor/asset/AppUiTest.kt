package kr.welvalor.asset

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Runs the real MainActivity under Robolectric; helpers drive it the way a person would. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h2000dp") // a dialog with a text field never idles at other widths (robolectric#8460)
abstract class AppUiTest {
    val rule = createAndroidComposeRule<MainActivity>()

    /** AndroidViewModelFactory keeps the first test's Application in a static: each test gets its own. */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
        }
    }).around(rule)

    val vm: AppViewModel get() = ViewModelProvider(rule.activity)[AppViewModel::class.java]
    val app: App get() = rule.activity.application as App

    fun tab(name: String) { rule.onNode(hasText(name) and isSelectable()).performScrollTo().performClick(); rule.waitForIdle() }

    /** Waits in real time (Room answers on its own threads; the compose clock is virtual). */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            rule.waitForIdle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in 10 s; screen:\n" + screen() }
            Thread.sleep(20)
        }
    }

    /** Every text on the screen (dialogs included), for failure messages. */
    fun screen() = rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
        .joinToString("\n") { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" | ").orEmpty() }

    fun waitText(text: String, substring: Boolean = false) =
        await { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun waitGone(text: String, substring: Boolean = false) =
        await { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

    fun click(text: String, index: Int = 0) {
        await { rule.onAllNodesWithText(text).fetchSemanticsNodes().size > index }
        rule.onAllNodesWithText(text)[index].performClick()
        rule.waitForIdle()
    }

    fun field(label: String): SemanticsNodeInteraction = rule.onNode(hasSetTextAction() and hasText(label, substring = true))

    fun type(label: String, text: String) { field(label).performTextReplacement(text); rule.waitForIdle() }

    /** Turns the top bar's amount switch. */
    fun showAmounts() { rule.onNode(isToggleable() and hasAnySibling(hasText("금액 보기"))).performClick(); rule.waitForIdle() }

    /** The clickable node with this text inside the dialog that shows dialogText (or the only dialog). */
    fun inDialog(text: String, dialogText: String? = null, index: Int = 0): SemanticsNodeInteraction {
        val dialog = if (dialogText == null) isDialog() else isDialog() and hasAnyDescendant(hasText(dialogText, substring = true))
        return rule.onAllNodes(hasText(text) and hasClickAction() and hasAnyAncestor(dialog))[index]
    }

    fun dialogClick(text: String, dialogText: String? = null, index: Int = 0) {
        inDialog(text, dialogText, index).performClick(); rule.waitForIdle()
    }

    /** The checkbox of the entry row that shows name. */
    fun checkbox(name: String) = rule.onNode(isToggleable() and hasAnyAncestor(hasText(name)))

    /** The floating add button (its label is kept out of semantics by material3). */
    fun fab() = rule.onNode(SemanticsMatcher("the add button") {
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.config.getOrNull(SemanticsProperties.Text) == null
    })

    fun has(matcher: SemanticsMatcher) = rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
}

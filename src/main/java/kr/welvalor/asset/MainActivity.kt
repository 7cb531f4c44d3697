/*
 * The launcher. It creates AppViewModel and shows the seven screens on tabs under a bar with the
 * switch that shows or hides amounts. Each view-model message appears as a snackbar and is then
 * cleared, and the silent update check runs once when the activity is first created.
 */
package kr.welvalor.asset

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kr.welvalor.asset.data.Kind
import kr.welvalor.asset.ui.AccountsScreen
import kr.welvalor.asset.ui.C
import kr.welvalor.asset.ui.HomeScreen
import kr.welvalor.asset.ui.ItemsScreen
import kr.welvalor.asset.ui.LocalHidden
import kr.welvalor.asset.ui.MonthScreen
import kr.welvalor.asset.ui.SettingsScreen
import kr.welvalor.asset.ui.YearScreen

class MainActivity : ComponentActivity() {
    private val vm: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 시작할 때 한 번, 결과는 설정의 업데이트 카드에만 남긴다
        if (savedInstanceState == null) vm.checkUpdate(true)
        setContent {
            MaterialTheme(colorScheme = lightColorScheme(primary = C.blue, background = C.bg)) { MainScreen(vm) }
        }
    }
}

private val TABS = listOf("홈", "월별", "고정지출", "저축·투자", "통장", "연간", "설정")

@Composable
private fun MainScreen(vm: AppViewModel) {
    var tab by rememberSaveable { mutableIntStateOf(0) }
    val hidden by vm.hidden.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // 알림은 보여 주자마자 비운다. 새 알림이 오면 보던 것을 닫고 새것을 띄운다.
    LaunchedEffect(vm) {
        vm.message.filterNotNull().collectLatest {
            vm.message.value = null
            snackbar.showSnackbar(it)
        }
    }
    Scaffold(
        topBar = {
            Row(
                Modifier.fillMaxWidth().statusBarsPadding().padding(start = 16.dp, end = 8.dp, top = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.app_name), Modifier.weight(1f),
                    color = C.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("금액 보기", color = C.sub, fontSize = 13.sp)
                Switch(!hidden, { vm.toggleHidden() }, Modifier.padding(start = 6.dp))
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = C.bg,
    ) { pad ->
        Column(Modifier.padding(pad)) {
            ScrollableTabRow(selectedTabIndex = tab, edgePadding = 8.dp) {
                TABS.forEachIndexed { i, t -> Tab(tab == i, { tab = i }, text = { Text(t) }) }
            }
            CompositionLocalProvider(LocalHidden provides hidden) {
                when (tab) {
                    0 -> HomeScreen(vm)
                    1 -> MonthScreen(vm)
                    2 -> ItemsScreen(vm, Kind.EXPENSE)
                    3 -> ItemsScreen(vm, Kind.SAVING)
                    4 -> AccountsScreen(vm)
                    5 -> YearScreen(vm)
                    else -> SettingsScreen(vm)
                }
            }
        }
    }
}

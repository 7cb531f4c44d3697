package kr.welvalor.asset.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import kr.welvalor.asset.AppViewModel
import kr.welvalor.asset.update.Updater

/**
 * 앱 업데이트 섹션 — 버전 확인 + 업데이트 버튼 + 브라우저 다운로드 (extra 미제공).
 */
@Composable
fun LazyItemScope.AppUpdateSection(
    context: Context,
    info: State<Updater.Info?>,
    upErr: State<String?>,
    vm: AppViewModel,
) = SectionCard("앱 업데이트", body = {
    AppUpdateContent(context, info, upErr, vm)
})

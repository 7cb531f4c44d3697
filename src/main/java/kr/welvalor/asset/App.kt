/*
 * The Application that AppViewModel casts to. It opens the database once and keeps the repository
 * over it, points the updater at the release server named in the settings, and compares the
 * installed version with the one seen at the last start: when they differ, the earlier one is kept
 * in updatedFrom, so that AppViewModel can say once that the update went through.
 */
package kr.welvalor.asset

import android.app.Application
import kr.welvalor.asset.data.AppDb
import kr.welvalor.asset.data.Repo
import kr.welvalor.asset.update.Updater

class App : Application() {
    val db: AppDb by lazy { AppDb.open(this) }
    val repo: Repo by lazy { Repo(db) }

    /** 업데이트 직후 시작이면 이전 버전. AppViewModel 이 알린 뒤 null 로 돌린다. */
    var updatedFrom: String? = null

    override fun onCreate() {
        super.onCreate()
        Updater.server = getString(R.string.update_server)
        val prefs = getSharedPreferences("app", MODE_PRIVATE)
        val now = Updater.current(this)
        // 처음 설치한 뒤의 첫 시작은 업데이트가 아니다
        val last = prefs.getString("lastVersion", null)
        if (last != null && last != now) updatedFrom = last
        prefs.edit().putString("lastVersion", now).apply()
    }
}
